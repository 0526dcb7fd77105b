/*
 * Describes one stored video recording for a vehicle channel, with start and end times kept as
 * strings.
 */
package com.weltarix.operation.bean

data class HistoryVideoInfo(
    val channelId: Long,
    val codeStreamType: Int,
    val codeStreamTypeValue: String?,
    val endTime: String?,
    val fileSize: Int,
    val startTime: String?,
    val storageType: Int,
    val storageTypeValue: String?,
    val vehicleNo: String?,
    var vehicleId: Long
)
