/*
 * Declares the contract for alarm type notice settings: the presenter loads the alarm type
 * configuration as a list of AlarmConfigRes and changes one type, and each request reports back
 * through its own success or failed callback.
 */
package com.weltarix.operation.more.constract

import com.weltarix.operation.base.BasePresenter
import com.weltarix.operation.base.BaseView
import com.weltarix.operation.bean.AlarmConfigRes

interface AlarmTypeNoticeContractConstract {

    interface AlarmTypeNoticeContractPresenter : BasePresenter {

        fun getAlarmTypeConfig()

        /**
         * Takes a single alarm type as a string. The result comes back through
         * changeAlarmTypeConfigSuccess or changeAlarmTypeConfigFailed.
         */
        fun changeAlarmTypeConfig(alarmType: String)

    }

    interface AlarmTypeNoticeContractView : BaseView<AlarmTypeNoticeContractPresenter> {

        fun getAlarmTypeConfigFailed(msg: String?)

        fun getAlarmTypeConfigSuccess(list: List<AlarmConfigRes>)

        fun changeAlarmTypeConfigFailed(msg: String?)

        fun changeAlarmTypeConfigSuccess()
    }
}
