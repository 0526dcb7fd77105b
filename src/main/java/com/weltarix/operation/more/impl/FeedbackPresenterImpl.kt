/*
 * Wraps the feedback text in an AdviceParam, sends it through RetrofitService and tells the view
 * whether it worked, passing the throwable's message on failure.
 */
package com.weltarix.operation.more.impl

import android.annotation.SuppressLint

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.AdviceParam
import com.weltarix.operation.bean.Response
import com.weltarix.operation.more.constract.FeedbackConstract
import com.weltarix.operation.network.RetrofitService

import io.reactivex.functions.Consumer

class FeedbackPresenterImpl : DefaultPresenterImpl<FeedbackConstract.FeedbackView>()
    ,FeedbackConstract.FeedbackPresenter {

    @SuppressLint("CheckResult")
    override fun advise(content: String) {
        // Nothing in the response is read. Any emission counts as success.
        RetrofitService.advise(AdviceParam(content)).subscribe(Consumer<Response<Unit>> {
            view?.adviseSuccess()
        },Consumer<Throwable>{
            view?.adviseFailed(it.message)
        })
    }
}
