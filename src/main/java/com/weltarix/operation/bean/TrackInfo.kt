package com.weltarix.operation.bean

/**
 * 车辆轨迹点
 */
data class TrackInfo(
    //纬度
    val bdLatitude: Double,
    //经度
    val bdLongitude: Double
)
