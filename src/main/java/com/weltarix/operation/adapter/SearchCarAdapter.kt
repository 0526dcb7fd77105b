/*
 * Lists matching vehicles by plate number and hands the tapped vehicle to a callback that the
 * caller supplies.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.CarInfo

class SearchCarAdapter(data: List<CarInfo>?) :
    BaseQuickAdapter<CarInfo, BaseViewHolder>(R.layout.item_search_car, data) {

    /**
     * Set by the caller. While it is null, taps do nothing, and a null item is never passed to it.
     */
    var callback: ((CarInfo) -> Unit)? = null

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder?, item: CarInfo?) {
        helper?.let {
            helper.setText(R.id.tvName, item?.vehicleNo ?: "")
            helper.itemView.setOnClickListener {
                item?.let {
                    callback?.invoke(it)
                }
            }
        }
    }

}
