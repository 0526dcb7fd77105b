/*
 * Application entry point that sets up Baidu statistics and the Baidu map SDK, restores the cached
 * login, and points RetrofitService at the saved server address or a fixed default. It then starts
 * watching connectivity, using a NetworkCallback on Android 6.0 and later and a broadcast receiver
 * on older versions.
 */
package com.weltarix.operation.application

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mobstat.StatService
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.network.ConnectivityReceiver
import com.weltarix.operation.network.NetworkListener
import com.weltarix.operation.network.RetrofitService

class OperationApplication : Application() {

    companion object {
        /**
         * Holds the running Application from onCreate on and is null before then.
         */
        var instance: OperationApplication? = null
            private set

        private const val TAG: String = "OperationApplication"
    }



    override fun onCreate() {
        /*百度统计*/
        StatService.setDebugOn(false)
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY")//申请的appkey
        StatService.setStartType(true)//设为true使用meta方式
        StatService.autoTrace(this)

        super.onCreate()
        instance = this

        SDKInitializer.initialize(this)
        //百度地图SDK所有接口均支持百度坐标和国测局坐标，用此方法设置您使用的坐标类型.
        //包括BD09LL和GCJ02两种坐标，默认是BD09LL坐标。
        SDKInitializer.setCoordType(CoordType.GCJ02)

        /**初始化AccountManager*/
        AccountManager.loadCacheLogin()
        // loadCacheLogin runs first so that AccountManager.ip holds the cached address; a null or
        // empty value falls back to the default host.
        RetrofitService.init(AccountManager.ip.takeIf {
                      !it.isNullOrEmpty() } ?: "http://203.0.113.10:10000" )                         //网络请求初始化

        // Only one listener is registered per process start, and the API level decides which one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) registerNetworkListener() else registerConnectReceiver()

    }

    /**监听网络变化*/
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerNetworkListener() {
        Log.d(TAG, "registerNetworkListener")
        val listener = NetworkListener()
        val request = NetworkRequest.Builder().build()
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .registerNetworkCallback(request, listener)
    }

    /**
     * Keeps the registered receiver referenced; it is set only on devices below Android 6.0.
     */
    private var mReceiver: ConnectivityReceiver? = null

    /**Android6.0以下监听网络变化*/
    private fun registerConnectReceiver() {
        Log.d(TAG, "registerConnectReceiver")
        val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        mReceiver = ConnectivityReceiver()
        this.registerReceiver(mReceiver, filter)
    }


}
