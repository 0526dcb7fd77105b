/*
 * Shows a vehicle's recorded track on a Baidu map and plays it back with pause, speed and recentre
 * controls. On creation it reads the vehicle id and number from the intent, builds the map and its
 * track player, and then opens the filter screen for a result. The result carries the track as
 * JSON, which Gson parses into a list that is handed to the player. Player callbacks update the
 * progress bar, the current point and a completion flag, and the play button reads that flag to
 * restart from the first point. Lifecycle events are passed on to the map manager and StatService.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.baidu.mapapi.model.LatLng
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltarix.operation.R
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.TrackInfo
import com.weltarix.operation.manager.map.MapManager
import com.weltarix.operation.manager.map.TrackPlayer
import com.weltarix.operation.monitor.constract.TrackContract
import com.weltarix.operation.monitor.impl.TrackPresenterImpl
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.activity_track.*

class TrackActivity :
    BaseViewActivity<TrackContract.TrackPresenter>(),
    TrackContract.TrackView {
    private val tag = "TrackActivity"
    private var vehicleNo: String? = null
    private var mapManager: MapManager? = null
    private var trackPlayer: TrackPlayer? = null
    // Last position reported by the player, or its start point after a load; the location button
    // and onComplete both recentre on it.
    private var trackPoint: LatLng? = null
    // Stays -1 when the intent has no id extra, because that is the default given to getLongExtra.
    private var vehicleId = -1L
    // First entry of the most recently loaded list, used to recentre the map when a finished track
    // is replayed.
    private var startPoint: TrackInfo? = null
    // Set by onComplete and cleared on the next play press, so only that press jumps back to
    // startPoint.
    private var playComplete = false
    // Becomes true after the first successful filter result, so a later cancelled filter leaves
    // the screen open instead of closing it.
    private var searched = false

    companion object {
        private val typeVehicleId = "VehicleId"
        private val typeVehicleNo = "VehicleNo"

        /**
         * Stores both extras under the same keys that initParam reads back.
         */
        fun launch(context: Context, vehicleId: Long, vehicleNo: String) {
            val intent = Intent(context, TrackActivity::class.java).apply {
                putExtra(typeVehicleId, vehicleId)
                putExtra(typeVehicleNo, vehicleNo)
            }
            context.startActivity(intent)
        }
    }

    // Only results for searchCode are handled; an OK result with an empty or missing "TrackList"
    // still counts as searched but leaves the current track unchanged.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == searchCode) {
            if (resultCode == Activity.RESULT_OK) {
                searched = true
                var trackListS = data?.getStringExtra("TrackList")
                if (trackListS != null && trackListS.isNotEmpty()) {
                    var trackList: List<TrackInfo> =
                        Gson().fromJson(trackListS, object : TypeToken<List<TrackInfo>>() {}.type)
                    trackLoadSuccess(trackList)
                }
            } else {
                // Leave when the filter is cancelled before any search was made
                if (!searched) {
                    finish()
                }
            }
        }
    }

    // initParam has to run before startFilter because the filter needs vehicleNo, and the player
    // is built before the filter opens so that a returned track can be loaded.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        initParam()
        initView()
        initMapManager()
        setListener()
        startFilter()
    }

    // With no vehicle number the filter never opens, so the map stays empty and there is nothing
    // to play.
    private fun startFilter() {
        if (vehicleNo != null) {
            FilterActivity.launchTrackFilter(this, vehicleId, vehicleNo!!, searchCode)
        }
    }

    private fun initParam() {
        vehicleId = intent.getLongExtra(typeVehicleId, -1)
        vehicleNo = intent.getStringExtra(typeVehicleNo)
    }

    private fun initView() {
        tvTitle.setText(R.string.track)
        // Index 2 is chosen to match the setSpeed(2) default in initMapManager.
        spTrackSpeed.setSelection(speedHigh)
        tvRightTitle.setText(getString(R.string.filter))
        tvRightTitle.isClickable = true
        // Playback and speed controls stay disabled until a non-empty track has been loaded.
        btnTrackPause.isEnabled = false
        spTrackSpeed.isEnabled = false
    }

    private fun setListener() {
        rlBack.setOnClickListener(clickListener)
        btnLocation.setOnClickListener(clickListener)
        btnTrackPause.setOnClickListener(clickListener)
        tvRightTitle.setOnClickListener(clickListener)
        spTrackSpeed.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                Log.d(tag, resources.getStringArray(R.array.track_speed)[position])
                // Spinner positions 0, 1 and 2 map straight to player speed levels 0, 1 and 2; any
                // other position is ignored.
                if (position == speedLow) {
                    trackPlayer?.setSpeed(0)
                } else if (position == speedMid) {
                    trackPlayer?.setSpeed(1)
                } else if (position == speedHigh) {
                    trackPlayer?.setSpeed(2)
                }
            }

        })
    }

    private fun initMapManager() {
        mapManager = MapManager()
        mapManager?.initMap(this, bdMapView)
        mapManager?.disableSomeGestures()
        trackPlayer = mapManager?.trackPlayer
        trackPlayer?.setSpeed(2)
        trackPlayer?.setListener(object : TrackPlayer.TrackListener {
            override fun onPositionChange(point: LatLng?) {
                trackPoint = point
            }

            // Recentres the map on the point the player passes in with nearBound, which keeps the
            // moving marker in view.
            override fun nearBound(point: LatLng?) {
                Log.d(tag, "nearBound")
                if (point != null) {
                    mapManager?.moveToTrackPoint(
                        point.latitude,
                        point.longitude,
                        false
                    )
                }
            }

            // Recentres on the last reported point, shows the play icon and records completion so
            // the next press restarts from the beginning.
            override fun onComplete() {
                if (trackPoint != null) {
                    mapManager?.moveToTrackPoint(
                        trackPoint?.latitude!!,
                        trackPoint?.longitude!!,
                        false
                    )
                }
                btnTrackPause.setImageResource(R.mipmap.play)
                playComplete = true
            }

            override fun onProgress(percent: Double) {
                // The player reports a fraction, so a value of 0.375 sets the bar to 37.
                pbTrackProgress.progress = (percent * 100).toInt()
            }

        })
    }

    override fun createPresenter(): TrackContract.TrackPresenter {
        return TrackPresenterImpl()
    }

    // On an empty list it shows a toast and disables the controls without clearing the player. On
    // a non-empty list it clears the player, stores the first point, centres the map on it,
    // prepares the player and takes that start point as trackPoint.
    private fun trackLoadSuccess(trackInfoList: List<TrackInfo>) {
        Log.d(tag, trackInfoList.toString())
        if (trackInfoList.isEmpty()) {
            showToast(this, getString(R.string.no_track_found))
            btnTrackPause.isEnabled = false
            spTrackSpeed.isEnabled = false
        } else {
            btnTrackPause.isEnabled = true
            spTrackSpeed.isEnabled = true
            trackPlayer?.clear()
            startPoint = trackInfoList[0]
            mapManager?.moveToTrackPoint(
                trackInfoList[0].bdLatitude,
                trackInfoList[0].bdLongitude
            )
            trackPlayer?.prepare(trackInfoList)
            trackPoint = trackPlayer?.startTrackPoint()
        }
    }

    // These indices follow the order of the track_speed string array shown in the spinner.
    val speedLow = 0
    val speedMid = 1
    val speedHigh = 2
    // Request code shared by startFilter and the filter button, and matched in onActivityResult.
    private val searchCode = 1
    private val clickListener = View.OnClickListener {
        when (it.id) {
            rlBack.id -> finish()
            btnLocation.id -> {
                if (trackPoint != null && mapManager != null) {
                    mapManager?.moveToTrackPoint(
                        trackPoint?.latitude!!,
                        trackPoint?.longitude!!,
                        false
                    )
                }
            }
            btnTrackPause.id -> {
                // Pauses a running track. Otherwise it plays, which covers a paused track, a track
                // not yet started and a finished track; a finished track is first recentred on
                // startPoint.
                if (trackPlayer != null && trackPlayer?.isPlaying()!!) {
                    trackPlayer?.pause()
                    btnTrackPause.setImageResource(R.mipmap.play)
                } else {
                    if (playComplete) {
                        playComplete = false
                        if (startPoint != null) {
                            mapManager?.moveToTrackPoint(
                                startPoint?.bdLatitude!!,
                                startPoint?.bdLongitude!!,
                                true
                            )
                        }
                    }
                    trackPlayer?.play()
                    btnTrackPause.setImageResource(R.mipmap.track_pause)
                }
            }
            // Reopens the filter, and a new result replaces the loaded track through
            // onActivityResult.
            tvRightTitle.id -> {
                if (vehicleNo != null) {
                    FilterActivity.launchTrackFilter(this, vehicleId, vehicleNo!!, searchCode)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(tag, "onResume")
        // The map manager follows the activity lifecycle here and in onPause, onSaveInstanceState
        // and onDestroy.
        mapManager?.resume()
        StatService.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        Log.d(tag, "onPause")
        mapManager?.pause()
        StatService.onPause(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(tag, "onSaveInstanceState")
        mapManager?.saveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapManager?.destroy()
    }
}
