/*
 * Holds one Retrofit-backed ServerApi and exposes each backend call as an RxJava Single or
 * Observable that runs its request on the IO scheduler and delivers results on the Android main
 * thread. init must run first: it builds the OkHttp client and API instance and stores the base
 * URL, which getDownloadApi later reuses. Every wrapper only forwards its arguments to ServerApi,
 * sometimes reordered, reformatted or unpacked, and attaches the same two schedulers. Downloads
 * use a separate client and Retrofit instance so their progress interceptor and longer timeouts do
 * not affect ordinary API calls.
 */
package com.weltarix.operation.network

import com.weltarix.operation.bean.AdviceParam
import com.weltarix.operation.bean.AlarmConfigRes
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.bean.AlarmListRes
import com.weltarix.operation.bean.AlarmTextParam
import com.weltarix.operation.bean.CarDetailsRes
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.bean.CarLocInfo
import com.weltarix.operation.bean.ChangeParam
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.LiveInfo
import com.weltarix.operation.bean.LoginRes
import com.weltarix.operation.bean.OrgListRes
import com.weltarix.operation.bean.Response
import com.weltarix.operation.bean.SearchCarRes
import com.weltarix.operation.bean.TrackInfo
import com.weltarix.operation.bean.User
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.network.convert.MConvertFactory
import com.weltarix.operation.network.download.DownloadApi
import com.weltarix.operation.network.download.JsDownloadInterceptor
import com.weltarix.operation.network.download.JsDownloadListener
import com.weltarix.operation.util.UtilsBigDecimal

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit服务
 */
object RetrofitService {

    /**
     * Set only by init; calling any wrapper before init throws
     * UninitializedPropertyAccessException because the lateinit property is still unassigned.
     */
    private lateinit var api: ServerApi

    /**
     * Remembered so getDownloadApi can build its own Retrofit instance against the same server;
     * stays null until init runs.
     */
    private var url: String? = null


    /**
     * 初始化
     */
    fun init(url: String) {
        // Connects within 15 seconds and reads within 10; HeaderInterceptor is added to every
        // request made through ServerApi, but not to downloads.
        val builder = OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor())
        // init may be called again, which replaces both the stored URL and the API instance, so
        // later calls go to the new server.
        this.url = url
        // Retrofit requires a well-formed base URL here and throws if it cannot parse one.
        api = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(MConvertFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(ServerApi::class.java)
    }

