/*
 * Shows an alarm's detail rows in a list, with the same list handling as AlarmInfoFragment but no
 * map. Here activityChangeInfo is a plain public method rather than an AlarmDetailsInterface
 * override, so callers must reach it through this class.
 */
package com.weltarix.operation.alarm

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltarix.operation.R
import com.weltarix.operation.adapter.AlarmInfoAdapter
import com.weltarix.operation.base.BaseFragment
import com.weltarix.operation.bean.AlarmDetailsData
import com.weltarix.operation.bean.AlarmDetailsRes
import java.util.ArrayList

class DriverInfoFragment: BaseFragment() {

    private var alarmInfoAdapter: AlarmInfoAdapter? = null
    /**
     * Created once and refilled in place; rows set before onViewCreated appear when the adapter is
     * built over this list.
     */
    private val alarmDetailList = ArrayList<AlarmDetailsData>()

    private var alarmDetailsRes: AlarmDetailsRes? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_driver_info, container, false)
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
    }

    fun activityChangeInfo(alarmDetailsRes: AlarmDetailsRes) {
        this.alarmDetailsRes = alarmDetailsRes

        // Clear then addAll so each call replaces the rows; the notify is skipped while the
        // adapter is still null.
        alarmDetailList.clear()

        alarmDetailList.addAll(alarmDetailsRes.alarmInfoArray())
        alarmInfoAdapter?.notifyDataSetChanged()
    }

}
