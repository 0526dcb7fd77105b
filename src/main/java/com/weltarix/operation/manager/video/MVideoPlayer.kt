package com.weltarix.operation.manager.video

import android.media.MediaPlayer
import android.util.Log
import android.view.Surface

/**
 * Wraps android.media.MediaPlayer for MVideoView. prepare() is asynchronous; a start() asked for
 * before the source is prepared is remembered and carried out once it is.
 *
 * Status: 0 idle, 1 preparing, 2 prepared, 4 playing, 5 paused, 6 completed, -1 error.
 * MVideoView treats 1 and 2 as starting and 4 as playing.
 */
class MVideoPlayer {
    private val tag = "MVideoPlayer"
    private var mediaPlayer: MediaPlayer? = null
    private var listener: PlayListener? = null
    private var surface: Surface? = null
    private var status = STATUS_IDLE
    private var startOnPrepared = false

    fun init() {
        val mp = MediaPlayer()
        mp.setOnPreparedListener {
            Log.d(tag, "onPrepared")
            status = STATUS_PREPARED
            if (startOnPrepared) {
                startOnPrepared = false
                start()
            }
        }
        mp.setOnCompletionListener {
            Log.d(tag, "onCompletion")
            status = STATUS_COMPLETED
            listener?.onPlayComplete()
        }
        // Returning true keeps MediaPlayer from reporting a completion after the error.
        mp.setOnErrorListener { _, what, extra ->
            Log.e(tag, "onError $what $extra")
            status = STATUS_ERROR
            startOnPrepared = false
            listener?.onError("what=$what extra=$extra")
            true
        }
        mp.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> listener?.onBufferStart()
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> listener?.onBufferEnd()
            }
            false
        }
        mediaPlayer = mp
        status = STATUS_IDLE
        startOnPrepared = false
    }

    fun setListener(listener: PlayListener) {
        this.listener = listener
    }

    /**
     * The surface is kept, so it can be handed back to the player after an internal reset.
     */
    fun setSurface(surface: Surface) {
        this.surface = surface
        mediaPlayer?.setSurface(surface)
    }

    /**
     * A player that already holds a source is reset first, so a new source can be set in any
     * state. A source the player refuses is reported as an error.
     */
    fun setDataSource(url: String) {
        val mp = mediaPlayer ?: return
        if (status != STATUS_IDLE) {
            mp.reset()
            mp.setSurface(surface)
            status = STATUS_IDLE
            startOnPrepared = false
        }
        try {
            mp.setDataSource(url)
        } catch (e: Exception) {
            Log.e(tag, "setDataSource $url", e)
            status = STATUS_ERROR
            listener?.onError(e.message ?: e.toString())
        }
    }

    fun prepare() {
        if (status != STATUS_IDLE) {
            return
        }
        status = STATUS_PREPARING
        mediaPlayer?.prepareAsync()
    }

    /**
     * Plays a prepared, paused or completed source at once; while preparing, the start waits for
     * onPrepared.
     */
    fun start() {
        when (status) {
            STATUS_PREPARING -> startOnPrepared = true
            STATUS_PREPARED, STATUS_PAUSED, STATUS_COMPLETED -> {
                mediaPlayer?.start()
                status = STATUS_PLAYING
                listener?.onPlayStart()
            }
        }
    }

    fun pause() {
        startOnPrepared = false
        if (status == STATUS_PLAYING) {
            mediaPlayer?.pause()
            status = STATUS_PAUSED
        }
    }

    /**
     * Resets the player to idle; it takes a new source afterwards. The caller hands the surface
     * back with setSurface.
     */
    fun stop() {
        startOnPrepared = false
        if (status == STATUS_PLAYING || status == STATUS_PAUSED || status == STATUS_PREPARED || status == STATUS_COMPLETED) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.reset()
        status = STATUS_IDLE
    }

    fun release() {
        startOnPrepared = false
        mediaPlayer?.release()
        mediaPlayer = null
        status = STATUS_IDLE
    }

    fun seekTo(ms: Long) {
        if (hasPrepared()) {
            mediaPlayer?.seekTo(ms.toInt())
        }
    }

    fun currentPosition(): Long {
        return if (hasPrepared()) (mediaPlayer?.currentPosition ?: 0).toLong() else 0
    }

    /**
     * 0 while the duration is unknown: before the source is prepared, or a live stream.
     */
    fun duration(): Long {
        val duration = if (hasPrepared()) mediaPlayer?.duration ?: 0 else 0
        return if (duration > 0) duration.toLong() else 0
    }

    fun isPlaying(): Boolean {
        return status == STATUS_PLAYING
    }

    fun hasPrepared(): Boolean {
        return status == STATUS_PREPARED || status == STATUS_PLAYING || status == STATUS_PAUSED || status == STATUS_COMPLETED
    }

    fun getStatus(): Int {
        return status
    }

    companion object {
        const val STATUS_ERROR = -1
        const val STATUS_IDLE = 0
        const val STATUS_PREPARING = 1
        const val STATUS_PREPARED = 2
        const val STATUS_PLAYING = 4
        const val STATUS_PAUSED = 5
        const val STATUS_COMPLETED = 6
    }
}
