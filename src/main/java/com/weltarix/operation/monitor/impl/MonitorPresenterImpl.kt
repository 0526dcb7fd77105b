/*
 * Presenter for the vehicle map: it loads vehicles around a coordinate and fetches one vehicle's
 * location record, either for a detail view or to place it on the map. Only the area query keeps
 * its Disposable, so a new loadCars call cancels a still-running earlier one. That keeps a stale
 * result from reaching the view. Both lookups by vehicle id use the same request and report a
 * missing record with a message built from string resources.
 */
package com.weltarix.operation.monitor.impl

import com.weltarix.operation.R
import com.weltarix.operation.application.OperationApplication
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.bean.Response
import com.weltarix.operation.monitor.constract.MonitorConstract
import com.weltarix.operation.network.RetrofitService
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList

class MonitorPresenterImpl : DefaultPresenterImpl<MonitorConstract.MonitorView>(), MonitorConstract.MonitorPresenter {

    /**
     * Holds the latest loadCars subscription and is replaced on every call.
     */
    private var disponse: Disposable? = null

    override fun loadCars(latitude: Double, longitude: Double, radius: Int) {
        //清除上次请求
        if (disponse != null && disponse!!.isDisposed.not()) {
            disponse?.dispose()
        }

        disponse = RetrofitService.loadCarsByLatLng(latitude, longitude, radius)
                .subscribe(Consumer<Response<List<CarInfo>>> { t ->
                    if (t.data != null) {
                        view?.loadSuccess(t.data?: ArrayList())
                    }
                }, Consumer<Throwable>{t ->
                    t.message?.let {
                        view?.loadFailed(it)
                    }
                })
    }

    override fun loadCarDetail(vehicleId: Long) {
        RetrofitService.loadCarLocInfo(vehicleId)
            .subscribe(Consumer<Response<CarLocInfo>> { t ->
                if (t.data == null) {
                    val app = OperationApplication.instance
                    // Example: for vehicle 42 the message is the not_found_car text, then 42, then
                    // the detail_info text. If the application instance is null, each text prints
                    // as null.
                    view?.loadFailed("${app?.getString(R.string.not_found_car)}$vehicleId${app?.getString(R.string.detail_info)}")
                } else {
                    t.data?.let {
                        view?.showCarDetail(it)
                    }
                }
            }, Consumer<Throwable>{t ->
                t.message?.let {
                    view?.loadFailed(it)
                }
            })
    }

    override fun searchCarLocation(vehicleId: Long, vehicleNo: String) {
        RetrofitService.loadCarLocInfo(vehicleId)
            .subscribe(Consumer<Response<CarLocInfo>> { t ->
                if (t.data == null) {

                    val app = OperationApplication.instance
                    // Same as loadCarDetail, except it uses the plate number and the loc_info
                    // text, and a found record goes to showCar.
                    view?.loadFailed("${app?.getString(R.string.not_found_car)}$vehicleNo${app?.getString(R.string.loc_info)}")
                } else {
                    t.data?.let {
                        view?.showCar(it)
                    }
                }
            }, Consumer<Throwable>{t ->
                t.message?.let {
                    view?.loadFailed(it)
                }
            })
    }
}
