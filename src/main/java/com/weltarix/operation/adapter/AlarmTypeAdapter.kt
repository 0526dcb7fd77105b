/*
 * Single-choice list of alarm type labels. The row whose adapter position equals selectIndex is
 * drawn blue with its check icon shown, and every other row is black without it.
 */
package com.weltarix.operation.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R

class AlarmTypeAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_select_list, data) {

    /**
     * Starts at 0, so the first row shows as chosen until set otherwise.
     */
    private var selectIndex = 0

    fun getSelectIndex(): Int {
        return selectIndex
    }

    /**
     * Changes only the stored index; rows redraw after the caller notifies the adapter.
     */
    fun setSelectIndex(selectIndex: Int) {
        this.selectIndex = selectIndex
    }

    override fun convert(helper: BaseViewHolder?, item: String?) {
        if (helper != null) {
            helper.setText(R.id.tvInfo, item ?: "")
            if (selectIndex == helper.adapterPosition) {
                helper.setTextColor(R.id.tvInfo, mContext.resources.getColor(R.color.colorBlue))
                helper.setVisible(R.id.ivCheck, true)
            } else {
                helper.setTextColor(R.id.tvInfo, Color.BLACK)
                helper.setVisible(R.id.ivCheck, false)
            }
        }
    }
}
