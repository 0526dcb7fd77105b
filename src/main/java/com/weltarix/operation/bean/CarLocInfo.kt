package com.weltarix.operation.bean

/**
 * 车辆定位信息
 */
data class CarLocInfo(val alarmTypeLevel:String?,  //报警类型 报警等级
                      val bdLatitude:Double,  //实时纬度
                      val bdLongitude:Double,  //实时经度
                      val currDayMileage:String?,   //当日里程
                      val channelList:List<Channel>?,  //设备通道列表
                      val location:String?, //地址
                      val locationDatetime:String?, //定位时间
                      val orgName:String?, //公司名称
                      val speed:String?, //速度km/h
                      val vehicleId:Long,  //车辆ID
                      val vehicleNo:String?,  //车牌号
                      val vehicleStatus:Int //车辆状态
                      )
