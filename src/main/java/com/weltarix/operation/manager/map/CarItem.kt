/*
 * Wraps one CarInfo as a clustering map item: its label is the vehicle number, its icon depends on
 * the vehicle status, and its position comes from the car's BD09LL coordinates passed through a
 * coordinate converter on each request.
 */
package com.weltarix.operation.manager.map

import com.baidu.mapapi.clusterutil.clustering.ClusterItem
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.weltarix.operation.R
import com.weltarix.operation.bean.CarInfo

class CarItem(val carInfo: CarInfo) : ClusterItem {
    private val mPosition: LatLng = LatLng(carInfo.bdLatitude, carInfo.bdLongitude)
    private val converter: CoordinateConverter = CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL)

    override fun getDescribeText() = carInfo.vehicleNo ?: ""

    override fun getBitmapDescriptor(): BitmapDescriptor = BitmapDescriptorFactory.fromResource(when (carInfo.vehicleStatus) {
        1 -> { // online
            R.mipmap.car_online
        }
        else -> { //offline
            R.mipmap.car_offline
        }
    })

    /**
     * The converter holds the input point between calls, so coord must be set before convert; each
     * call converts the same stored position again.
     */
    override fun getPosition(): LatLng {
        converter.coord(mPosition)
        return converter.convert()
    }

}
