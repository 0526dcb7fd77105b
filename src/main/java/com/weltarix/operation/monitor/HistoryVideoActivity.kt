/*
 * Shows a vehicle's recorded video segments and plays the one the user picks. On creation it reads
 * the vehicle number, id and channel array from the intent, then opens FilterActivity for a
 * result. The JSON list that comes back becomes a new adapter on rvVideoList. Tapping a segment's
 * time button asks the presenter for its play URL, and searchUrlComplete loads that URL into
 * videoView with the segment length as the progress maximum. HistoryVideoListener is handed each
 * chosen segment before its URL request and shares currIdx and lastSelectItem with this activity,
 * resetting them when playback completes.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltarix.operation.R
import com.weltarix.operation.adapter.HistoryVideoAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.Channel
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.monitor.constract.HistoryVideoContract
import com.weltarix.operation.monitor.impl.HistoryVideoPresenterImpl
import com.weltarix.operation.util.DateUtil
import com.weltarix.operation.util.showToast
import com.weltarix.operation.widget.ClickListener
import com.weltarix.operation.widget.SpacesItemDecoration

import kotlinx.android.synthetic.main.activity_history_video.*

import java.io.Serializable

class HistoryVideoActivity : BaseViewActivity<HistoryVideoContract.HistoryVideoPresenter>(), HistoryVideoContract.HistoryVideoView {
    private val tag = HistoryVideoActivity::class.java.simpleName
    private var carNum: String? = null
    /**
     * Stays -1 when the intent carries no vehicle id.
     */
    private var vehicleId: Long = -1
    private var channelList: List<Channel>? = null
    private var historyVideoInfo: HistoryVideoInfo? = null
    /**
     * Set by the first OK filter result; from then on, cancelling the filter keeps the activity
     * open instead of finishing it.
     */
    private var searched = false
    /**
     * Bound to this activity so it can reset the list selection when playback completes.
     */
    private var videoListener = HistoryVideoListener(this@HistoryVideoActivity)
    /**
     * Last URL result, reused when the play button restarts a stopped video.
     */
    private var selectedVideo: VideoLiveBean? = null
    /**
     * The time button currently styled as selected, restored when another item is chosen or
     * playback completes.
     */
    internal var lastSelectItem: View? = null
    /**
     * Adapter position of the chosen segment, or -1 when none is selected.
     */
    internal var currIdx = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_video)

        initParam()
        initView()
        setListener()
        initData()
        initVideo()
        // Runs last, after the views, listener and player are ready, because its result is what
        // fills the list.
        startFilter()
    }

    private fun initVideo() {
        videoView.init()
        // A tap stops a playing video; otherwise it prepares the last resolved URL again and
        // plays. Before any URL result, selectedVideo is null and the tap does nothing.
        videoView?.setPlayBtnClickListener(object : ClickListener {
            override fun onClick() {
                if (videoView.isPlaying()) {
                    videoView.stop()
                } else {
                    selectedVideo?.let {
                        it.url?.let {
                            videoView.setDataSourceAndPrepare(it)
                        }
                        videoView.play()
                    }
                }
            }
        })
        videoView.setVideoListener(videoListener)
    }

    val url = "http://play.g3proxy.lecloud.com/vod/v2/MjUxLzE2LzgvbGV0di11dHMvMTQvdmVyXzAwXzIyLTExMDc2NDEzODctYXZjLTE5OTgxOS1hYWMtNDgwMDAtNTI2MTEwLTE3MDg3NjEzLWY1OGY2YzM1NjkwZTA2ZGFmYjg2MTVlYzc5MjEyZjU4LTE0OTg1NTc2ODY4MjMubXA0?b=259&mmsid=65565355&tm=1499247143&key=f0eadb4f30c404d49ff8ebad673d3742&platid=3&splatid=345&playid=0&tss=no&vtype=21&cvid=2026135183914&payff=0&pip=08cc52f8b09acd3eff8bf31688ddeced&format=0&sign=mb&dname=mobile&expect=1&tag=mobile&xformat=super"

    /**
     * The first back press only leaves full screen; a later one leaves the activity.
     */
    override fun onBackPressed() {
        if (videoView.isFullScreen()) {
            videoView.exitFullScreen()
        } else {
            super.onBackPressed()
        }

    }

    override fun onStop() {
        super.onStop()
        // Playback stops whenever the activity is no longer visible.
        videoView.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        videoListener.clearProgress()
        videoView.release()
    }

    /**
     * Each filter result gets a fresh adapter, so click handling is bound to that result's list.
     */
    private fun searchVideoComplete(videos: List<HistoryVideoInfo>) {
        val mAdapter = HistoryVideoAdapter(videos)
        rvVideoList.adapter = mAdapter
        // The new list has no selected item yet, so the index of the old selection is dropped.
        currIdx = -1
        mAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.btnTime) {
                // Tapping the item that is already selected is ignored. onComplete and a new list
                // set currIdx back to -1 so the same item can be chosen again.
                if (currIdx == position) {
                    return@OnItemChildClickListener
                }
                // While the player is still loading, a new choice is refused with a message and
                // the old selection stays.
                if (videoView.isLoading) {
                    showToast(this, getString(R.string.select_wait_a_moment))
                    return@OnItemChildClickListener
                }
                lastSelectItem?.let {
                    restoreStyle(it as Button)
                }
                Log.d(tag, "click $position")
                currIdx = position
                // The player is torn down and set up again only when a segment was already chosen,
                // so the first pick uses the player from initVideo.
                historyVideoInfo?.let {
                    videoListener.clearProgress()
                    videoView.release()
                    videoView.init()
                }
                historyVideoInfo = videos[position]
                // The listener gets the segment before the URL is requested, so its start, pause
                // and stop commands carry this segment's channel and vehicle.
                videoListener.setVideoInfo(historyVideoInfo!!)
                presenter?.searchVideoUrl(videos[position])
                setSelectedStyle(view as Button)
                lastSelectItem = view
            }
        })
    }

    private fun setSelectedStyle(btn: Button) {
        btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_history_video_selected))
        btn.setTextColor(resources.getColor(R.color.colorGreyTransparent))
    }

    internal fun restoreStyle(btn: Button) {
        btn.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_history_video_style))
        btn.setTextColor(resources.getColor(R.color.colorBtnBackgroundConfirm))
    }

    override fun searchUrlComplete(videoInfo: VideoLiveBean) {
        Log.d(tag, "url ${videoInfo.url}")
        selectedVideo = videoInfo
        historyVideoInfo?.let {
            // The maximum is end minus start in whatever unit DateUtil.parseTime returns. The
            // listener adds progress to the same start, so both sides must share that unit.
            val start = DateUtil.parseTime(it.startTime)
            val duration = DateUtil.parseTime(it.endTime) - start
            videoView.setMax(duration)
        }
        videoInfo.url?.let {
            videoView.setDataSourceAndPrepare(it)
        }
        videoView.play()
    }

    override fun searchFailed(msg: String) {
        showToast(this, msg)
    }

    override fun createPresenter(): HistoryVideoContract.HistoryVideoPresenter {
        return HistoryVideoPresenterImpl()
    }

    /**
     * An OK result with a non-empty VideoList JSON string replaces the list, while an OK result
     * with an empty or missing string only marks searched. Any other result closes the activity
     * unless a list was already received once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == searchCode) {
            if (resultCode == Activity.RESULT_OK) {
                searched = true
                val strList = data?.getStringExtra("VideoList")
                if (!strList.isNullOrEmpty()) {
                    val type = object : TypeToken<List<HistoryVideoInfo>>() {}.type
                    val videoList = Gson().fromJson<List<HistoryVideoInfo>>(strList, type)
                    searchVideoComplete(videoList)
                }
            } else {
                if (!searched) {
                    finish()
                }
            }
        }
    }

    private fun initParam() {
        carNum = intent.getStringExtra(typeVehicleNo)
        vehicleId = intent.getLongExtra(typeVehicleId, -1)
        // The channels arrive as a Channel array cast to Serializable in launch, so they are cast
        // back and turned into a list here, or stay null.
        val serializableExtra = intent.getSerializableExtra(typeChannelList)
        // launch() puts no channel array when it gets no channel list
        val channelArr = serializableExtra as Array<Channel>?
        channelList = channelArr?.toList()
        Log.d(tag, "channel list ${channelList?.size}")
    }

    private fun startFilter() {
        // Without a vehicle number, the filter is not opened automatically and the list stays
        // empty.
        if (carNum != null) {
            FilterActivity.launchVideoFilter(this@HistoryVideoActivity, vehicleId, carNum!!, searchCode, channelList)
        }
    }

    private fun setListener() {
        rlBack.setOnClickListener(clickListener)
        tvRightTitle.setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener { v ->
        when (v?.id) {
            rlBack.id -> {
                finish()
            }
            R.id.tvRightTitle -> {
                // The filter can be reopened at any time; a missing vehicle number is passed as an
                // empty string.
                FilterActivity.launchVideoFilter(this@HistoryVideoActivity, vehicleId, carNum ?: "", searchCode, channelList)
            }
        }
    }

    private fun initView() {
        tvTitle.setText(R.string.video)
        tvRightTitle.text = getString(R.string.filter)
        tvRightTitle.isClickable = true
    }

    private fun initData() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvVideoList.layoutManager = layoutManager
        // Layout and spacing are set once here; searchVideoComplete only swaps adapters.
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.spacing)
        rvVideoList.addItemDecoration(SpacesItemDecoration(spacingInPixels))
    }

    companion object {
        /**
         * typeVehicleNo 车牌
         * typeVehicleId 车辆id
         * typeChannelList 通道列表
         */

        private const val typeVehicleNo = "VehicleNo"
        private const val typeVehicleId = "VehicleId"
        private const val typeChannelList = "ChannelList"

        /**
         * Request code that onActivityResult matches to recognise the filter result.
         */
        private const val searchCode = 1

        fun launch(context: Context, vehicleNo: String, vehicleId: Long, channelList: List<Channel>?) {
            val intent = Intent(context, HistoryVideoActivity::class.java)
            intent.putExtra(typeVehicleNo, vehicleNo)
            intent.putExtra(typeVehicleId, vehicleId)
            // A null channel list is put as a null extra, which initParam reads back as a null
            // list.
            intent.putExtra(typeChannelList, channelList?.toTypedArray() as Serializable?)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Statistics are reported as a pair on every resume and pause.
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }
}
