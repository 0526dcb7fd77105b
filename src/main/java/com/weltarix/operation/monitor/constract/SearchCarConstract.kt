/*
 * Pairs a paged vehicle search, taking current, size and vehicleNo text, with a view that receives
 * a SearchCarRes or a failure message.
 */
package com.weltarix.operation.monitor.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.SearchCarRes

interface SearchCarConstract: BasePresenter {

    interface SearchCarView : BaseView<SearchCarPresenter> {

        fun searchCarSuccess(cars : SearchCarRes)
        fun searchCarFailed(msg: String)

    }

    interface SearchCarPresenter : BasePresenter {
        fun searchCar(current: Int, size:Int, vehicleNo :String)
    }
}
