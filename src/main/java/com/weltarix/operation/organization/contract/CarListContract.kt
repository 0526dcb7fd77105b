/*
 * Pairs a car list view and presenter: getCarListData takes an organization id and paging values,
 * and success carries no payload.
 */
package com.weltarix.operation.organization.contract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface CarListContract {
    interface CarListView:BaseView<CarListPresenter>{
        fun getCarListDataSuccess()

        fun getCarListDataFailed(msg: String)
    }

    interface CarListPresenter:BasePresenter{
        fun getCarListData(orgId:String,current:Int,size:Int)
    }
}
