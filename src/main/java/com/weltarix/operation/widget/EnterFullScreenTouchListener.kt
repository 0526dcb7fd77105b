package com.weltarix.operation.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Put on MVideoView's container while it fills the screen: touches its children leave unhandled
 * are consumed here, so they do not reach the activity's views beneath.
 */
class EnterFullScreenTouchListener : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
