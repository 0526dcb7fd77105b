/*
 * Holds one page of alarm messages, with the current page, page count, page size and total.
 */
package com.weltarix.operation.bean

data class AlarmListRes(
    val current: Int,
    val data: List<AlarmMessage>,
    val pages: Int,
    val size: Int,
    val total: Int
)
