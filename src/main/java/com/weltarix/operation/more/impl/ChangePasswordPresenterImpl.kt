/*
 * Sends a password change request and reports the outcome to the view through a SingleObserver. It
 * calls changePwSuccess when the Single succeeds and changePwFailed with the error message
 * otherwise.
 */
package com.weltarix.operation.more.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.ChangeParam
import com.weltarix.operation.bean.Response
import com.weltarix.operation.more.constract.ChangePasswordConstract
import com.weltarix.operation.network.RetrofitService

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

class ChangePasswordPresenterImpl:DefaultPresenterImpl<ChangePasswordConstract.ChangePasswordView>()
    ,ChangePasswordConstract.ChangePasswordPresenter {

    override fun changePassword(changeParam: ChangeParam) {
        RetrofitService.changePassword(changeParam).subscribe(object : SingleObserver<Response<Unit>>{
            // The Response payload is not read, so reaching onSuccess on its own counts as
            // success.
            override fun onSuccess(t: Response<Unit>) {
                view?.changePwSuccess()
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                view?.changePwFailed(e.message)
            }

        })
    }
}
