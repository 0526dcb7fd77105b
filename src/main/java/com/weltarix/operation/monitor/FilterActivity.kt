/*
 * Lets the user pick a time range for one vehicle and fetch either its track or its history
 * videos, returning the result to the activity that launched it. The launch helpers put the
 * vehicle and filter type into intent extras. onCreate reads those extras and builds a Filter that
 * supplies the list items and the query parameters. On commit, the time range is checked and the
 * presenter is called. The presenter answers through searchVideoComplete, trackLoadSuccess or
 * searchFailed. The two success callbacks write JSON into the intent, set RESULT_OK and finish.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.adapter.FilterAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.Channel
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.TrackInfo
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.manager.LoadingViewManager
import com.weltarix.operation.monitor.constract.FilterContract
import com.weltarix.operation.monitor.filter.Filter
import com.weltarix.operation.monitor.filter.TrackFilter
import com.weltarix.operation.monitor.filter.VideoFilter
import com.weltarix.operation.monitor.impl.FilterPresenterImpl
import com.weltarix.operation.util.showToast

import kotlinx.android.synthetic.main.activity_filter.*

import java.io.Serializable

class FilterActivity : BaseViewActivity<FilterContract.FilterPresenter>(), FilterContract.FilterView,
    View.OnClickListener {

    private val tag = "FilterActivity"

    // filter type: [TRACK_TYPE] or [VIDEO_TYPE]
    private var filterType: Int = TRACK_TYPE

    // current vehicle id;
    // read from the intent extra [TYPE_VEHICLE_ID]
    private var vehicleId: Long = -1

    // current vehicle no:
    // read from the intent extra [TYPE_VEHICLE_NO]
    private var vehicleNo: String? = null

    // current filter
    // this filter is initialized in [initContent]
    private var filter: Filter? = null

    // channel list
    // filled from the intent extra [TYPE_CHANNEL_LIST] when filtering videos
    private var channelList: List<Channel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        // initParam must run before initContent, because createFilter reads filterType and
        // channelList and createFilterList needs vehicleNo.
        initParam()
        initView()
        setListener()
        initContent()
    }

    private fun initView() {
        tvTitle.setText(R.string.filter)
        ivBack.setImageResource(R.mipmap.cancel)

        rvFilterList.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
    }

    private fun setListener() {
        rlBack.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnCommit.setOnClickListener(this)
    }

    private fun initParam() {
        filterType = intent.getIntExtra(TYPE_FILTER, TRACK_TYPE)
        vehicleId = intent.getLongExtra(TYPE_VEHICLE_ID, -1)
        vehicleNo = intent.getStringExtra(TYPE_VEHICLE_NO)

        // channel list (nullable)
        try {
            // For track launches this extra is absent, so getSerializableExtra returns null and
            // the cast to a non-null Array throws. The catch swallows that, leaving channelList
            // null.
            val lst = intent.getSerializableExtra(TYPE_CHANNEL_LIST) as Array<Channel>
            channelList = lst.toList()
            Log.d(tag, "channel list ${channelList?.size}")
        } catch (e: Exception) {
        }
    }

    /**
     * Unknown type values fall back to a track filter. For example, filterType 2 gives
     * VideoFilter(channelList), where the list may be null.
     */
    private fun createFilter(): Filter {
        return when (filterType) {
            TRACK_TYPE -> TrackFilter()
            VIDEO_TYPE -> VideoFilter(channelList)
            else -> TrackFilter()
        }
    }

    private fun initContent() {
        filter = createFilter()

        // prepare recycler view data
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        rvFilterList.layoutManager = layoutManager

        filter?.let {
            // set filter item list in content view
            val mData = it.createFilterList(this, vehicleNo!!)
            val mAdapter = FilterAdapter(mData)
            // Item child clicks are forwarded to the filter captured as it, so the filter, not the
            // activity, reacts to taps inside list rows.
            mAdapter.setOnItemChildClickListener { adapter, view, position ->
                it.onItemClickListener(adapter, view, position)
            }
            // attach adapter to recycler view
            rvFilterList.adapter = mAdapter
        }

    }

    companion object {

        private const val TRACK_TYPE = 1

        private const val VIDEO_TYPE = 2

        private const val TYPE_FILTER = "FilterType"

        private const val TYPE_VEHICLE_ID = "VehicleId"

        private const val TYPE_VEHICLE_NO = "VehicleNo"

        private const val TYPE_CHANNEL_LIST = "ChannelList"

        /**
         * The caller receives the outcome in onActivityResult under requestCode, with the JSON
         * string in the "TrackList" extra.
         */
        fun launchTrackFilter(activity: Activity, vehicleId: Long, vehicleNo: String, requestCode: Int) {
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra(TYPE_VEHICLE_ID, vehicleId)
            intent.putExtra(TYPE_VEHICLE_NO, vehicleNo)
            intent.putExtra(TYPE_FILTER, TRACK_TYPE)
            activity.startActivityForResult(intent, requestCode)
        }

        fun launchVideoFilter(activity: Activity, vehicleId: Long, vehicleNo: String, requestCode: Int, channelList: List<Channel>?) {
            val intent = Intent(activity, FilterActivity::class.java)
            intent.putExtra(TYPE_VEHICLE_ID, vehicleId)
            intent.putExtra(TYPE_FILTER, VIDEO_TYPE)
            intent.putExtra(TYPE_VEHICLE_NO, vehicleNo)
            // The list is sent as an array so the extra is Serializable. A null list becomes a
            // null extra, which initParam tolerates.
            intent.putExtra(TYPE_CHANNEL_LIST, channelList?.toTypedArray() as Serializable?)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlBack, R.id.btnCancel -> finish()

            R.id.btnCommit -> {
                // The checks run in this order and the first failure shows its toast and stops.
                // Because of the == true and == false comparisons, a null filter passes all three
                // time checks.
                if (!Constants.NET_CONNECTIVITY) {
                    showToast(this, getString(R.string.please_check_network))
                    return
                }
                // check start and end time first
                if (filter?.isEmptyTime() == true) {
                    showToast(this, getString(R.string.empty_time))
                    return
                } else if (filter?.isStartGreaterThenEnd() == true) {
                    showToast(this, getString(R.string.start_greater_then_end))
                    return
                } else if (filter?.isInOneDay() == false) {
                    showToast(this, getString(R.string.only_search_one_day))
                    return
                }

                // Inside apply, this is the Filter, so this@FilterActivity is needed to reach the
                // activity's presenter and vehicleId.
                when (filterType) {
                    VIDEO_TYPE -> {
                        filter?.apply {
                            // search vehicle history video according to start and end time
                            val filterParam = generateFilterParam()

                            filterParam?.let {
                                // The loading dialog opened here is hidden in each of the three
                                // presenter callbacks.
                                LoadingViewManager.loadingDialog(this@FilterActivity)
                                this@FilterActivity.presenter?.searchHistoryVideo(this@FilterActivity.vehicleId, it)
                            }
                        }
                    }

                    TRACK_TYPE -> {
                        filter?.apply {
                            // load vehicle track according to start and end time
                            val filterParam = generateFilterParam()
                            filterParam?.let {
                                // This return leaves onClick itself, because let and apply are
                                // inline, so no dialog is shown and no request is made.
                                if (it.startTime == null || it.endTime == null)
                                    return

                                LoadingViewManager.loadingDialog(this@FilterActivity)
                                this@FilterActivity.presenter?.loadCarTrack(
                                    it.startTime!!,
                                    it.endTime!!,
                                    this@FilterActivity.vehicleId
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // StatService.onResume here and onPause below are called in pairs so page visits are
        // counted per activity.
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)
    }


    /**
     * An empty result keeps the screen open, so the user can change the time range and commit
     * again.
     */
    override fun searchVideoComplete(videos: List<HistoryVideoInfo>) {
        LoadingViewManager.hidden()
        if (videos.isEmpty()) {
            showToast(this, getString(R.string.no_history_video))
            return
        } else {
            // save result and return
            intent.putExtra("VideoList", Gson().toJson(videos))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun trackLoadSuccess(trackList: List<TrackInfo>) {
        LoadingViewManager.hidden()

        // no track info found
        if (trackList.isEmpty()) {
            showToast(this, getString(R.string.no_track_found))
            return
        }

        // too few track points
        if (trackList.size < 5) {
            showToast(this, getString(R.string.track_point_too_less))
            return
        }

        // finish and return track data
        intent.putExtra("TrackList", Gson().toJson(trackList))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The screen stays open after a failure, showing the message given by the presenter.
     */
    override fun searchFailed(msg: String) {
        LoadingViewManager.hidden()
        showToast(this, msg)
    }

    /**
     * This presenter receives the searchHistoryVideo and loadCarTrack calls made in onClick.
     */
    override fun createPresenter(): FilterContract.FilterPresenter {
        return FilterPresenterImpl()
    }
}
