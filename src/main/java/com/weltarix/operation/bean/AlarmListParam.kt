/*
 * Filters for an alarm list query, plus paging: current defaults to 1 and can change, while size
 * defaults to 10 and is read-only.
 */
package com.weltarix.operation.bean

data class AlarmListParam(
    var alarmSource: Int? = null,//告警来源
    var startTime: String? = null,
    var endTime: String? = null,
    var current: Int = 1,
    val size: Int = 10,
    var vehicleNo: String? = null
)
