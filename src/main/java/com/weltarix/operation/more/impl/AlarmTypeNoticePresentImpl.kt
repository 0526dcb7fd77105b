/*
 * Loads groups of alarm type settings from RetrofitService, drops empty items and groups, works
 * out each group's checked state and hands the list to the view. It also submits a changed alarm
 * type. Results and errors reach the view only through the nullable view reference, so if no view
 * is attached they are dropped.
 */
package com.weltarix.operation.more.impl

import android.annotation.SuppressLint

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.bean.AlarmConfigRes
import com.weltarix.operation.bean.Response
import com.weltarix.operation.more.constract.AlarmTypeNoticeContractConstract
import com.weltarix.operation.network.RetrofitService

import io.reactivex.functions.Consumer

class AlarmTypeNoticePresentImpl : DefaultPresenterImpl<AlarmTypeNoticeContractConstract.AlarmTypeNoticeContractView>(),
    AlarmTypeNoticeContractConstract.AlarmTypeNoticeContractPresenter {
    @SuppressLint("CheckResult")
    override fun getAlarmTypeConfig() {
        RetrofitService.showConfig()
            .subscribe(Consumer<Response<List<AlarmConfigRes>>> { res ->
                res.data?.run {
                    // Groups are rebuilt here. If data is null, the view gets no callback at all.
                    val temp = ArrayList<AlarmConfigRes>()
                    forEach {
                        val sub = ArrayList<AlarmConfigRes>()
                        it.alarmTypeList?.forEach {
                            // Items whose isEmpty() returns true are left out of the rebuilt
                            // sub-list.
                            if (!it.isEmpty()) {
                                sub.add(it)
                            }
                        }
                        // This overwrites the list on the response object itself, so a null list
                        // becomes empty and that group is then skipped.
                        it.alarmTypeList = sub
                        if (!it.alarmTypeList.isNullOrEmpty()) {
                            temp.add(it)
                        }
                    }
                    view?.getAlarmTypeConfigSuccess(setingCheckedStatus(temp))
                }
            }, Consumer<Throwable> {
                view?.apply {
                    getAlarmTypeConfigFailed(it.message)
                }
            })
    }

    @SuppressLint("CheckResult")
    override fun changeAlarmTypeConfig(alarmType: String) {
        // Only success or failure is reported. The Int payload is never read.
        RetrofitService.alarmConfig(alarmType)
            .subscribe(Consumer<Response<Int>> {
                view?.changeAlarmTypeConfigSuccess()
            }, Consumer<Throwable> {
                view?.changeAlarmTypeConfigFailed(it.message)
            })
    }

    private fun setingCheckedStatus(list: List<AlarmConfigRes>): List<AlarmConfigRes> {
        list.forEach { level ->
            level.alarmTypeList?.apply {
                var hasOpen = false
                var hasClose = false
                forEach { itemConfig ->
                    if (itemConfig.checked == 1) {
                        hasOpen = true
                    } else {
                        hasClose = true
                    }
                }
                // Three states: 1 when every item has checked == 1, 0 when none do, 2 when mixed.
                // For example, checked values [1, 0, 1] set both hasOpen and hasClose, giving 2.
                // Any value other than 1 counts as closed.
                val checkStatus = when {
                    hasOpen && hasClose -> 2
                    hasOpen -> 1
                    else -> 0
                }
                level.checked = checkStatus
            }
        }
        return list
    }
}
