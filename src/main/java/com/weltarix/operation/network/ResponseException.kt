/*
 * An IOException that carries a message and a numeric code, both readable as properties.
 */
package com.weltarix.operation.network

import java.io.IOException

class ResponseException(val msg: String, val code: Int) : IOException(msg)
