/*
 * Version record holding a numeric code, a name, a type, a description and a url.
 */
package com.weltarix.operation.bean

data class AppVersionData(
    val description: String,
    val type: String,
    val url: String,
    val versionCode: Int,
    val versionName: String
)
