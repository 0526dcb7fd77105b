/*
 * Performs automatic login with the credentials held in AccountManager, sends them through
 * RetrofitService and reports the outcome to the attached view. A response without data is dropped
 * with no callback. On success, the view is notified first and the returned token is stored
 * afterwards.
 */
package com.weltarix.operation.main.impl

import android.util.Log
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.LoginRes
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.User
import com.weltarix.operation.main.constract.MainConstract
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.network.RetrofitService
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class MainPresenterImpl : DefaultPresenterImpl<MainConstract.MainView>(), MainConstract.MainPresenter {

    private val tag : String = "MainPresenterImpl"

    override fun autoLogin() {
        val account = AccountManager.username
        val password = AccountManager.password
        val firmID = AccountManager.firmID
        // A missing or empty username, password or firm ID fails at once, with no network call.
        if (account.isNullOrEmpty() || password.isNullOrEmpty() || firmID.isNullOrEmpty()){
            view?.loginFailed("user info is empty")
            return
        }
        val user = User(account, password, firmID)
        // If login returns null, nothing is subscribed and the view gets no callback at all.
        RetrofitService.login(user)?.subscribe(object : SingleObserver<Response<LoginRes>>{
            override fun onSuccess(res: Response<LoginRes>) {
                Log.d(tag, "login success$res")
                if (res.data == null){
                    return
                }
                view?.loginSuccess()
                // The token is saved only when one is present, so a response with data but no
                // token still counts as success.
                res.data?.token?.let { AccountManager.setToken(it) }
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                Log.e(tag, "login failed.",e)
                view?.loginFailed(e.message)
            }
        })

    }



}
