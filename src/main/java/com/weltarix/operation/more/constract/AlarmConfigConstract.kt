/*
 * Declares the presenter and view pair for alarm configuration: the presenter runs alarmConfig and
 * reports back through AlarmConfigSuccess or AlarmConfigFailed.
 */
package com.weltarix.operation.more.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView

interface AlarmConfigConstract {

    interface AlarmConfigPresenter : BasePresenter {
        fun alarmConfig()
    }

    interface AlarmConfigView : BaseView<AlarmConfigPresenter> {

        fun AlarmConfigSuccess()

        fun AlarmConfigFailed(msg: String?)
    }
}
