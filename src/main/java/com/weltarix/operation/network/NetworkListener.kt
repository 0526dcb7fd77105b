/*
 * Keeps Constants.NET_CONNECTIVITY in step with a ConnectivityManager callback, setting it true
 * when a network becomes available and false when one is lost.
 */
package com.weltarix.operation.network

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import com.weltarix.operation.constants.Constants

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class NetworkListener : ConnectivityManager.NetworkCallback() {
    private val tag = NetworkListener::class.java.simpleName
    override fun onLost(network: Network) {
        super.onLost(network)
        Log.d(tag, "network lost")
        // Losing any network clears the flag, even if another network is still up.
        Constants.NET_CONNECTIVITY = false
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        Log.d(tag, "network available")
        Constants.NET_CONNECTIVITY = true
    }
}
