package com.weltarix.operation.network.download

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 描述：文件下载接口
 */
interface DownloadApi {

    /**
     * 以流的方式下载指定地址的文件
     */
    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>
}
