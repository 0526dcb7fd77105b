/*
 * Wraps an OkHttp response body so that reads through its source report to the listener. The
 * content type and length come straight from the wrapped body.
 */
package com.weltarix.operation.network.download

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio

/**
 * 描述：带下载进度的响应体，第一次读取时回调onStartDownload，之后每次读取回调已读字节数
 */
class JsResponseBody(private val responseBody: ResponseBody,
                     private val listener: JsDownloadListener) : ResponseBody() {

    /**
     * Cached so repeated source() calls share one stream and one running byte count.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun contentLength(): Long = responseBody.contentLength()

    override fun source(): BufferedSource {
        return bufferedSource ?: Okio.buffer(object : ForwardingSource(responseBody.source()) {
            private var started = false
            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                if (!started) {
                    started = true
                    // contentLength() is -1 when the length is unknown, and is passed on as is.
                    listener.onStartDownload(contentLength())
                }
                val bytesRead = super.read(sink, byteCount)
                // -1 marks the end of the stream and gets no progress call. For example, reads of
                // 8192 and then 100 bytes report 8192, then 8292.
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                    listener.onProgress(totalBytesRead.toInt())
                }
                return bytesRead
            }
        }).also { bufferedSource = it }
    }
}
