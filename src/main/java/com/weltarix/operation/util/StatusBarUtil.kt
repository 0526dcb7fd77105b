/*
 * Changes the status bar through window flags and decor-view system UI bits. The two methods that
 * colour the bar clear FLAG_TRANSLUCENT_STATUS and set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, because
 * statusBarColor only takes effect under those flags.
 */
package com.weltarix.operation.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.annotation.RequiresApi

/**
 * 状态栏工具类，需要API 23及以上
 */
@RequiresApi(Build.VERSION_CODES.M)
object StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下面
     */
    fun transparencyBar(activity: Activity) {
        val window = activity.window
        // A translucent-status flag would override statusBarColor, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // OR-ing keeps bits already set, such as the light status bar. LAYOUT_STABLE keeps insets
        // steady when bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 设置状态栏颜色
     */
    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    /**
     * dark为true时状态栏文字和图标用深色（适合浅色背景），false时用浅色
     */
    fun setLightStatusBar(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // and with inv() clears only the light bit and leaves every other flag as it was.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
