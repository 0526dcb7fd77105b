/*
 * Presenter for the alarm configuration view, taking its view reference from DefaultPresenterImpl
 * and implementing the AlarmConfigPresenter contract.
 */
package com.weltarix.operation.more.impl

import android.annotation.SuppressLint

import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.more.constract.AlarmConfigConstract

class AlarmConfigPresenterImpl :DefaultPresenterImpl<AlarmConfigConstract.AlarmConfigView>()
    , AlarmConfigConstract.AlarmConfigPresenter {

    @SuppressLint("CheckResult")
    override fun alarmConfig() {
    }
}
