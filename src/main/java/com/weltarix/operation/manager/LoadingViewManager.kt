/*
 * Shows a centered loading view and image-plus-text messages as custom-view toasts.
 */
package com.weltarix.operation.manager

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.weltarix.operation.R

@SuppressLint("StaticFieldLeak")
object LoadingViewManager {

    /**
     * Holds the loading toast so that hidden can cancel it. loadingDialog overwrites it without
     * cancelling a previous one.
     */
    private var mToast: Toast? = null
    // 系统只认 LENGTH_SHORT 和 LENGTH_LONG，其他值都按短时显示
    private var mDuration: Int = Toast.LENGTH_LONG
    /**
     * The dialog_loading view lasts at most a long toast duration, even if hidden is never called.
     */
    fun loadingDialog(context: Context) {
        mToast = Toast(context)
        mToast?.setGravity(Gravity.CENTER, 0, 0)
        mToast?.duration = mDuration
        val roots = View.inflate(context, R.layout.dialog_loading, null)
        mToast?.view = roots
        mToast?.show()
    }

    fun hidden() {
        mToast?.cancel()
        mToast = null
    }

    /**
     * Each call creates a separate untracked toast, so hidden does not affect it.
     */
    fun showImageToast(context: Context?, imageId: Int, msg: String) {
        val toast = Toast(context)
        toast.setGravity(Gravity.CENTER, 0, 0)
        val roots = View.inflate(context, R.layout.toast_custom, null)
        roots.findViewById<TextView>(R.id.tvCustomToast).text = msg
        roots.findViewById<ImageView>(R.id.ivSuccess).setImageResource(imageId)
        toast.view = roots
        toast.show()
    }
}
