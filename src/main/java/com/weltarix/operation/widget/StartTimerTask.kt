package com.weltarix.operation.widget

import android.os.Handler
import android.os.Looper
import android.widget.SeekBar

import com.weltarix.operation.R

import java.util.TimerTask

/**
 * Progress tick of MVideoView, run on the Timer's thread; the work is posted to the main thread.
 * The bar's maximum is the length given by setMax, otherwise the player's duration.
 */
class StartTimerTask(private val view: MVideoView) : TimerTask() {
    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        handler.post {
            val position = view.getPosition()
            val max = if (view.max > 0) view.max else view.player?.duration() ?: 0L
            view.mContainer.findViewById<SeekBar>(R.id.sbProgress)?.let {
                it.max = max.toInt()
                it.progress = position.toInt()
            }
            view.timerAt = position
            view.listener?.onProgressUpdate(position)
        }
    }
}
