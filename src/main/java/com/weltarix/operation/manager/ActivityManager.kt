package com.weltarix.operation.manager

import android.app.Activity
import android.app.Application
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

/**
 * Keeps the live activities, adapts the screen density and hides or restores the system bars for
 * full-screen video.
 */
class ActivityManager private constructor() {
    private val activities = mutableListOf<Activity>()

    // The application's own density and scaled density, read before the first adaptation.
    private var noncompatDensity = 0f
    private var noncompatScaledDensity = 0f

    /**
     * Screen adaptation: the screen width in px is made to measure designWidth dp. The font scale
     * the user chose is kept as the ratio of scaledDensity to density.
     */
    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics
        if (noncompatDensity == 0f) {
            noncompatDensity = appDisplayMetrics.density
            noncompatScaledDensity = appDisplayMetrics.scaledDensity
        }
        val targetDensity = appDisplayMetrics.widthPixels.toFloat() / designWidth
        val targetScaledDensity = targetDensity * (noncompatScaledDensity / noncompatDensity)
        val targetDensityDpi = (DisplayMetrics.DENSITY_DEFAULT * targetDensity).toInt()

        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaledDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaledDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivity() {
        for (activity in activities.toList()) {
            activity.finish()
        }
        activities.clear()
    }

    /**
     * Full screen for video: the status and navigation bars are hidden, immersive sticky.
     */
    fun hideNavigationBar(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or fullScreenFlags
    }

    /**
     * Undoes hideNavigationBar; the other system UI flags, such as a light status bar, are kept.
     */
    fun restoreActivity(activity: Activity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility and fullScreenFlags.inv()
    }

    companion object {
        private const val designWidth = 360f
        private const val fullScreenFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        private val singleton = ActivityManager()

        fun getInstance(): ActivityManager {
            return singleton
        }
    }
}
