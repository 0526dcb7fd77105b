/*
 * OkHttp interceptor that swaps each response body for a JsResponseBody, so reading it reports
 * progress.
 */
package com.weltarix.operation.network.download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 描述：下载拦截器，包装响应体以便读取时回调下载进度
 */
class JsDownloadInterceptor(private val listener: JsDownloadListener?) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val body = response.body()
        // Without a listener or a body, the response passes through unchanged.
        if (listener == null || body == null) return response
        return response.newBuilder()
                .body(JsResponseBody(body, listener))
                .build()
    }
}
