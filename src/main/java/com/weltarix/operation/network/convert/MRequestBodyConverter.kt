/*
 * Serializes a request object with Gson using the declared type, so generic parameters are
 * honoured, and sends the UTF-8 bytes as the body.
 */
package com.weltarix.operation.network.convert

import com.google.gson.Gson

import java.lang.reflect.Type

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Converter

/**
 * 描述：把请求体对象写成UTF-8编码的JSON
 */
class MRequestBodyConverter<T>(private val gson: Gson, private val type: Type) : Converter<T, RequestBody> {

    private val mediaType = MediaType.get("application/json; charset=UTF-8")

    override fun convert(value: T): RequestBody {
        return RequestBody.create(mediaType, gson.toJson(value, type).toByteArray(Charsets.UTF_8))
    }
}
