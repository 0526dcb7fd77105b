/*
 * Finds the Activity behind a Context by peeling off ContextWrapper layers.
 */
package com.weltarix.operation.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object NiceUtil {

    /**
     * 沿着ContextWrapper链找到所在的Activity；找不到时抛出IllegalStateException
     */
    fun scanForActivity(context: Context?): Activity {
        var ctx = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) return ctx
            // A null context, or one that is neither an Activity nor a wrapper, ends the loop and
            // throws.
            ctx = ctx.baseContext
        }
        throw IllegalStateException("no Activity in $context")
    }
}
