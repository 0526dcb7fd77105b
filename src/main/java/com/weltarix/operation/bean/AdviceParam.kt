/*
 * Wraps one mutable, nullable content string that defaults to null.
 */
package com.weltarix.operation.bean

data class AdviceParam(
    var content: String? = null
)
