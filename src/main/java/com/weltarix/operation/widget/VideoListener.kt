/*
 * Interface of callbacks for start, pause, stop, completion, release, progress and seek events.
 */
package com.weltarix.operation.widget

interface VideoListener {
    fun onStart()
    fun onRealStart()
    fun onStop()
    fun onComplete()
    fun onRelease()
    fun onPause()
    fun onProgressUpdate(progress: Long)
    fun seekTo(progress: Int, videoView: MVideoView)
}
