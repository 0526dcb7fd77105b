/*
 * Pairs a presenter that loads live video addresses and details for one vehicle id with a view
 * that receives a VideoLiveBean list, a CarLocInfo or a failure message.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.bean.VideoLiveBean

interface MonitorVideoContract {


    interface MonitorVideoView : BaseView<MonitorVideoPresenter> {

        fun loadLiveUrlComplete(videoList:List<VideoLiveBean>)
        fun showCarDetail(car: CarLocInfo)
        fun requestFailed(msg:String)
    }

    interface MonitorVideoPresenter : BasePresenter {

        fun loadLiveVideoUrl(vehicleId: Long)

        fun loadCarDetail(vehicleId: Long)
    }
}
