/*
 * Pairs a view that is told whether login succeeded or failed with a presenter that starts
 * automatic login from stored credentials.
 */
package com.weltarix.operation.main.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface MainConstract {

    interface MainView : BaseView<MainPresenter> {
        fun loginSuccess()
        fun loginFailed(msg: String?)
    }

    interface MainPresenter : BasePresenter {
        fun autoLogin()
    }
}
