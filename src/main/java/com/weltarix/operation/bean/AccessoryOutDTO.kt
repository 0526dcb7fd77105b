/*
 * Holds nullable alarm number, multimedia time, type and URL values.
 */
package com.weltarix.operation.bean

data class AccessoryOutDTO(
    val alarmNo: String?,
    val multimediaDatetime: String?,
    val multimediaType: Int?,
    val url: String?
)
