/*
 * Wraps an MVideoPlayer in a FrameLayout that inflates a layout holding a TextureView, a seek bar,
 * play and full-screen buttons, and loading, buffering, error and complete overlays. Callers run
 * init() to create the player, then setDataSourceAndPrepare(), then play(), pause(), stop() or
 * release(); play() does nothing until a non-empty URL has been given. A PlayerListener built with
 * this view is handed to the player, and the internal overlay methods and fields are open to
 * same-module helpers such as it and StartTimerTask. While playing with progress shown, a Timer
 * runs StartTimerTask every 100 ms. Full screen moves the inflated container between this view and
 * the activity's content view, and the kept SurfaceTexture lets the video surface outlive that
 * move.
 */
package com.weltarix.operation.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar

import com.weltarix.operation.R
import com.weltarix.operation.manager.ActivityManager
import com.weltarix.operation.manager.video.MVideoPlayer
import com.weltarix.operation.util.NiceUtil

import java.util.Timer
import java.util.TimerTask

/**
 * video player
 */
class MVideoView : FrameLayout, TextureView.SurfaceTextureListener {
    internal val tag = "MVideoView"
    /**
     * Null until init() runs, and every use goes through a safe call, so playback calls made
     * before init() do nothing.
     */
    internal var player: MVideoPlayer? = null
    /**
     * Used as both the first delay and the period of the progress timer, in milliseconds.
     */
    private val updateInterval: Long = 100
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * The four show flags are remembered so that initView() can reapply them on each attach, and
     * so that later code (startTimer, loading) can respect them.
     */
    private var showProgress = true
    private var showFullScreenBtn = true
    private var showPlayBtn = true
    private var showController = true

    /**
     * Becomes true once a non-empty URL is prepared and false again on release(). play() returns
     * early while it is false, and the full-screen button only notifies its listener while it is
     * true.
     */
    private var hasResource = false
    private var isComplete = false
    /**
     * True while the user is dragging the seek bar, from start to stop of the touch.
     */
    private var isTouch = false
    /**
     * Set by loading() and cleared by loadingComplete(), playError() and playComplete().
     */
    var isLoading = false

    private var mCurrentMode = MODE_NORMAL
    /**
     * The first texture the TextureView reports, kept so the same texture can be put back on the
     * view when it becomes available again.
     */
    private var mSurfaceTexture: SurfaceTexture? = null

    private var playBtnClickListener: ClickListener?= null
    private var fullScreenListener: ClickListener?= null
    internal var listener: VideoListener? = null

    internal var playerListener: PlayerListener = PlayerListener(this);

