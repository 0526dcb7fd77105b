/*
 * Pairs a car details view and presenter: getCarDetails takes a vehicle id and answers with a
 * possibly null list or a failure message.
 */
package com.weltarix.operation.organization.contract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.CarDetailData

interface CarDetailsContract {

    interface CarDetailsView:BaseView<CarDetailsPresenter>{
        fun getCarDetailsSuccess(list:List<CarDetailData>?)

        fun getCarDetailsFailed(msg:String)
    }

    interface CarDetailsPresenter: BasePresenter{
        fun getCarDetails(vehicleId:Long)
    }
}
