/*
 * Binds vehicle detail entries as name and value rows, writing an empty string for a null item or
 * field so recycled rows are cleared.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.CarDetailData

class CarDetailAdapter(data: List<CarDetailData>) :
    BaseQuickAdapter<CarDetailData, BaseViewHolder>(R.layout.item_car_detail, data) {

    @SuppressLint("ResourceAsColor")
    override fun convert(helper: BaseViewHolder?, item: CarDetailData?) {
        if (helper != null) {
            helper.setText(R.id.tvName, item?.name ?: "")
            helper.setText(R.id.tvValue, item?.value ?: "")
        }
    }
}
