/*
 * Response wrapper: an integer success flag, an AppVersionData payload and message text.
 */
package com.weltarix.operation.bean

data class AppVersionResult(
    val success: Int,
    val data: AppVersionData,
    val message: String
)