    /**
     * A new client and Retrofit instance are built on every call, so each download gets its own
     * listener without touching the shared api.
     */
    fun getDownloadApi(listener: JsDownloadListener?): DownloadApi {
        // Retries on connection failure and allows 30 seconds for reads and writes, since file
        // transfers take longer than API calls.
        val client = OkHttpClient.Builder()
                .addInterceptor(JsDownloadInterceptor(listener))
                .retryOnConnectionFailure(true)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        // HttpUrl.parse returns null for an empty string, so this always takes the first branch
        // and uses the URL stored by init; init must have run, or the null url becomes the text
        // "null".
        val serverUrl = if (HttpUrl.parse("")==null) url.toString() else ""
        // Uses the Gson converter instead of MConvertFactory, so download responses are decoded
        // differently from ServerApi responses.
        val retrofit = Retrofit.Builder()
                .baseUrl(serverUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        return retrofit.create(DownloadApi::class.java)
    }

    /**
     * 登录
     */
    fun login(user: User): Single<Response<LoginRes>> {
        // subscribeOn moves the network call to the IO pool and observeOn hands the result to the
        // main thread, so subscribers may update views directly; every wrapper below follows this
        // pattern.
        return api.login(user)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 登出
    fun logout(): Single<Response<Unit>> {
        return api.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 修改密码
    fun changePassword(changeParam: ChangeParam): Single<Response<Unit>> {
        return api.changePassword(changeParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 反馈建议
    fun advise(content: AdviceParam): Single<Response<Unit>> {
        return api.advice(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取组织列表
    fun orgList(): Single<Response<List<OrgListRes>>> {
        return api.orgList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取车辆详情
    fun getCarDetails(vehicleId: Long): Single<Response<CarDetailsRes>> {
        return api.getCarDetails(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 设置报警配置
    fun alarmConfig(alarmType: String): Single<Response<Int>> {
        return api.alarmConfig(alarmType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取报警配置列表
    fun showConfig(): Single<Response<List<AlarmConfigRes>>> {
        return api.showConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 根据地区加载当前车辆
    fun loadCarsByLatLng(latitude: Double, longitude: Double, radius: Int):Single<Response<List<CarInfo>>>{
        // Both coordinates pass through UtilsBigDecimal.format, so the server receives them as
        // formatted strings rather than raw doubles.
        val lat = UtilsBigDecimal.format(latitude)
        val lng = UtilsBigDecimal.format(longitude)
        return api.loadCarsByLatLng(lat, lng, radius)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
    // 加载车辆位置信息
    fun loadCarLocInfo(vehicleId: Long): Single<Response<CarLocInfo>> {
        return api.loadCarLocInfo(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 模糊搜索车辆
    fun searchCar(current: Int, size: Int, vehicleNo:String): Single<Response<SearchCarRes>>{
        // ServerApi takes the search text first, so the arguments are reordered from this method's
        // current, size, vehicleNo order.
        return api.searchCar(vehicleNo, current, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取报警列表
    fun getAlarmList(param: AlarmListParam): Single<Response<AlarmListRes>>{
        // The parameter object is unpacked into six separate arguments, so any field added to
        // AlarmListParam is not sent unless it is also passed here.
        return api.getAlarmList(param.alarmSource, param.vehicleNo, param.startTime, param.endTime, param.current, param.size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取报警详情
    fun getAlarmDetails(alarmIdentityNo: String, alarmNo: String?): Single<Response<AlarmDetailsRes>>{
        // alarmNo may be null and is forwarded unchanged.
        return api.getAlarmDetails(alarmIdentityNo, alarmNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 加载车辆轨迹
    fun loadCarTrack(startTime: String, endTime: String, vehicleId: Long): Single<Response<List<TrackInfo>>>{
        // Reordered so vehicleId comes first, as ServerApi expects, while callers pass the time
        // range first.
        return api.loadCarTrack(vehicleId, startTime, endTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 处理报警
    fun dealAlarm(alarmTextParam: AlarmTextParam): Single<Response<Unit>> {
        return api.dealAlarm(alarmTextParam)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 实时监控
    fun realTime(vehicleId: Long): Observable<Response<LiveInfo>> {
        // Unlike the other wrappers this returns an Observable, matching
        // ServerApi.realtimeMonitor, so callers subscribe to a stream rather than a single result.
        return api.realtimeMonitor(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取视频地址
    fun getLiveUrl(channelId: Long, vehicleId: Long, videoType: Int): Single<Response<VideoLiveBean>> {
        return api.getLiveInfo(channelId, vehicleId, videoType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 查询历史视频
    fun searchHistoryVideo(channelId: Long, codeStreamType: Int, endTime: String, startTime: String, vehicleId: Long)
            : Single<Response<List<HistoryVideoInfo>>>{
        // Arguments are forwarded in the same order, endTime before startTime, so callers must not
        // swap the two strings.
        return api.searchHistoryVideo(channelId, codeStreamType, endTime, startTime, vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 获取历史视频播放地址
    fun searchHistoryUrl(channelId: Long, codeStreamType: Int, endTime: String,
                         startTime: String, storageType: Int, vehicleId: Long, videoType: Int)
                        : Single<Response<VideoLiveBean>>{
        // Seven arguments are forwarded positionally; the three Int values, codeStreamType,
        // storageType and videoType, are easy to mix up because the compiler cannot tell them
        // apart.
        return api.searchHistoryUrl(channelId, codeStreamType, endTime, startTime, storageType, vehicleId, videoType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    // 视频控制
    fun controlVideo(channelId: Long, controlCmd: Int, multiple: Int, time: String, vehicleId: Long):
                        Single<Response<String>>{
        // The server's reply arrives as a plain String inside Response rather than as a typed
        // object.
        return api.controlVideo(channelId, controlCmd, multiple, time, vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }


}
