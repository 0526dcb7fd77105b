/*
 * Sends a logout request and forwards success or failure to the view, using an anonymous
 * SingleObserver whose Disposable is ignored.
 */
package com.weltarix.operation.more.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.Response
import com.weltarix.operation.more.constract.MoreConstract
import com.weltarix.operation.network.RetrofitService

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class MorePresenterImpl :DefaultPresenterImpl<MoreConstract.MoreView>()
    ,MoreConstract.MorePresenter {

    override fun logout() {
        RetrofitService.logout().subscribe(object :SingleObserver<Response<Unit>>{
            override fun onSuccess(t: Response<Unit>) {
                view?.logoutSuccess()
            }

            override fun onSubscribe(d: Disposable) {
            }

            // The view receives only the throwable's message, which may be null. No other error
            // detail is passed on.
            override fun onError(e: Throwable) {
                view?.logoutFailed(e.message)
            }

        })
    }
}
