/*
 * Debounces text input. Only afterTextChanged acts: it reschedules one shared Runnable on a
 * main-looper Handler, so the listener runs once, on the main thread, after the last edit.
 */
package com.weltarix.operation.util

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * 输入防抖：文字停止变化DELAY_MILLIS毫秒后，在主线程回调一次OnHandleMessage
 */
class FPTextWatcher(private val listener: OnMessageListener) : TextWatcher {

    companion object {
        private const val DELAY_MILLIS = 300L
    }

    interface OnMessageListener {
        fun OnHandleMessage()
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so that removeCallbacks can find and cancel the pending
     * post.
     */
    private val notifyTask = Runnable { listener.OnHandleMessage() }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    // Each change pushes the callback back, so a burst of typing gives one call.
    override fun afterTextChanged(s: Editable?) {
        handler.removeCallbacks(notifyTask)
        handler.postDelayed(notifyTask, DELAY_MILLIS)
    }
}
