/*
 * Turns player events into playback commands for a recorded segment through HistoryVideoControl.
 * Each command is stamped with the segment start plus the current progress. The activity passes
 * each segment in through setVideoInfo and clears progress on every switch, and until a segment is
 * set these callbacks send nothing. A stop request sets stopping until its result arrives, and a
 * start that comes in meanwhile is retried every 100 ms by task. onComplete also clears the
 * activity's selection.
 */
package com.weltarix.operation.monitor

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Button

import com.weltarix.operation.R
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.manager.video.HistoryVideoControl
import com.weltarix.operation.util.DateUtil
import com.weltarix.operation.widget.MVideoView
import com.weltarix.operation.widget.VideoListener

class HistoryVideoListener(private val activity: HistoryVideoActivity) : VideoListener {
    private val tag = HistoryVideoListener::class.java.simpleName
    /**
     * Offset into the segment, in the unit DateUtil.parseTime returns, as last reported by the
     * player or by a seek.
     */
    private var progress: Long = 0
    internal var historyVideoInfo: HistoryVideoInfo? = null
    private var handler: Handler = Handler(Looper.getMainLooper())
    private val delay = 100L
    /**
     * True while a stop request from onStop, onRelease or onComplete has not yet answered.
     */
    internal var stopping = false

    fun setVideoInfo(historyVideoInfo: HistoryVideoInfo) {
        this.historyVideoInfo = historyVideoInfo
    }

    override fun onProgressUpdate(time: Long) {
        progress = time
    }

    fun clearProgress() {
        progress = 0
    }

    override fun onRealStart() {

    }

    /**
     * The seek position also becomes the progress, so later pause and stop commands are stamped
     * from it.
     */
    override fun seekTo(progress: Int, videoView: MVideoView) {
        historyVideoInfo?.let {
            this.progress = progress.toLong()
            val time = DateUtil.parseTime(it.startTime) + this.progress

            val start = DateUtil.formatTimestamp(time)
            HistoryVideoControl.seek(it.channelId, start, it.vehicleId)
        }
    }

    override fun onPause() {
        historyVideoInfo?.let {
            HistoryVideoControl.pause(it.channelId, currTime(), it.vehicleId)
        }
    }

    override fun onStart() {
        historyVideoInfo?.let {
            // A start that arrives during a pending stop is deferred to task, so it is sent only
            // after the stop request has answered.
            if (!stopping) {
                Log.d(tag, "start at ${currTime()}")
                HistoryVideoControl.start(it.channelId, currTime(), it.vehicleId)
            } else {
                handler.postDelayed(task, delay)
            }
        }
    }

    override fun onStop() {
        historyVideoInfo?.let {
            stopping = true
            // Success and error both clear stopping, so a deferred start can go ahead after either
            // outcome.
            HistoryVideoControl.stop(it.channelId, currTime(), it.vehicleId).subscribe({
                stopping = false
                Log.d(tag, "stop success ${it.message}")

            }, {
                stopping = false
                Log.e(tag, "stop history error ${it.message}")
            })
        }
    }

    // Retries the start until the pending stop request has finished
    private val task = object : Runnable {
        override fun run() {
            if (stopping) {
                handler.postDelayed(this, delay)
                return
            }
            historyVideoInfo?.let {
                Log.d(tag, "start at ${currTime()}")
                HistoryVideoControl.start(it.channelId, currTime(), it.vehicleId)
            }
        }
    }

    override fun onRelease() {
        // A start still waiting for a stop is dropped with the released player.
        handler.removeCallbacks(task)
        historyVideoInfo?.let {
            stopping = true
            HistoryVideoControl.stop(it.channelId, currTime(), it.vehicleId).subscribe({
                stopping = false
                Log.d(tag, "stop success ${it.message}")

            }, {
                stopping = false
                Log.e(tag, "stop history error ${it.message}")
            })
        }
    }

    override fun onComplete() {
        // Ends playback on the activity's player and clears its selection and currIdx, so the same
        // segment can be picked again.
        activity.findViewById<MVideoView>(R.id.videoView)?.stop()
        activity.lastSelectItem?.let { activity.restoreStyle(it as Button) }
        activity.currIdx = -1
        historyVideoInfo?.let {
            stopping = true
            HistoryVideoControl.stop(it.channelId, currTime(), it.vehicleId).subscribe({
                stopping = false
                Log.d(tag, "stop success ${it.message}")
            }, {
                stopping = false
                Log.e(tag, "stop history error ${it.message}")
            })
        }
    }

    /**
     * Formats the segment start plus progress; a progress of 0 gives the segment start itself.
     * Returns an empty string when no segment is set.
     */
    private fun currTime(): String {
        historyVideoInfo?.let {
            val start = DateUtil.parseTime(it.startTime)
            val currTime = start + progress
            return DateUtil.formatTimestamp(currTime)
        }
        return ""
    }
}
