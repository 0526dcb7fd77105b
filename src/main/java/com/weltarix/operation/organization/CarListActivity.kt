/*
 * Lists vehicles that the caller passes in as a JSON string instead of fetching them. onCreate
 * decodes the "CarList" extra into carList and hands that same list to the adapter, and a tap on a
 * row opens the monitor screen for that vehicle. onCreate makes no presenter call.
 */
package com.weltarix.operation.organization

import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltarix.operation.R
import com.weltarix.operation.adapter.CarListAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.VehicleInfo
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.organization.contract.CarListContract
import com.weltarix.operation.organization.impl.CarListPresenterImpl
import com.weltarix.operation.util.showToast

/**
 * 描述：根据经纬度查询车辆列表
 */
class CarListActivity : BaseViewActivity<CarListContract.CarListPresenter>(), CarListContract.CarListView {

    private var carListAdapter: CarListAdapter? = null
    /**
     * Starts as an empty list, so a missing or empty extra leaves an empty list rather than null.
     */
    private var carList = arrayListOf<VehicleInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_list)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.car_list)
        val carJson = intent.getStringExtra("CarList")
        if (!carJson.isNullOrEmpty()) {
            // The TypeToken keeps the generic element type, so Gson builds VehicleInfo objects
            // instead of maps.
            val token = object : TypeToken<ArrayList<VehicleInfo>>() {}.type
            carList = Gson().fromJson(carJson, token)
        }
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            finish()
        }
        // The adapter and the click handler share carList, so position indexes the same rows that
        // are shown.
        carListAdapter = CarListAdapter(carList)
        carListAdapter?.setOnItemClickListener { _, view, position ->
            if (carList[position].existLocation == true) {
                // A missing vehicleId is sent as -1L, and vehicleNo is passed as it is.
                MonitorActivity.launch(view.context, carList[position].vehicleId
                        ?: -1L, carList[position].vehicleNo)
            } else {
                showToast(this, getString(R.string.not_connected))
            }
        }
        val rvCar = findViewById<RecyclerView>(R.id.rvCar)
        rvCar.layoutManager = LinearLayoutManager(rvCar.context)
        rvCar.adapter = carListAdapter
    }

    override fun createPresenter(): CarListContract.CarListPresenter {
        return CarListPresenterImpl()
    }

    override fun getCarListDataSuccess() {
    }

    override fun getCarListDataFailed(msg: String) {
    }

    override fun onResume() {
        super.onResume()
        // Statistics calls are made in pairs, here and in onPause.
        StatService.onResume(this)  //百度统计
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)  //百度统计
    }
}
