/*
 * Fragment counterpart: the presenter is created and attached in onCreate, before the fragment's
 * view exists, and detached in onDestroy.
 */
package com.weltarix.operation.base

import android.os.Bundle

abstract class BaseViewFragment<T : BasePresenter> : BaseFragment(), BaseView<T> {

    override var presenter: T? = null

    override fun attach() {
        super<BaseView>.attach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attach()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }
}
