/*
 * attach creates the presenter, stores it and binds this view to it.
 */
package com.weltarix.operation.base

interface BaseView<out T : BasePresenter> {

    fun createPresenter() : T

    fun attach(){
        presenter = createPresenter()
        presenter?.attachView(this)
    }

    var presenter : @UnsafeVariance T?

}
