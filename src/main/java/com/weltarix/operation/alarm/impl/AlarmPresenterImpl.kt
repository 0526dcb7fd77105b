/*
 * Presenter that requests the alarm list through RetrofitService and passes the data or the error
 * message to the view, if one is still attached.
 */
package com.weltarix.operation.alarm.impl

import android.annotation.SuppressLint
import com.weltarix.operation.alarm.constract.AlarmConstract
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.network.RetrofitService

class AlarmPresenterImpl : DefaultPresenterImpl<AlarmConstract.AlarmView>(), AlarmConstract.AlarmPresenter{

    @SuppressLint("CheckResult")
    override fun getAlarmList(param: AlarmListParam) {
        RetrofitService.getAlarmList(param).subscribe({
            // Null data is dropped without calling either view method.
            it.data?.let { res ->
                view?.getAlarmListSuccess(res)
            }
        },{
            view?.getAlarmListFailed(it.message)
        })
    }
}
