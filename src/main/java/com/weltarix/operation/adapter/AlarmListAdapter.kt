/*
 * Binds alarm messages into list rows showing vehicle number, organisation, alarm type level and
 * time. Each null field is written as an empty string, so a recycled row never keeps a previous
 * alarm's text.
 */
package com.weltarix.operation.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.AlarmMessage

class AlarmListAdapter(data: List<AlarmMessage>) :
    BaseQuickAdapter<AlarmMessage, BaseViewHolder>(R.layout.item_alarm_list, data) {

    override fun convert(helper: BaseViewHolder?, item: AlarmMessage?) {
        if (helper != null && item != null) {
            // Marks the organisation view selected, which a TextView needs for marquee scrolling.
            helper.getView<TextView>(R.id.tvOrg).isSelected = true
            helper.setText(R.id.tvVehicleNo, item.vehicleNo ?: "")
            helper.setText(R.id.tvOrg, item.orgName ?: "")
            helper.setText(R.id.tvAlarmType, item.alarmTypeLevelValue ?: "")
            helper.setText(R.id.tvAlarmTime, item.alarmDatetime ?: "")
        }
    }
}
