/*
 * Parses the body once into a JsonObject, reads code from that tree, and throws or maps the same
 * tree onto the requested Response type. The body is not read twice.
 */
package com.weltarix.operation.network.convert

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weltarix.operation.bean.Response
import com.weltarix.operation.network.ResponseException

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter

/**
 * 描述：把响应解析成Response<T>，code不是成功码时抛出ResponseException(message, code)
 */
class MResponseBodyConverter<T>(private val gson: Gson, private val type: Type) : Converter<ResponseBody, T> {

    override fun convert(value: ResponseBody): T {
        // use closes the body after parsing, so every later step works on the in-memory
        // JsonObject.
        val json = value.use { gson.fromJson(it.charStream(), JsonObject::class.java) }
        val code = json.get("code").asInt
        if (code != MConvertFactory.SUCCESS_CODE) {
            val message = json.get("message")
            // A missing or JSON-null message becomes an empty string; for example {"code":401}
            // throws with message "" and code 401.
            throw ResponseException(if (message == null || message.isJsonNull) "" else message.asString, code)
        }
        // Gson cannot build Unit, so a Response<Unit> ignores data and carries Unit instead.
        val dataType = (type as? ParameterizedType)?.actualTypeArguments?.get(0)
        // Only a direct Unit argument matches here; a non-parameterized type gives null and takes
        // the normal path below.
        if (dataType == Unit::class.java) {
            json.remove("data")
            val response: Response<Any?> = gson.fromJson(json, type)
            response.data = Unit
            @Suppress("UNCHECKED_CAST")
            return response as T
        }
        return gson.fromJson(json, type)
    }
}
