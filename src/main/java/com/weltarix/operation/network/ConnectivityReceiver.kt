/*
 * Updates the shared Constants.NET_CONNECTIVITY flag on each connectivity-change broadcast. The
 * flag is set true only when the active network reports connected. NetworkListener writes the same
 * flag, so the last write wins.
 */
package com.weltarix.operation.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log

import com.weltarix.operation.constants.Constants

class ConnectivityReceiver : BroadcastReceiver() {
    private val tag = ConnectivityReceiver::class.java.simpleName
    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            // no active network means not connected
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            // A missing active network and a disconnected one both give false.
            val connected = activeNetwork?.isConnected == true
            Log.d(tag, "activeNetwork.isConnected $connected")
            Constants.NET_CONNECTIVITY = connected
        }
    }

}
