/*
 * Declares one callback that hands loaded alarm details to whoever implements it.
 */
package com.weltarix.operation.alarm.constract

import com.weltarix.operation.bean.AlarmDetailsRes

interface AlarmDetailsInterface {
    fun activityChangeInfo(alarmDetailsRes: AlarmDetailsRes)
}
