package com.weltarix.operation.network

import com.weltarix.operation.bean.AdviceParam
import com.weltarix.operation.bean.AlarmConfigRes
import com.weltarix.operation.bean.AlarmDetailsRes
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

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 描述：App相关的接口
 */
interface ServerApi {

    /**
     * 查询组织机构列表
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/app/monitor/org-list")
    fun orgList(): Single<Response<List<OrgListRes>>>

    /**
     * 查询组织机构所属的车辆列表
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/monitor/vehicle/{vehicleNo}")
    fun searchCar(@Path("vehicleNo") vehicleNo: String,
                  @Query("current") current: Int,
                  @Query("size") size: Int): Single<Response<SearchCarRes>>
  
    /**
     * 查询车辆详情
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/monitor/vehicle-info/{vehicleId}")
    fun getCarDetails(@Path("vehicleId") vehicleId: Long): Single<Response<CarDetailsRes>>

    /**
     * 查询车辆视频信息
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("video/live")
    fun getLiveInfo(@Query("channelId") channelId: Long,
                   @Query("vehicleId") vehicleId: Long,
                   @Query("videoType") videoType: Int): Single<Response<VideoLiveBean>>

    /**
     * 历史视频查询接口
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("video/record/inquiry")
    fun searchHistoryVideo(@Query("channelId") channelId: Long,
                           @Query("codeStreamType") codeStreamType: Int,
                           @Query("endTime") endTime: String,
                           @Query("startTime") startTime: String,
                           @Query("vehicleId") vehicleId: Long): Single<Response<List<HistoryVideoInfo>>>

    /**
     * 历史视频地址查询接口
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("video/record")
    fun searchHistoryUrl(@Query("channelId") channelId: Long,
                         @Query("codeStreamType") codeStreamType: Int,
                         @Query("endTime") endTime: String,
                         @Query("startTime") startTime: String,
                         @Query("storageType") storageType: Int,
                         @Query("vehicleId") vehicleId: Long,
                         @Query("videoType") videoType: Int): Single<Response<VideoLiveBean>>

    /**
     * 录像回放控制
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("video/record/control")
    fun controlVideo(@Query("channelId") channelId: Long,
                     @Query("controlCmd") controlCmd: Int,
                     @Query("multiple") multiple: Int,
                     @Query("time") time: String,
                     @Query("vehicleId") vehicleId: Long): Single<Response<String>>

    /**
     * App用户登录
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("app/account/login")
    fun login(@Body user: User): Single<Response<LoginRes>>

    /**
     * App退出登录
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("app/account/logout")
    fun logout(): Single<Response<Unit>>

    /**
     * App修改密码
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("app/account/change-password")
    fun changePassword(@Body changeParam: ChangeParam): Single<Response<Unit>>

    /**
     * 查询监控车辆列表框展示数据
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/monitor/map-point")
    fun loadCarsByLatLng(@Query("latitude") latitude: String,
                         @Query("longitude") longitude: String,
                         @Query("radius") radius: Int): Single<Response<List<CarInfo>>>

    /**
     * 查询车辆实时位置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("/app/monitor/vehicle-location/{vehicleId}")
    fun loadCarLocInfo(@Path("vehicleId") vehicleId: Long): Single<Response<CarLocInfo>>

    /**
     * 查询车辆轨迹
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/monitor/track/{vehicleId}")
    fun loadCarTrack(@Path("vehicleId") vehicleId: Long,
                     @Query("startTime") startTime: String,
                     @Query("endTime") endTime: String): Single<Response<List<TrackInfo>>>

    /**
     * 车辆详情实时监控
     */
    @GET("app/monitor/realtime-monitor/{vehicleId}")
    fun realtimeMonitor(@Path("vehicleId") vehicleId: Long): Observable<Response<LiveInfo>>

    /**
     * 意见反馈
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("app/account/advise")
    fun advice(@Body appAdviceInVO: AdviceParam): Single<Response<Unit>>

    /**
     * 查询报警文字配置
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/alarm/show/config")
    fun showConfig(): Single<Response<List<AlarmConfigRes>>>

    /**
     * 查询报警列表
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/alarm/list")
    fun getAlarmList(@Query("alarmSource") alarmSource: Int?,
                     @Query("vehicleNo") vehicleNo: String?,
                     @Query("startTime") startTime: String?,
                     @Query("endTime") endTime: String?,
                     @Query("current") current: Int,
                     @Query("size") size: Int): Single<Response<AlarmListRes>>

    /**
     * 查询报警详情
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @GET("app/alarm/detail")
    fun getAlarmDetails(@Query("alarmIdentityNo") alarmIdentityNo: String?,
                        @Query("alarmNo") alarmNo: String?): Single<Response<AlarmDetailsRes>>

    /**
     * 报警信息处理
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("app/alarm/text")
    fun dealAlarm(@Body alarmTextParam: AlarmTextParam): Single<Response<Unit>>

    /**
     * 更新报警设置
     * @param alarmType  报警类型
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @PUT("/app/alarm/config")
    fun alarmConfig(@Query("alarmType") alarmType: String): Single<Response<Int>>
}
