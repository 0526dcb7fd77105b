/*
 * Binds each alarm detail as a name and value row in item_alarm_info; a row whose holder or item
 * is null is left as it was.
 */
package com.weltarix.operation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.AlarmDetailsData

class AlarmInfoAdapter(data: List<AlarmDetailsData>) :
    BaseQuickAdapter<AlarmDetailsData, BaseViewHolder>(R.layout.item_alarm_info, data) {

    override fun convert(helper: BaseViewHolder?, item: AlarmDetailsData?) {
        if (helper != null && item != null) {
            helper.setText(R.id.tvName, item.name)
            helper.setText(R.id.tvValue, item.value)
        }
    }
}
