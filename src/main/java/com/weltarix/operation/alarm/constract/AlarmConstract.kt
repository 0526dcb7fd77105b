/*
 * Pairs an alarm-list presenter with its view: the presenter takes an AlarmListParam, and the view
 * receives either the AlarmListRes or a nullable failure message, plus forwarded generic motion
 * events.
 */
package com.weltarix.operation.alarm.constract

import android.view.MotionEvent
import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.bean.AlarmListRes

interface AlarmConstract {

    interface AlarmPresenter : BasePresenter{
        fun getAlarmList(param: AlarmListParam)
    }

    interface AlarmView : BaseView<AlarmPresenter>{
        fun getAlarmListSuccess(res: AlarmListRes)

        fun getAlarmListFailed(msg: String?)

        fun dispatchGenericMotionEvent(event: MotionEvent?)
    }

}
