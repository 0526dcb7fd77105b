/*
 * Presenter for paged vehicle search by plate number. It forwards page index, page size and plate
 * to the service, sends non-null results to searchCarSuccess and sends errors to searchCarFailed.
 */
package com.weltarix.operation.monitor.impl

import android.annotation.SuppressLint
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.SearchCarRes
import com.weltarix.operation.monitor.constract.SearchCarConstract
import com.weltarix.operation.network.RetrofitService
import io.reactivex.functions.Consumer

class SearchCarPresenterImpl : DefaultPresenterImpl<SearchCarConstract.SearchCarView>(), SearchCarConstract.SearchCarPresenter {
    /**
     * Silences the lint warning about ignoring the Disposable that subscribe returns.
     */
    @SuppressLint("CheckResult")
    override fun searchCar(current: Int, size: Int, vehicleNo: String) {
        RetrofitService.searchCar(current, size, vehicleNo)
            .subscribe(Consumer<Response<SearchCarRes>> { t ->
                t.data?.let {
                    view?.searchCarSuccess(it)
                }

            }, Consumer<Throwable> { t ->
                view?.searchCarFailed(t.message ?: "")
            })
    }
}
