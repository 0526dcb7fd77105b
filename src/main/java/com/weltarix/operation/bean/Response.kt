/*
 * Generic envelope: status code, message, total count and nullable typed data.
 */
package com.weltarix.operation.bean

data class Response<T>(var code: Int, var data: T?, var message: String, var total: Long)
