/*
 * Binds filter entries to rows showing a title, a value and an optional arrow, and reports row
 * taps through the adapter's child-click listener.
 */
package com.weltarix.operation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.FilterItem

class FilterAdapter(data: List<FilterItem>) : BaseQuickAdapter<FilterItem, BaseViewHolder>(R.layout.item_filter,data) {

    override fun convert(helper: BaseViewHolder?, item: FilterItem?) {
        helper?.let {
            helper.setText(R.id.tvTitle, item?.title?:"")
            helper.setText(R.id.tvValue, item?.value?:"")
            // The arrow is visible only when showIcon is true; null or false hides it.
            helper.setGone(R.id.ivEnter, item?.showIcon==true)
            helper.addOnClickListener(R.id.rlFilterItem)
        }
    }
}
