/*
 * Startup screen that first makes sure storage and location permissions are held, then asks the
 * presenter to log in automatically and hands off to another screen. Control runs onCreate,
 * initPermissions, start, then the presenter's autoLogin, and the presenter answers through
 * loginSuccess or loginFailed. Each of these opens the next activity and finishes this one, so
 * Back does not return here. If the permissions are refused, only a toast is shown and nothing
 * else happens.
 */
package com.weltarix.operation

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.weltarix.operation.base.BaseViewActivity
import com.weltarix.operation.main.constract.MainConstract
import com.weltarix.operation.main.impl.MainPresenterImpl
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.network.ConnectivityReceiver
import com.weltarix.operation.user.LoginActivity
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.functions.Consumer

class MainActivity : BaseViewActivity<MainConstract.MainPresenter>(), MainConstract.MainView {
    private var mReceiver: ConnectivityReceiver? = null
    private val TAG = "MainActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        initPermissions()
    }

    private fun start() {
        presenter?.autoLogin()
    }

    /**
     * autoLogin is reached only once all four permissions are held, either already or after the
     * system request.
     */
    private fun initPermissions() {
        val permissions =
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        val checkRequest = RxPermissions(this)
        // Stays true only when every permission is already granted; a single missing one sends the
        // whole set through a runtime request.
        var needCheck = true
        for (permission in permissions) {
            if (!checkRequest.isGranted(permission)) {
                Log.d(TAG, "initPermissions: permission is not granted")
                needCheck = false
            }
        }
        if (needCheck) {
            Log.d(TAG, "initPermissions: all permissions is granted")
            start()
        } else {
            // RxPermissions emits a single true here only when every requested permission is
            // granted, so a partial grant still takes the toast branch.
            checkRequest.request(*permissions)
                .subscribe(object:Consumer<Boolean> {
                    override fun accept(granted: Boolean) {

                        if (granted) {
                            Log.d(TAG, "onComplete: init algorithm")
                            start()
                        } else {
                            Log.d(TAG, "onComplete: granted failed")
                            Toast.makeText(
                                this@MainActivity,
                                "请授予所有权限",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                })

        }
    }

    override fun loginSuccess() {
        startActivity(Intent(this, MonitorActivity::class.java))
        finish()
    }

    override fun loginFailed(msg: String?) {
        Log.i(TAG, "auto login failed: $msg")
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * Builds the presenter that start calls and that reports back through loginSuccess and
     * loginFailed.
     */
    override fun createPresenter(): MainConstract.MainPresenter {
        return MainPresenterImpl()
    }
}
