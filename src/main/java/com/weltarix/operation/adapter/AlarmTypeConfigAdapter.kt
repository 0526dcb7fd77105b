/*
 * Two-level expandable list of alarm sources (view type 0) and their alarm types (view type 1),
 * each with a switch. A parent's checked value is 0 for off, 1 for on or 2 for mixed. Toggling a
 * parent copies its value to all its children, and toggling a child recomputes every parent
 * through reloadMinToMax. Each toggle then calls uploadAlarm, which passes the comma-joined codes
 * of the enabled children to the uploadAlarmConfig callback set by the owner.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint
import android.widget.Switch

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.AlarmConfigRes

class AlarmTypeConfigAdapter(data: List<AlarmConfigRes>?) :
    BaseMultiItemQuickAdapter<AlarmConfigRes, BaseViewHolder>(data) {

    init {
        //设置不同item的对应布局文件layoutId
        addItemType(0, R.layout.item_alarm_type_layout)
        addItemType(1, R.layout.item_alarm_type_config_layout)
    }
    /**
     * Receives the joined alarm type string after each toggle; while it is null, changes stay
     * local.
     */
    var uploadAlarmConfig: ((alarmStr: String) -> Unit)? = null

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder?, item: AlarmConfigRes?) {
        if (helper != null) {
            when (helper.itemViewType) {
                0 -> {
                    helper.setText(R.id.tv_item, item?.alarmSourceName?:"")
                    if (item != null && item.isExpanded) {
                        helper.setImageResource(R.id.right_icon, R.mipmap.up_icon)
                    } else {
                        helper.setImageResource(R.id.right_icon, R.mipmap.down_icon)
                    }
                    val switch = helper.getView<Switch>(R.id.swAlarm)
                    // The track drawable tells apart the three parent states: off, all on and
                    // mixed.
                    when (item?.checked) {
                        0 -> {
                            switch.setTrackResource(R.drawable.switch_ios_track_off)
                        }
                        1 -> {
                            switch.setTrackResource(R.drawable.switch_ios_track_on2)
                        }
                        2 -> {
                            switch.setTrackResource(R.drawable.switch_ios_track_on)
                        }
                    }
                    // A mixed parent (2) and a null item both show as on.
                    switch.isChecked = item == null || item.checked != 0
                    // A click listener is used instead of a checked-change listener, so setting
                    // isChecked during binding does not trigger an upload. The Switch has already
                    // toggled when this runs, so tapping a mixed parent turns it off and sets it
                    // and all its children to 0.
                    switch.setOnClickListener {
                        if (switch.isChecked) {
                            item?.checked = 1
                        } else {
                            item?.checked = 0
                        }
                        item?.alarmTypeList?.forEach {
                            it.checked = item.checked
                        }
                        notifyDataSetChanged()
                        uploadAlarm()
                    }

                    //添加点击事件
                    helper.itemView.setOnClickListener {
                        // Sources with no alarm types ignore taps, since there is nothing to
                        // expand.
                        if (item?.alarmTypeList.isNullOrEmpty()) {
                            return@setOnClickListener
                        }
                        if (item != null && item.isExpanded) {
                            collapse(helper.adapterPosition)
                        } else {
                            expand(helper.adapterPosition)
                        }
                    }
                }
                1 -> {
                    helper.setText(R.id.tv_item, item?.alarmTypeName ?: "")
                    val switch = helper.getView<Switch>(R.id.swItemAlarm)
                    switch.isChecked = item == null || item.checked != 0
                    switch.setOnClickListener {
                        if (switch.isChecked) {
                            item?.checked = 1
                        } else {
                            item?.checked = 0
                        }
                        reloadMinToMax()
                        uploadAlarm()
                    }
                }
            }

        }
    }

    /**
     * Derives each parent's state from its alarm types: children 1,0 give 2, children 1,1 give 1
     * and children 0,0 give 0. Any value other than 1 counts as off, an empty list gives 0, and a
     * null list leaves the parent unchanged.
     */
    fun reloadMinToMax() {
        val list = this.mData
        list.forEach {outerItem ->
            // parent state: 0 = all off, 1 = all on, 2 = mixed
            outerItem.alarmTypeList?.let { it ->
                var hasOpen = false
                var hasClose = false
                it.forEach { itemConfig ->
                    if (itemConfig.checked == 1) {
                        hasOpen = true
                    } else {
                        hasClose = true
                    }
                }
                if (hasOpen && hasClose) {
                    outerItem.checked = 2
                } else if (hasOpen) {
                    outerItem.checked = 1
                } else {
                    outerItem.checked = 0
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Walks every entry's alarm types and joins the alarmType of each one with checked 1, skipping
     * null codes. For example, A on, B off and C on produce "A,C"; with none on, the callback gets
     * an empty string.
     */
    fun uploadAlarm() {
        var alarmStr = ""
        val list = this.mData
        list.forEach {
            it.alarmTypeList?.forEach {
                if (it.checked == 1) {
                    it.alarmType?.let { alarmType ->
                        alarmStr = alarmStr + if(alarmStr.isNotEmpty()) "," + alarmType else alarmType
                    }
                }
            }
        }
        uploadAlarmConfig?.invoke(alarmStr)
    }
}
