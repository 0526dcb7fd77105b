/*
 * Alarm configuration entry for an expandable list adapter, whose alarmTypeList children share
 * this type and decide its view type.
 */
package com.weltarix.operation.bean

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

data class AlarmConfigRes(
    val alarmSource: Int = 0,
    val alarmSourceName: String?,
    var alarmTypeList: MutableList<AlarmConfigRes>?,
    val alarmType: String?,
    val alarmTypeName: String?,
    var checked: Int = 0,//已启用报警配置 1，已禁用报警配置 2，未开启报警配置 0
    val userDefinedValue: Any,
    val id: Any
) : AbstractExpandableItem<AlarmConfigRes>(), MultiItemEntity {

    /**
     * True only when all three name and type strings are null.
     */
    fun isEmpty(): Boolean {
        return alarmSourceName == null && alarmType == null && alarmTypeName == null
    }


    override fun getSubItems(): MutableList<AlarmConfigRes>? {
        return alarmTypeList
    }

    /**
     * A null list gives null, and an out-of-range position throws.
     */
    override fun getSubItem(position: Int): AlarmConfigRes? {
        return alarmTypeList?.get(position)
    }

    override fun getItemType(): Int {
        // A null or empty child list gives 1, otherwise 0.
        return if (alarmTypeList.isNullOrEmpty()) {
            1
        } else {
            0
        }
    }

    /**
     * Every entry, child or not, reports level 0.
     */
    override fun getLevel(): Int {
        return 0
    }

}
