package com.weltarix.operation.bean

/**
 * 车辆
 */
data class VehicleInfo(
    //车牌号
    val vehicleNo: String,
    val vehicleStatus: Int = 0,
    //是否存在经纬度
    var existLocation: Boolean?,
    val vehicleId: Long?,
    //组织ID
    val orgId: Long?
)
