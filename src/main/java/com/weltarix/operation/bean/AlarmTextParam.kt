/*
 * Pairs a numeric alarm id with a message text string.
 */
package com.weltarix.operation.bean

data class AlarmTextParam(
    val alarmId: Long,
    val messageContext: String
)
