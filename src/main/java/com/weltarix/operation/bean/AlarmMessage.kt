package com.weltarix.operation.bean

/**
 * Only accessoryOutDTO is non-null; latitude and longitude are strings, so parse before use.
 */
data class AlarmMessage(
    val accessoryOutDTO: List<AccessoryOutDTO>,//文件列表
    val alarmDatetime: String?,//告警时间
    val alarmIdentityNo: String?, //告警身份编号
    val alarmNo: String?,//告警编号
    val alarmSource: String?,//告警来源
    val alarmTypeLevel: String?,//告警级别
    val alarmTypeLevelValue: String?,//告警类型
    val latitude: String?,//纬度
    val longitude: String?,//经度
    val orgName: String?,//组织名称
    val vehicleNo: String?//车牌号码
)
