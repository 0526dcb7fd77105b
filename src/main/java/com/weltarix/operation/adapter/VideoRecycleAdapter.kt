/*
 * Drives a set of live video players, one per bound item, and controls them as a group. Each bound
 * view is registered in playerMap by its URL, and start, pause, release and the state queries act
 * on every registered player. Player callbacks update shared completion and stop counters. These
 * are compared with the map size to tell the caller, through the complete and pause listeners,
 * when all players have finished or stopped.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint
import android.util.Log

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.widget.ClickListener
import com.weltarix.operation.widget.MVideoView
import com.weltarix.operation.widget.VideoListener

class VideoRecycleAdapter(data: List<VideoLiveBean>) : BaseQuickAdapter<VideoLiveBean, BaseViewHolder>(R.layout.item_video, data) {

    /**
     * Keyed by stream URL. The first view bound for a URL is kept, so items that share a URL share
     * one entry.
     */
    private val playerMap: MutableMap<String, MVideoView> = mutableMapOf()
    private val tag = "VideoRecycleAdapter"

    /**
     * Completions and stops are counted across all players. Each count reaches its listener only
     * when it equals the number of entries in playerMap.
     */
    private var completeCount = 0
    private var pauseCount = 0

    private var onComplete: (Boolean) -> Unit = {}
    private var onPause: (Boolean) -> Unit = {}

    /**
     * Holds the player currently in full screen, or null. exitFullScreen acts only on this one.
     */
    private var fullScreenView : MVideoView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun convert(helper: BaseViewHolder?, item: VideoLiveBean?) {
        val videoView = helper?.getView<MVideoView>(R.id.svVideo)
        videoView?.let {
            val url = item?.url
            if (url != null) {
                if (playerMap[url] == null) {
                    playerMap[url] = videoView
                }
            }
            videoView.showController(false)
            videoView.init()
        }
        videoView?.setFullScreenListener(object : ClickListener{
            override fun onClick() {
                videoView.showController(false)
                videoView.showFullScreenBtn(false)
                videoView.showPlayBtn(false)
                fullScreenView = null
            }
        })
        // A tap opens full screen with controls, but only for an item with a URL and a player that
        // is not already full screen.
        videoView?.setOnClickListener {
            val url = item?.url
            if (url != null && !videoView.isFullScreen()) {
                videoView.showController(true)
                videoView.showFullScreenBtn(true)
                videoView.showPlayBtn(true)
                videoView.enterFullScreen()
                fullScreenView = videoView
            }
        }
        videoView?.setPlayBtnClickListener(object : ClickListener{
            override fun onClick() {
                // The play button toggles. A playing view stops; otherwise the view reloads the
                // item's URL and plays.
                if (videoView.isPlaying()) {
                    videoView.stop()
                } else {
                    item?.url?.let {
                        videoView.setDataSourceAndPrepare(it)
                        videoView.play()
                    }
                }
            }
        })
        videoView?.setVideoListener(object : VideoListener {
            override fun seekTo(progress: Int, videoView: MVideoView) {

            }

            override fun onRealStart() {

            }

            override fun onProgressUpdate(progress: Long) {
            }

            override fun onComplete() {
                videoView.stop()
                Log.d(tag,"onComplete")
                // With three players, the third completion makes the count 3 and reports true.
                // start resets the count.
                completeCount++
                if (completeCount == playerMap.size) {
                    onComplete(true)
                }
            }

            override fun onRelease() {

            }

            override fun onPause() {

            }


            // Every stop raises pauseCount. With four players, the fourth stop reports
            // onPause(true).
            override fun onStop() {
                pauseCount++
                Log.d(tag,"onPause $pauseCount")
                if (pauseCount == playerMap.size) {
                    onPause(true)
                }
            }

            override fun onStart() {
                // A restart lowers the count, but not below zero. It then reports onPause(false)
                // unless every player has completed.
                if (pauseCount > 0) {
                    pauseCount--
                }
                Log.d(tag,"onStart $pauseCount")
                if (completeCount != playerMap.size) {
                    onPause(false)
                }
            }

        })
    }

    fun setCompleteListener(listener: (Boolean) -> Unit) {
        onComplete = listener
    }

    fun setPauseListener(listener: (Boolean) -> Unit) {
        onPause = listener
    }

    /**
     * Returns true only when it closed a full-screen player, so the caller knows the action was
     * handled.
     */
    fun exitFullScreen() : Boolean{
        val player = fullScreenView
        if (player != null && player.isFullScreen()) {
            player.exitFullScreen()
            player.showController(false)
            player.showFullScreenBtn(false)
            player.showPlayBtn(false)
            return true
        }
        return false
    }

    fun pause() {
        playerMap.forEach {
            it.value.stop()
        }
    }

    fun start() {
        // A new start counts the completions afresh.
        completeCount = 0
        playerMap.forEach {
            val url = it.key
            it.value.setDataSourceAndPrepare(url)
            it.value.play()
        }
    }

    fun release() {
        playerMap.forEach {
            it.value.release()
        }
    }

    /**
     * Returns true as soon as any player reports starting, and false for an empty map.
     */
    fun isStarting(): Boolean {
        playerMap.forEach {
            if (it.value.isStarting()) {
                return true
            }
        }
        return false
    }

    fun isPlaying(): Boolean {
        playerMap.forEach {
            if (it.value.isPlaying()) {
                return true
            }
        }
        return false
    }
}
