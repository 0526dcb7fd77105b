/*
 * Shows plain strings as filter conditions and reports taps on each label through the adapter's
 * child-click listener. A null helper skips binding.
 */
package com.weltarix.operation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R

class SimpleAdapter(data: List<String> ) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_filter_condition,data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tvFilterCondition, item)
        helper?.addOnClickListener(R.id.tvFilterCondition)
    }
}
