/*
 * Presenter that sends two filter-driven network queries and passes their results to the attached
 * view: one for stored video segments and one for a vehicle's track points. Each method subscribes
 * straight to a RetrofitService stream. A response with non-null data goes to a success callback.
 * An error goes to searchFailed with its message, or an empty string.
 */
package com.weltarix.operation.monitor.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.FilterParam
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.TrackInfo
import com.weltarix.operation.monitor.constract.FilterContract
import com.weltarix.operation.network.RetrofitService
import io.reactivex.functions.Consumer

class FilterPresenterImpl : DefaultPresenterImpl<FilterContract.FilterView>(), FilterContract.FilterPresenter {
    override fun searchHistoryVideo(vehicleId: Long, param: FilterParam) {
        // Unset filter fields fall back to defaults: channel 1, stream 0 and empty strings for
        // both times. The end time is passed before the start time.
        RetrofitService.searchHistoryVideo(param.channel?: 1,param.stream?:0,
                param.endTime?:"", param.startTime?:"", vehicleId)
                .subscribe(Consumer<Response<List<HistoryVideoInfo>>> { t ->
                    t.data?.let {
                        // A response with null data produces no callback, so the view may hear
                        // nothing.
                        view?.searchVideoComplete(it)
                    }
                }, Consumer<Throwable> { t ->
                    view?.searchFailed(t.message ?: "")
                })
    }

    override fun loadCarTrack(startTime: String, endTime: String, vehicleId: Long) {
        RetrofitService.loadCarTrack(startTime, endTime, vehicleId)
            .subscribe(Consumer<Response<List<TrackInfo>>> { t ->
                t.data?.let {
                    // Null data again triggers no callback, and errors use the same searchFailed
                    // callback as the video search.
                    view?.trackLoadSuccess(it)
                }
            }, Consumer<Throwable> { t ->
                view?.searchFailed(t.message ?: "")
            })
    }
}
