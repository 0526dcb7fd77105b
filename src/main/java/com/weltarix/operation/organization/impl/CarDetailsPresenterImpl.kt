/*
 * Fetches car details for a vehicle id from RetrofitService and passes the parsed list or the
 * error message to the attached view.
 */
package com.weltarix.operation.organization.impl

import android.annotation.SuppressLint

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.organization.contract.CarDetailsContract

class CarDetailsPresenterImpl : DefaultPresenterImpl<CarDetailsContract.CarDetailsView>(), CarDetailsContract.CarDetailsPresenter {

    @SuppressLint("CheckResult")
    override fun getCarDetails(vehicleId: Long) {
        RetrofitService.getCarDetails(vehicleId)
            .subscribe({
                // Null data gives the view a null list, which its contract allows.
                view?.getCarDetailsSuccess(it.data?.parseArray())
            },{
                view?.getCarDetailsFailed(it.message?:"请求错误")
            }
            )
    }

}
