/*
 * Requests the organization tree from RetrofitService.orgList as a single-result stream and sends
 * the outcome to the attached view. On success the response data goes to the view, which then sets
 * each node's depth; on failure the throwable's message goes instead. The view is read with a safe
 * call, so when none is attached the result is dropped.
 */
package com.weltarix.operation.organization.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.OrgListRes
import com.weltarix.operation.bean.Response
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.organization.contract.OrganizationContract

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

import java.util.ArrayList

class OrganizationPresenterImpl: DefaultPresenterImpl<OrganizationContract.OrganizationView>(), OrganizationContract.OrganizationPresenter {
    override fun getOrganizationData() {
        RetrofitService.orgList().subscribe(object:SingleObserver<Response<List<OrgListRes>>>{
            override fun onSubscribe(d: Disposable) {

            }

            override fun onSuccess(t: Response<List<OrgListRes>>) {
                // The cast needs data to be a non-null ArrayList at run time.
                view?.getOrganizationDataSuccess(t.data as ArrayList<OrgListRes>)
            }

            override fun onError(e: Throwable) {
                // An error whose message is null is reported with a fixed fallback text.
                view?.getOrganizationDataFailed(e.message?:"请求错误")
            }

        })
    }
}
