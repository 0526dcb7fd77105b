/*
 * Adds the stored account token as the Authorization header on every outgoing OkHttp request. When
 * no token exists, the request is sent unchanged.
 */
package com.weltarix.operation.network

import android.util.Log

import com.weltarix.operation.manager.AccountManager

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    private val tag = HeaderInterceptor::class.java.simpleName

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        AccountManager.getToken().let {
            // A null token is treated as empty, so no header is added.
            val newToken = it ?: ""
            Log.d(tag, "token present ${newToken.isNotEmpty()}")
            if (newToken.isNotEmpty()) {
                requestBuilder.addHeader("Authorization", newToken)
            }
        }
        return chain.proceed(requestBuilder.build())
    }
}
