/*
 * Stores the attached view, cast unchecked to T, until detachView sets it back to null.
 */
package com.weltarix.operation.base

open class DefaultPresenterImpl<T : BaseView<*>> : BasePresenter {

    var view: T? = null
        set

    override fun attachView(view: BaseView<*>) {
        this.view = view as T
    }

    override fun detachView() {
        this.view = null
    }
}
