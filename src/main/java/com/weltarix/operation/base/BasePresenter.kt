/*
 * Lets a presenter be bound to a view and released again.
 */
package com.weltarix.operation.base

interface BasePresenter {

    fun attachView(view : BaseView<*>)

    fun detachView()

}
