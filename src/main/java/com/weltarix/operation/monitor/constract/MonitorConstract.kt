/*
 * Pairs the monitoring presenter with its view: the presenter loads cars around a latitude,
 * longitude and radius and looks up one vehicle's location or detail, and the view receives a car
 * list, single CarLocInfo values or a failure message.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.bean.CarLocInfo

interface MonitorConstract {

    interface MonitorView : BaseView<MonitorPresenter> {

        fun loadSuccess(cars:List<CarInfo>)
        fun loadFailed(msg: String)
        fun showCar(car : CarLocInfo)
        fun showCarDetail(car: CarLocInfo)


    }

    interface MonitorPresenter : BasePresenter {

        fun loadCars(latitude:Double, longitude:Double, radius:Int)

        fun searchCarLocation(vehicleId: Long,vehicleNo: String)

        fun loadCarDetail(vehicleId: Long)
    }
}
