/*
 * Shows one vehicle's details as a list. launch starts the screen with a vehicle id in the intent,
 * onCreate reads it back and asks the presenter for the details, and the presenter answers through
 * getCarDetailsSuccess or getCarDetailsFailed. The adapter starts empty and only the success
 * callback fills it. The global connectivity flag decides at creation whether to request at once
 * or show the network error layout with a retry button, and decides again on failure which toast
 * to show.
 */
package com.weltarix.operation.organization

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.mobstat.StatService
import com.weltarix.operation.R
import com.weltarix.operation.adapter.CarDetailAdapter
import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.bean.CarDetailData
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.organization.contract.CarDetailsContract
import com.weltarix.operation.organization.impl.CarDetailsPresenterImpl
import com.weltarix.operation.util.showToast

/**
 * 车辆详情页面
 */
class CarDetailsActivity : BaseViewActivity<CarDetailsContract.CarDetailsPresenter>(),
        CarDetailsContract.CarDetailsView {
    private var carDetailAdapter: CarDetailAdapter? = null

    companion object {
        //车辆Id
        private const val typeVehicleId = "VehicleId"

        /**
         * The extra key is shared with onCreate, so both sides must use typeVehicleId for the id
         * to arrive.
         */
        fun launch(context: Context, vehicleId: Long) {
            context.startActivity(Intent(context, CarDetailsActivity::class.java).apply {
                this.putExtra(typeVehicleId, vehicleId)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_details)

        // Without the extra the id falls back to -1, and that value is still passed on to the
        // presenter.
        val vehicleId = intent.getLongExtra(typeVehicleId, -1)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.car_detail)
        findViewById<RelativeLayout>(R.id.rlBack).setOnClickListener {
            finish()
        }
        // The list starts empty so the RecyclerView can be attached before any data arrives.
        val carDetailsList = emptyList<CarDetailData>()
        carDetailAdapter = CarDetailAdapter(carDetailsList)
        val rlvCarDetail = findViewById<RecyclerView>(R.id.rlvCarDetail)
        rlvCarDetail.layoutManager = LinearLayoutManager(rlvCarDetail.context)
        rlvCarDetail.adapter = carDetailAdapter
        if (Constants.NET_CONNECTIVITY) {   //有网络的情况请求车辆详情信息
            presenter?.getCarDetails(vehicleId)
        } else {  //无网络的情况显示网络错误布局
            findViewById<LinearLayout>(R.id.llNetworkError).visibility = View.VISIBLE
            // The retry listener is wired only in the offline branch, and it requests the same
            // vehicle id again.
            findViewById<TextView>(R.id.tvRefresh).setOnClickListener {
                presenter?.getCarDetails(vehicleId)
            }
        }
    }

    override fun createPresenter(): CarDetailsContract.CarDetailsPresenter {
        return CarDetailsPresenterImpl()

    }

    /**
     * 获取车辆详情信息成功
     */
    override fun getCarDetailsSuccess(list: List<CarDetailData>?) {
        // Replaces the adapter data and hides the error layout, so a successful retry clears the
        // offline view.
        carDetailAdapter?.setNewData(list)
        findViewById<LinearLayout>(R.id.llNetworkError).visibility = View.GONE
    }

    /**
     * 获取车辆详情信息失败
     */
    override fun getCarDetailsFailed(msg: String) {
        // The flag is read again here: a request that fails while connected shows the server
        // message, otherwise a network hint.
        if (Constants.NET_CONNECTIVITY) {
            showToast(this, getString(R.string.request_error) + msg)
        } else {
            showToast(this, getString(R.string.please_check_network))
        }
    }

    override fun onResume() {
        super.onResume()
        StatService.onResume(this)  //百度统计
    }

    override fun onPause() {
        super.onPause()
        StatService.onPause(this)  //百度统计
    }
}
