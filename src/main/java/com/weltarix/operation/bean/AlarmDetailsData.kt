/*
 * Pairs a non-null name with a non-null string value.
 */
package com.weltarix.operation.bean

data class AlarmDetailsData(
    val name: String, val value: String
)
