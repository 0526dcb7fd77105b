/*
 * Request body with a version code and a platform that defaults to "Android".
 */
package com.weltarix.operation.bean

data class AppVersionParams(
    var platform: String = "Android",
    var versionCode: Int,
)
