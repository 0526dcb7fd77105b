package com.weltarix.operation.bean

/**
 * 车辆监控列表
 */
data class CarInfo(var bdLatitude:Double,  //实时纬度
                   var bdLongitude:Double,  //实时经度
                   val vehicleId:Long,  //车辆ID
                   val vehicleNo:String?,  //车牌号
                   val vehicleStatus:Int //在线离线状态

)
