/*
 * Presenter that requests a playback URL for one recorded segment and passes the returned
 * VideoLiveBean to the view. A segment missing its start time, end time or vehicle number is
 * skipped without any request or callback.
 */
package com.weltarix.operation.monitor.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.monitor.constract.HistoryVideoContract
import com.weltarix.operation.network.RetrofitService
import io.reactivex.functions.Consumer

class HistoryVideoPresenterImpl : DefaultPresenterImpl<HistoryVideoContract.HistoryVideoView>(), HistoryVideoContract.HistoryVideoPresenter {
    override fun searchVideoUrl(info: HistoryVideoInfo) {
            if (info.endTime.isNullOrEmpty() || info.startTime.isNullOrEmpty() || info.vehicleNo.isNullOrEmpty())
                return

        RetrofitService.searchHistoryUrl(info.channelId, info.codeStreamType, info.endTime, info.startTime,
            info.storageType, info.vehicleId, 0)
            .subscribe(Consumer<Response<VideoLiveBean>> { t ->
                t.data?.let {
                    view?.searchUrlComplete(it)
                }
            }, Consumer<Throwable> { t ->
                t.message?.let {
                    // An error whose message is null is dropped, so the view hears nothing.
                    view?.searchFailed(it)
                }
            })
    }
}
