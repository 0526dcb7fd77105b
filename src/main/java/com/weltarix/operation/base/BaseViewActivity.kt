/*
 * Activity base that creates and attaches its presenter right after BaseActivity setup in
 * onCreate, and detaches it after BaseActivity teardown in onDestroy.
 */
package com.weltarix.operation.base

import android.os.Bundle

abstract class BaseViewActivity<T : BasePresenter> : BaseActivity(), BaseView<T> {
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
