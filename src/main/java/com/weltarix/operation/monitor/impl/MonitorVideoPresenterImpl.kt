/*
 * Presenter that collects live-stream URLs for every channel of one vehicle and loads the
 * vehicle's location details. loadLiveVideoUrl first fetches the real-time info, then a custom
 * Observable starts one URL request per channel and emits each VideoLiveBean as it arrives. The
 * outer subscriber gathers them into a list. It hands that list to the view only when the inner
 * stream completes. If every channel fails, the view gets requestFailed instead.
 */
package com.weltarix.operation.monitor.impl

import android.util.Log
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.bean.LiveInfo
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.monitor.constract.MonitorVideoContract
import com.weltarix.operation.network.RetrofitService
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class MonitorVideoPresenterImpl : DefaultPresenterImpl<MonitorVideoContract.MonitorVideoView>()
    , MonitorVideoContract.MonitorVideoPresenter {

    val tag = "MonitorVideo"

    override fun loadLiveVideoUrl(vehicleId: Long) {

        // The list is local to each call, so overlapping calls never mix their URLs.
        val urlList: MutableList<VideoLiveBean> = ArrayList()
        RetrofitService.realTime(vehicleId)
            .flatMap(object : Function<Response<LiveInfo>, Observable<VideoLiveBean>> {
                override fun apply(res: Response<LiveInfo>): Observable<VideoLiveBean> {
                    return  Observable.create(object : ObservableOnSubscribe<VideoLiveBean> {
                        override fun subscribe(emitter: ObservableEmitter<VideoLiveBean>) {
                            // completes once every channel answered, errors only if all channels failed
                            var success = 0
                            var failed = 0
                            // If data is null or the channel list is empty, the emitter never
                            // emits or terminates, so the view gets neither a list nor an error.
                            res.data?.let { live ->

                                for (channel in live.channelList) {
                                    RetrofitService.getLiveUrl(channel.channelId, vehicleId, channel.videoType)
                                        .subscribe({
                                            // Both callbacks share these captured counters, and
                                            // their sum reaching the channel count decides
                                            // termination. Example: with three channels answering
                                            // ok, fail, ok, the third answer makes the sum 3 and
                                            // completes with two URLs.
                                            success++
                                            it.data?.let { data ->
                                                emitter.onNext(data)
                                            }
                                            // Completes once every channel has answered; this
                                            // one succeeded, so at least one did.
                                            if (success + failed == live.channelList.size) {
                                                emitter.onComplete()
                                            }
                                        }, {
                                            Log.d(tag, "emitter ${emitter.isDisposed}")
                                            failed++
                                            if (success + failed == live.channelList.size) {
                                                // Example: two channels both failing reach 0 + 2 ==
                                                // 2 with success 0, so only the last error is
                                                // forwarded.
                                                if (success > 0) {
                                                    emitter.onComplete()
                                                } else if (!emitter.isDisposed) {
                                                    // On a disposed emitter, RxJava 2 would route the
                                                    // error to its global error handler, so the error is
                                                    // skipped in that case.
                                                    emitter.onError(it)
                                                }
                                            }
                                        })
                                }
                            }
                        }
                    })
                }
            })
            .subscribe(
                { t ->
                    Log.d(tag, "get url ${t.url}")
                    urlList.add(t)
                },
                { t ->
                    t.message?.let {
                        view?.requestFailed(it)
                    }
                },
                {
                    Log.d(tag, "load complete")
                    // The view receives the same list the onNext handler filled.
                    view?.loadLiveUrlComplete(urlList)
                })
    }

    override fun loadCarDetail(vehicleId: Long) {
        RetrofitService.loadCarLocInfo(vehicleId)
            .subscribe({ t ->
                t.data?.let {
                    view?.showCarDetail(it)
                }
            }, { t ->
                t.message?.let {
                    view?.requestFailed(it)
                }
            })
    }
}
