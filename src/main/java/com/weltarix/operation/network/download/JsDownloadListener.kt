/*
 * Progress callbacks for a download. JsResponseBody calls the first two while the body is read.
 */
package com.weltarix.operation.network.download

/**
 * 描述：下载进度监听
 */
abstract class JsDownloadListener {

    /**
     * 开始下载，length是文件总长度
     */
    abstract fun onStartDownload(length: Long)

    /**
     * 下载进度，progress是已读取的字节数
     */
    abstract fun onProgress(progress: Int)

    abstract fun onSuccess()

    abstract fun onFail(errorInfo: String?)
}
