/*
 * Binds vehicles into list rows that show the vehicle number and an online or offline label in a
 * matching colour.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.VehicleInfo

class CarListAdapter(data: List<VehicleInfo>) :
    BaseQuickAdapter<VehicleInfo, BaseViewHolder>(R.layout.item_car_list, data) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder?, item: VehicleInfo?) {
        if (helper != null) {
            val carNo = item?.vehicleNo ?: ""
            helper.setText(R.id.itemTv, carNo)
            // Only vehicleStatus 0 counts as offline. Any other status, and a null item, shows as
            // online in green, so status 1 and status 2 both read online.
            if (item != null && item.vehicleStatus == 0) {
                helper.setText(R.id.onlineTv, mContext.getString(R.string.offline))
                helper.setTextColor(R.id.onlineTv, mContext.resources.getColor(R.color.offLineColor))
            } else {
                helper.setText(R.id.onlineTv, mContext.getString(R.string.online))
                helper.setTextColor(R.id.onlineTv, mContext.resources.getColor(R.color.colorTextGreen))
            }
        }
    }
}
