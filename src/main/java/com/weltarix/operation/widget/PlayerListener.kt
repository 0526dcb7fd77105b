package com.weltarix.operation.widget

import com.weltarix.operation.manager.video.PlayListener

/**
 * Turns MVideoPlayer events into MVideoView's overlays and its VideoListener callbacks.
 */
class PlayerListener(private val view: MVideoView) : PlayListener {

    /**
     * A seek made on the bar before the duration was known is held in view.progress; it is
     * applied here once the player knows the duration, and then cleared.
     */
    override fun onPlayStart() {
        val player = view.player
        if (view.progress > 0 && (player?.duration() ?: 0L) != 0L) {
            player?.seekTo(view.progress)
            view.progress = 0
        }
        view.loadingComplete()
        view.listener?.onRealStart()
    }

    override fun onPlayComplete() {
        view.playComplete()
        view.listener?.onComplete()
    }

    override fun onError(msg: String) {
        view.playError()
    }

    override fun onBufferStart() {
        view.buffering()
    }

    override fun onBufferEnd() {
        view.bufferComplete()
    }
}
