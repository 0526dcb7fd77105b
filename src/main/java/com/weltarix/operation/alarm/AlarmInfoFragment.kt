/*
 * Shows one alarm's details as a list of rows and its position on a map, fed through
 * activityChangeInfo. The details may arrive before or after the view exists: activityChangeInfo
 * always updates alarmDetailList and alarmDetailsRes, while the adapter and MapManager are only
 * created in onViewCreated, which then reads what was stored. The map follows the fragment's
 * lifecycle through forwarded resume, pause, save and destroy calls.
 */
package com.weltarix.operation.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.AlarmInfoAdapter
import com.weltarix.operation.alarm.constract.AlarmDetailsInterface
import com.weltarix.operation.base.BaseFragment
import com.weltarix.operation.bean.AlarmDetailsData
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.manager.map.MapManager
import java.util.ArrayList

class AlarmInfoFragment: BaseFragment(), AlarmDetailsInterface {

    private var alarmInfoAdapter: AlarmInfoAdapter? = null
    /**
     * One list instance for the fragment's life; it is the list handed to the adapter, so updates
     * refill it rather than reassign it.
     */
    private val alarmDetailList = ArrayList<AlarmDetailsData>()
    private var mapManager: MapManager? = null

    /**
     * Latest details received, kept so onViewCreated can draw the position when they came before
     * the map existed.
     */
    private var alarmDetailsRes: AlarmDetailsRes? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_alarm_info, container, false)
        Log.d(tag, "onCreateView")
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alarmInfoAdapter = AlarmInfoAdapter(alarmDetailList)

        alarmInfoAdapter?.setOnItemChildClickListener { _, _, _ ->
        }

        requireView().findViewById<RecyclerView>(R.id.rvAlarmInfo).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = alarmInfoAdapter
        }

        mapManager = MapManager().apply {
            initMap(context, requireView().findViewById<MapView>(R.id.mapView))
        }
        // Covers details that arrived while mapManager was still null, when activityChangeInfo
        // could not draw.
        alarmDetailsRes?.let {
            mapManager?.drawCar(it.latitude, it.longitude)
        }
    }

    override fun activityChangeInfo(alarmDetailsRes: AlarmDetailsRes) {
        this.alarmDetailsRes = alarmDetailsRes

        // Clearing first makes each call replace the rows; without it, rows from earlier alarms
        // would pile up.
        alarmDetailList.clear()

        alarmDetailList.addAll(alarmDetailsRes.alarmInfoArray())
        // Null before onViewCreated; the rows are picked up when the adapter is built over this
        // list.
        alarmInfoAdapter?.notifyDataSetChanged()

        mapManager?.run {
            drawCar(alarmDetailsRes.latitude, alarmDetailsRes.longitude)
        }
    }

    override fun onResume() {
        super.onResume()
        mapManager?.resume()
    }

    override fun onPause() {
        super.onPause()
        mapManager?.pause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapManager?.saveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        mapManager?.destroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hidden ends the page and shown starts it, under the same name so the two calls pair up.
        if (hidden){
            StatService.onPageEnd(context, "AlarmInfoFragment")
        }else{
            StatService.onPageStart(context, "AlarmInfoFragment")
        }
    }
}
