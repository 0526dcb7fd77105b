/*
 * Multimedia record whose format and type are required, while other fields default to null.
 */
package com.weltarix.operation.bean

data class AccessoryOutVO(
    val alarmNo: String? = null,
    val multimediaDatetime: String? = null,
    val multimediaFormat: Int,
    val multimediaIdentify: String? = null,
    val multimediaType: Int,
    val url: String? = null
)
