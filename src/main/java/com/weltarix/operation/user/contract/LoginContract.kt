/*
 * Links the login screen and its presenter: a login call reports back through startLogin, then
 * through loginSuccess or loginFailed.
 */
package com.weltarix.operation.user.contract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface LoginContract {

    interface LoginView : BaseView<LoginPresenter> {

        fun startLogin()

        fun loginSuccess()

        fun loginFailed(msg: String?)
    }

    interface LoginPresenter : BasePresenter{

        fun login(username: String, password : String, firmID: String)
    }
}
