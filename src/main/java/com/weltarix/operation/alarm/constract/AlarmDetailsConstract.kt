/*
 * Declares the alarm-details contract: the presenter loads details by identity number with an
 * optional alarm number and submits handling through an AlarmTextParam, while the view gets one
 * success and one failure callback for each request.
 */
package com.weltarix.operation.alarm.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.bean.AlarmTextParam

interface AlarmDetailsConstract {

    interface AlarmDetailsPresenter : BasePresenter {
        fun getAlarmDetails(alarmIdentityNo: String, alarmNo: String?)

        fun dealAlarm(alarmTextParam: AlarmTextParam)

    }

    interface AlarmDetailsView : BaseView<AlarmDetailsPresenter> {
        fun getAlarmDetailsSuccess(res: AlarmDetailsRes)

        fun getAlarmDetailsFailed(msg: String?)

        fun dealAlarmSuccess()

        fun dealAlarmFailed(msg: String?)

    }

}
