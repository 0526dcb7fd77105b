/*
 * Retrofit converter factory. Request bodies become JSON through MRequestBodyConverter. Return
 * types whose raw type is Response go to MResponseBodyConverter with their full parameterized
 * type, so the data type argument survives. Each converter it hands out shares the single Gson
 * made in create().
 */
package com.weltarix.operation.network.convert

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weltarix.operation.bean.Response

import java.lang.reflect.Type

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 描述：ServerApi的转换工厂，请求体转成UTF-8的JSON，响应解析成[Response]，code不是[SUCCESS_CODE]时抛出
 * ResponseException
 */
class MConvertFactory private constructor(private val gson: Gson) : Converter.Factory() {

    companion object {
        /**
         * 服务端表示成功的code
         */
        const val SUCCESS_CODE = 200

        fun create(): MConvertFactory {
            return MConvertFactory(Gson())
        }
    }

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<out Annotation>,
                                      methodAnnotations: Array<out Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return MRequestBodyConverter<Any>(gson, type)
    }

    /**
     * Only Response<T> return types are handled; Retrofit reports any other type as having no
     * converter.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>,
                                       retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Returning null lets Retrofit ask the next registered factory, for example one for plain
        // strings or bodies.
        if (getRawType(type) != Response::class.java) return null
        // The parameterized type is passed on whole, so Gson can fill the generic data field.
        return MResponseBodyConverter<Any>(gson, TypeToken.get(type).type)
    }
}
