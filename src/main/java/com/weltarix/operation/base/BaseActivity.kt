/*
 * Base activity that applies ActivityManager's custom density before super.onCreate, then locks
 * portrait, hides the action bar, fits the content view to system windows, styles the status bar
 * and registers itself with ActivityManager. onDestroy hides the loading view and unregisters the
 * activity. Subclasses steer the styling by overriding isUseFullScreenMode and isUserLightMode or
 * by calling setStatusBarColor.
 */
package com.weltarix.operation.base

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.weltarix.operation.manager.ActivityManager
import com.weltarix.operation.manager.LoadingViewManager
import com.weltarix.operation.util.StatusBarUtil

open class BaseActivity : AppCompatActivity() {

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        //屏幕适配
        ActivityManager.getInstance().setCustomDensity(this, application)

        super.onCreate(savedInstanceState)

        //竖屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //隐藏自带标题栏
        supportActionBar?.hide()

        // process must come before setStatusBar. If the layout is only set after this onCreate
        // returns, the content frame has no child yet and fitsSystemWindows is not applied.
        process()
        //状态栏
        setStatusBar()

        //将新创建的Activity加入集合
        ActivityManager.getInstance().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoadingViewManager.hidden()
        //将销毁的Activity从集合中移除
        ActivityManager.getInstance().removeActivity(this)
    }

    /**
     * 非沉浸式时让内容视图适配系统窗口
     */
    protected open fun process() {
        // Below API 23 the content view is left as it is.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val mContentView = findViewById<View>(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            // Full-screen mode keeps content under the status bar, so fitting is skipped.
            if (mChildView != null && !isUseFullScreenMode()) {
                mChildView.setFitsSystemWindows(true)
            }
        }
    }

    /**
     * 设置状态栏，在[onCreate]里[process]后调用
     */
    open fun setStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this)
            } else {
                // Uses the stored statusBarColor, which stays white unless setStatusBarColor
                // changed it.
                StatusBarUtil.setStatusBarColor(this, statusBarColor)
            }
            if (isUserLightMode()) {
                StatusBarUtil.setLightStatusBar(this, true)
            }
        }
    }

    /**
     * Works like setStatusBar() but with a one-off color that is not stored, so a later
     * setStatusBar() goes back to statusBarColor.
     */
    open fun setStatusBar(statusColor: Int) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (isUseFullScreenMode()) {
                StatusBarUtil.transparencyBar(this)
            } else {
                StatusBarUtil.setStatusBarColor(this, statusColor)
            }
            if (isUserLightMode()) {
                StatusBarUtil.setLightStatusBar(this, true)
            }
        }
    }

    /**
     * Opaque white. A change made after onCreate only shows once setStatusBar is called again.
     */
    private var statusBarColor : Int = Color.WHITE

    /**设置状态栏颜色*/
    protected fun setStatusBarColor(color : Int){
        statusBarColor = color
    }

    /**当状态栏为白色背景时，文字图标设置为深色*/
    protected open fun isUserLightMode(): Boolean {
        return true
    }

    /**是否使用沉浸式状态栏*/
    protected open fun isUseFullScreenMode(): Boolean {
        return false
    }
}
