/*
 * Carries a vehicle's live status, last known location and its video channels.
 */
package com.weltarix.operation.bean

data class LiveInfo(
    val alarmTypeLevel: String?,
    val channelList: List<Channel>,
    val location: String?,
    val locationDatetime: String?,
    val vehicleId: Long,
    val vehicleNo: String?,
    val vehicleStatus: Int
)
