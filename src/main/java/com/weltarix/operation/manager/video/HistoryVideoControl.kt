/*
 * Maps each history-video playback action to a numeric command code and sends it through
 * RetrofitService.controlVideo along with the channel, play time and vehicle. Six of the seven
 * actions subscribe at once and only log the outcome, so their callers get no result or error
 * back. Stop is the one action that hands back the Single. The object holds nothing but constants,
 * so calls may come in any order.
 */
package com.weltarix.operation.manager.video

import android.annotation.SuppressLint
import android.util.Log
import com.weltarix.operation.bean.Response
import com.weltarix.operation.network.RetrofitService
import io.reactivex.Single

/**
 * Sends playback control commands for history video to the server.
 */
object HistoryVideoControl {
    /**
     * Shared log tag for the success and error messages of every subscribing action.
     */
    private val tag = "HistoryVideoControl"

    /**
     * Codes 0 through 6 go out as the second argument of controlVideo, and each action method
     * sends exactly one of them.
     */
    private val startCmd = 0    // 开始
    private val pauseCmd = 1    // 暂停
    private val stopCmd = 2     // 结束
    private val forwardCmd = 3  // 快进
    private val rewindFrameCmd = 4 // 快退
    private val seekCmd = 5     // 拖动
    private val playFrameCmd = 6    // 播放

    @SuppressLint("CheckResult")
    fun start(channelId: Long, playTime: String, vehicleId: Long) {
        // The third argument is 0 for every action in this object, and playTime is passed on
        // unchanged.
        RetrofitService.controlVideo(channelId, startCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "start success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "start history error ${t.message}")
                        })
    }

    /**
     * Same subscribe-and-log pattern as start, differing only in the command code and the log
     * text.
     */
    @SuppressLint("CheckResult")
    fun pause(channelId: Long, playTime: String, vehicleId: Long) {
        RetrofitService.controlVideo(channelId, pauseCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "pause success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "pause history error ${t.message}")
                        })
    }

    /**
     * Unlike the other actions, nothing is subscribed here and nothing is logged; the caller must
     * subscribe to the returned Single to get the response or the error.
     */
    @SuppressLint("CheckResult")
    fun stop(channelId: Long, playTime: String, vehicleId: Long): Single<Response<String>> {
        return RetrofitService.controlVideo(channelId, stopCmd, 0, playTime, vehicleId)
    }

    @SuppressLint("CheckResult")
    fun forward(channelId: Long, playTime: String, vehicleId: Long) {
        RetrofitService.controlVideo(channelId, forwardCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "forward success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "forward history error ${t.message}")
                        })
    }

    @SuppressLint("CheckResult")
    fun rewindFrame(channelId: Long, playTime: String, vehicleId: Long) {
        RetrofitService.controlVideo(channelId, rewindFrameCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "rewindFrame success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "rewindFrame history error ${t.message}")
                        })
    }

    /**
     * A failed seek is only logged, so the caller is never told that it failed.
     */
    @SuppressLint("CheckResult")
    fun seek(channelId: Long, playTime: String, vehicleId: Long) {
        RetrofitService.controlVideo(channelId, seekCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "seek success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "seek history error ${t.message}")
                        })
    }

    /**
     * Same subscribe-and-log pattern as start, using the last command code, 6.
     */
    @SuppressLint("CheckResult")
    fun playFrame(channelId: Long, playTime: String, vehicleId: Long) {
        RetrofitService.controlVideo(channelId, playFrameCmd, 0, playTime, vehicleId)
                .subscribe(
                        { t: Response<String> ->
                            Log.d(tag, "playFrame success ${t.message}")
                        },
                        { t: Throwable ->
                            Log.e(tag, "playFrame history error ${t.message}")
                        })
    }
}