    constructor(context: Context): this(context, null)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The layout is inflated with no parent and then added as the only child. If its root is a
     * FrameLayout the root itself is the container; otherwise the flContainer view found inside it
     * is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Log.d(tag, "constructor")
        mCtx = context
        val view: View = LayoutInflater.from(context).inflate(R.layout.layout_video_view, null)
        mContainer = when (view) {
            is FrameLayout -> view
            else -> view.findViewById(R.id.flContainer)
        }
        addView(mContainer)
    }

    fun setVideoListener(listener: VideoListener){
        this.listener = listener
    }

    fun setFullScreenListener(listener: ClickListener){
        this.fullScreenListener = listener
    }

    /**
     * Reports false when init() has not yet created a player.
     */
    fun hasPrepared(): Boolean {
        return player?.hasPrepared()?: false
    }

    @SuppressLint("SourceLockedOrientationActivity", "ClickableViewAccessibility")
    fun init() {
        player = MVideoPlayer()
        player?.init()
        player?.setListener(playerListener)

        // TextureView is not directly created, it may already exist.
        if (mContainer.findViewById<TextureView>(R.id.textureView).isAvailable) {
            player?.setSurface(Surface(mContainer.findViewById<TextureView>(R.id.textureView).surfaceTexture))
        }
    }

    /**
     * Visibility is reapplied from the show flags on every attach, and all overlays are reset to
     * hidden. The progress timer, stopped on detach, runs again if playback went on.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.d(tag, "onAttachedToWindow")
        initView()
        initListener()
        if (isPlaying()) startTimer()
    }

    fun setPlayBtnClickListener(listener: ClickListener) {
        this.playBtnClickListener = listener
    }

    /**
     * Only the seek bar, the two buttons and the controller follow the show flags; loading,
     * buffering and error are always hidden on attach, and the complete overlay is left as it was.
     */
    private fun initView() {
        mContainer.findViewById<SeekBar>(R.id.sbProgress).visibility = if (showProgress) View.VISIBLE else View.GONE
        mContainer.findViewById<ImageView>(R.id.ivFullScreen).visibility = if (showFullScreenBtn) View.VISIBLE else View.GONE
        mContainer.findViewById<ImageView>(R.id.ivStart).visibility = if (showPlayBtn) View.VISIBLE else View.GONE
        mContainer.findViewById<RelativeLayout>(R.id.rlController).visibility = if (showController) View.VISIBLE else View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlBuffering).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
    }

    /**
     * The flag is stored even when the view is not found, and it also decides whether startTimer()
     * runs at all.
     */
    fun showProgress(visible: Boolean) {
        showProgress = visible
        if (mContainer.findViewById<SeekBar>(R.id.sbProgress) != null) {
            mContainer.findViewById<SeekBar>(R.id.sbProgress).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun showFullScreenBtn(visible: Boolean) {
        showFullScreenBtn = visible
        if (mContainer.findViewById<ImageView>(R.id.ivFullScreen) != null) {
            mContainer.findViewById<ImageView>(R.id.ivFullScreen).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    fun showPlayBtn(visible: Boolean) {
        showPlayBtn = visible
        if (mContainer.findViewById<ImageView>(R.id.ivStart) != null) {
            mContainer.findViewById<ImageView>(R.id.ivStart).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The flag also decides whether loading() and loadingComplete() touch the controller, so a
     * hidden controller stays hidden through loading.
     */
    fun showController(visible: Boolean) {
        showController = visible
        mContainer.findViewById<RelativeLayout>(R.id.rlController).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * progress holds the seek position chosen before the player knows a duration, and
     * getPosition() returns it until then; release() resets it to 0.
     */
    internal var max: Long = 0
    internal var progress: Long = 0
    internal var timerAt: Long = 0

    fun setMax(duration: Long) {
        max = duration
    }

    /**
     * Called on each attach, so the listeners are set again every time the view returns to a
     * window.
     */
    private fun initListener() {
        Log.d(tag, "initListener")
        mContainer.findViewById<TextureView>(R.id.textureView).surfaceTextureListener = this
        mContainer.findViewById<SeekBar>(R.id.sbProgress)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        isTouch = true
                    }

                    // With a known duration the player seeks at once. Otherwise the position is
                    // only stored in progress and nothing else is changed. The VideoListener is
                    // told about the seek bar position in both cases.
                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        isTouch = false
                        // 正常播放中或者暂停，直接定位
                        if ((if (player != null) player?.duration()?.toInt() else 0) != 0) {
                            player?.seekTo((seekBar?.progress ?: 0).toLong())
                        } else {
                            // 设定在即将播放时候的定位，不暂停
                            progress = (seekBar?.progress ?: 0 * 1).toLong()
                        }

                        listener?.seekTo(seekBar?.progress ?: 0, this@MVideoView);
                    }
                })
        // A registered play-button listener takes over the click completely, and the internal
        // toggle below is skipped. Without one, a completed video restarts, a playing one pauses
        // and anything else plays.
        mContainer.findViewById<ImageView>(R.id.ivStart).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (playBtnClickListener != null) {
                    playBtnClickListener?.onClick()
                    return
                }
                if (isComplete) {
                    isComplete = false
                    play()
                } else if (player?.isPlaying() == true) {
                    pause()
                } else {
                    play()
                }
            }
        })
        // Toggles between the two modes. The external listener is only told when a source has been
        // prepared.
        mContainer.findViewById<ImageView>(R.id.ivFullScreen).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (isFullScreen()) {
                    exitFullScreen()
                } else {
                    enterFullScreen()
                }
                if (hasResource) {
                    fullScreenListener?.onClick()
                }
            }
        })
    }

    /**
     * The check is on the timer, not on showProgress, so a timer started while progress was
     * visible can still be cancelled.
     */
    private fun stopTimer() {
        // A timer started while progress was shown is cancelled even if the flag is off now.
        if (timer == null) {
            return
        }
        Log.d(tag, "stopTimer")
        timer?.cancel()
    }

    /**
     * Any running timer is cancelled first, so only one task ticks at a time. A new Timer is
     * created each time because a cancelled java.util.Timer cannot schedule again.
     */
    private fun startTimer() {
        if (!showProgress) {
            return
        }
        stopTimer()

        Log.d(tag, "startTimer")
        timer = Timer()
        timerTask = StartTimerTask(this)
        timer?.schedule(timerTask, updateInterval, updateInterval)
    }

    /**
     * An empty URL is ignored and hasResource is left unchanged, so play() stays a no-op.
     */
    fun setDataSourceAndPrepare(url: String) {
        if (url.isEmpty()) {
            return
        }
        player?.setDataSource(url)
        player?.prepare()
        hasResource = true
    }

    /**
     * The stack trace is written to the debug log on each call. A second call while the player is
     * already playing returns before the listener, icon or timer are touched.
     */
    fun play() {
        if (!hasResource) {
            return
        }
        Log.d(tag, Log.getStackTraceString(Throwable()))
        if (player?.isPlaying() == true) {
            return
        }
        player?.start()
        listener?.onStart()
        if (mContainer.findViewById<ImageView>(R.id.ivStart) != null) {
            mContainer.findViewById<ImageView>(R.id.ivStart).setImageResource(pauseIcon)
        }
        startTimer()
        // Only the playing status skips the loading overlay.
        if (player?.getStatus() != MVideoPlayer.STATUS_PLAYING) {
            loading()
        }
    }

    fun isPlaying(): Boolean {
        return player?.isPlaying() ?: false
    }

    /**
     * True only when the player exists and its status is 1 or 2.
     */
    fun isStarting(): Boolean {
        return player != null && player!!.getStatus() >= 1 && player?.getStatus()!! < 3
    }

    /**
     * Shows only the loading overlay among error, complete and loading. The controller is hidden
     * only when it is meant to be visible, and loadingComplete() brings it back.
     */
    private fun loading() {
        Log.d(tag, "loading")
        isLoading = true
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.VISIBLE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.GONE
        if (showController) {
            mContainer.findViewById<RelativeLayout>(R.id.rlController).visibility = View.GONE
        }
    }

    internal fun loadingComplete() {
        Log.d(tag, "loadingComplete")
        isLoading = false
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.GONE
        if (showController) {
            mContainer.findViewById<RelativeLayout>(R.id.rlController).visibility = View.VISIBLE
        }
    }

    /**
     * Leaves the controller as it is and shows only the buffering overlay.
     */
    internal fun buffering() {
        mContainer.findViewById<FrameLayout>(R.id.rlBuffering).visibility = View.VISIBLE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.GONE
    }

    /**
     * Also hides the loading overlay, so an unfinished loading state ends when buffering ends.
     */
    internal fun bufferComplete() {
        mContainer.findViewById<FrameLayout>(R.id.rlBuffering).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
    }

    /**
     * Clears isLoading so the view no longer counts as loading once the error overlay is shown.
     */
    internal fun playError() {
        isLoading = false
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlBuffering).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.VISIBLE
    }

    internal fun playComplete() {
        isLoading = false
        mContainer.findViewById<FrameLayout>(R.id.rlLoading).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlBuffering).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlError).visibility = View.GONE
        mContainer.findViewById<FrameLayout>(R.id.rlComplete).visibility = View.VISIBLE
    }

    /**
     * Stopping the timer freezes progress updates until play() starts a new one. The icon switches
     * back to play.
     */
    fun pause() {
        player?.pause()
        stopTimer()
        if (mContainer.findViewById<ImageView>(R.id.ivStart) != null) {
            mContainer.findViewById<ImageView>(R.id.ivStart).setImageResource(playIcon)
        }
        listener?.onPause();
    }

    /**
     * After stopping, the current texture is handed to the player again if the TextureView is
     * available, so a later prepare has a surface to draw on.
     */
    fun stop() {
        player?.stop()
        if (mContainer.findViewById<TextureView>(R.id.textureView).isAvailable) {
            player?.setSurface(Surface(mContainer.findViewById<TextureView>(R.id.textureView).surfaceTexture))
        }
        stopTimer()
        seekOffset = 0
        if (mContainer.findViewById<ImageView>(R.id.ivStart) != null) {
            mContainer.findViewById<ImageView>(R.id.ivStart).setImageResource(playIcon)
        }
        listener?.onStop();

    }

    /**
     * Clearing hasResource last makes play() a no-op until setDataSourceAndPrepare() is called
     * again.
     */
    fun release() {
        progress = 0
        player?.release()
        stopTimer()
        seekOffset = 0
        if (mContainer.findViewById<ImageView>(R.id.ivStart) != null) {
            mContainer.findViewById<ImageView>(R.id.ivStart).setImageResource(playIcon)
        }
        listener?.onRelease()
        hasResource = false
    }

    /**
     * The kept texture is released and cleared, so the next available texture is taken as new in
     * onSurfaceTextureAvailable.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.d(tag, "onDetachedFromWindow")
        stopTimer()
        mSurfaceTexture?.release()
        mSurfaceTexture = null
    }

    /**
     * Example: before the duration is known, a drag to 5000 stores progress = 5000, and this
     * returns 5000 instead of the player's position.
     */
    fun getPosition(): Long {
        val position = player?.currentPosition() ?: 0
        // Before the player knows the duration, report the pending seek position
        return if ((player?.duration() ?: 0L) == 0L) progress else position
    }

    fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    /**
     * The play icon is shown while paused, stopped or released; the pause icon is shown while
     * playing.
     */
    private val playIcon: Int = R.mipmap.icon_play // 播放按钮
    private val pauseIcon: Int = R.mipmap.icon_pause // 暂停按钮

    /***** 布局参数  */

    private var mCtx: Context
    /**
     * Moves between this view and the activity's content view during full-screen changes, so every
     * lookup goes through it instead of through this view.
     */
    internal var mContainer: FrameLayout

    @SuppressLint("SourceLockedOrientationActivity", "ClickableViewAccessibility")
    fun enterFullScreen() {
        if (mCurrentMode == MODE_FULLSCREEN) return
        val activity: Activity = NiceUtil.scanForActivity(mCtx)
        ActivityManager.getInstance().hideNavigationBar(activity)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup
        this.removeView(mContainer)

        var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        contentView.addView(mContainer, params)
        mContainer.setOnTouchListener(EnterFullScreenTouchListener());

        mCurrentMode = MODE_FULLSCREEN
    }

    @SuppressLint("SourceLockedOrientationActivity", "ClickableViewAccessibility")
    fun exitFullScreen(): Boolean {
        if (mCurrentMode == MODE_FULLSCREEN) {
            val activity = NiceUtil.scanForActivity(mCtx)
            ActivityManager.getInstance().restoreActivity(activity)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            val contentView = activity.findViewById<View>(android.R.id.content) as ViewGroup

            contentView.removeView(mContainer)

            var params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            this.addView(mContainer, params)
            mContainer.setOnTouchListener(null)

            mCurrentMode = MODE_NORMAL
            return true
        }
        return false
    }

    fun isFullScreen(): Boolean {
        return mCurrentMode == MODE_FULLSCREEN
    }

    companion object {
        const val MODE_NORMAL = 1
        const val MODE_FULLSCREEN = 2
    }

    /**
     * Reset to 0 by stop() and release().
     */
    private var seekOffset: Int = 0;


    /**
     * Returning false tells the TextureView not to release the texture. That happens while a
     * texture is kept here, so it can be set back after the view reattaches, for example when the
     * container moves for full screen.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        return mSurfaceTexture == null
    }

    /**
     * On the first texture, the player gets a Surface built on it. Later, the kept texture is put
     * back on the view, so the player keeps drawing into the same texture.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = surface
            player?.setSurface(Surface(mSurfaceTexture))
        } else {
            mContainer.findViewById<TextureView>(R.id.textureView).setSurfaceTexture(mSurfaceTexture)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
    }

    private fun onPlayerStateChange(state: Int) {
        when (state) {
        }
    }

}
