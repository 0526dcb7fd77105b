/*
 * Ties the car list presenter contract to DefaultPresenterImpl, with CarListView as its view type.
 */
package com.weltarix.operation.organization.impl

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.organization.contract.CarListContract

class CarListPresenterImpl : DefaultPresenterImpl<CarListContract.CarListView>(), CarListContract.CarListPresenter {
    override fun getCarListData(orgId: String, current: Int, size: Int) {

    }

}
