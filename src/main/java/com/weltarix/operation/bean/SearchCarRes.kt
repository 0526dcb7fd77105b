/*
 * One page of car search results; data may be null.
 */
package com.weltarix.operation.bean

data class SearchCarRes(
    var current: Int = 0,
    var data: ArrayList<CarInfo>? = null,
    var pages: Int = 0,
    var size: Int = 0,
    var total: Int = 0
)
