/*
 * Sends the login request and turns its outcome into view callbacks. The three fields are wrapped
 * in a User, the view is told loading has started, and the RetrofitService single is subscribed. A
 * response with non-null data counts as success. A null payload or a stream error goes to
 * loginFailed with the server or exception message.
 */
package com.weltarix.operation.user.impl

import android.annotation.SuppressLint
import android.util.Log
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.LoginRes
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.User
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.user.contract.LoginContract
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class LoginPresenterImpl : DefaultPresenterImpl<LoginContract.LoginView>(), LoginContract.LoginPresenter {
    private val tag = "LoginPresenterImpl"

    @SuppressLint("CheckResult")
    override fun login(username: String, password: String, firmID: String) {
        val user = User(username, password, firmID)

        // View calls use safe calls, so they are skipped when no view is attached.
        view?.startLogin()
        RetrofitService.login(user).subscribe(object : SingleObserver<Response<LoginRes>> {
            override fun onSuccess(res: Response<LoginRes>) {
                Log.d(tag, "login success" + res)
                // A response without data is reported as a failure with the server's message.
                if (res.data == null) {
                    view?.loginFailed(res.message)
                    return
                }
                view?.loginSuccess()
                // AccountManager.login runs only when the payload carries a non-null token, and it
                // receives the token together with the typed credentials.
                res.data?.token?.let { AccountManager.login(username, password, firmID, it )}
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(error: Throwable) {
                Log.e(tag, "login failed.", error)
                view?.loginFailed(error.message)
            }
        })

    }
}
