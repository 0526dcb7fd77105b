/*
 * Presenter that fetches alarm details and submits alarm handling through RetrofitService,
 * reporting each outcome to the attached view. Before details reach the view, their accessories
 * are sorted into image and video lists by multimedia type. The view reference is nullable, so
 * results that arrive after detachView are dropped.
 */
package com.weltarix.operation.alarm.impl

import android.annotation.SuppressLint
import com.weltarix.operation.alarm.constract.AlarmDetailsConstract
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.AlarmDetailsRes
import com.weltarix.operation.bean.AlarmTextParam
import com.weltarix.operation.network.RetrofitService

/**
 *
 * <p>Description: 告警详情
 */
class AlarmDetailsPresentImpl : DefaultPresenterImpl<AlarmDetailsConstract.AlarmDetailsView>(),
    AlarmDetailsConstract.AlarmDetailsPresenter {

    @SuppressLint("CheckResult")
    override fun getAlarmDetails(alarmIdentityNo: String, alarmNo: String?) {
        RetrofitService.getAlarmDetails(alarmIdentityNo, alarmNo).subscribe({
            // A response whose data is null reaches neither the success nor the failure callback.
            it.data?.let {res ->
                view?.getAlarmDetailsSuccess(splitAccessories(res))
            }
        },{
            view?.getAlarmDetailsFailed(it.message)
        })
    }

    @SuppressLint("CheckResult")
    override fun dealAlarm(alarmTextParam: AlarmTextParam) {
        RetrofitService.dealAlarm(alarmTextParam).subscribe({
            view?.dealAlarmSuccess()
        },{
            view?.dealAlarmFailed(it.message)
        })
    }

    /**按多媒体类型拆分附件：0为图片，2为视频*/
    private fun splitAccessories(res: AlarmDetailsRes) : AlarmDetailsRes {
        // Types other than 0 and 2 are skipped. Each list is created only on its first match, so
        // it stays null when no accessory of that type exists and is otherwise appended to.
        res.accessoryOutVOList.forEach {
            when(it.multimediaType){
                0 -> {
                    if (res.imageList == null) res.imageList = ArrayList()
                    res.imageList?.add(it)
                }
                2 -> {
                    if (res.videoList == null) res.videoList = ArrayList()
                    res.videoList?.add(it)
                }
            }
        }
        return res
    }


}
