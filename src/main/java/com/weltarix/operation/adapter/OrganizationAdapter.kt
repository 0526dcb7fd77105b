/*
 * Renders a flattened organization tree in which each row is indented by its level, shows online
 * over total counts, and can be expanded, collapsed or opened. Expansion uses the adapter's own
 * collapse and expand at the row's current position. Rows with vehicles open CarListActivity and
 * pass the vehicle list as JSON under the CarList extra.
 */
package com.weltarix.operation.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.text.Html
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.bean.OrgListRes
import com.weltarix.operation.organization.CarListActivity

class OrganizationAdapter(data: MutableList<OrgListRes>?) : BaseMultiItemQuickAdapter<OrgListRes, BaseViewHolder>(data) {

    /**
     * Item types 0 to 6 all use the same row layout, so levels differ only in what convert sets,
     * chiefly the left margin.
     */
    init {
        addItemType(0, R.layout.item_organization_list)
        addItemType(1, R.layout.item_organization_list)
        addItemType(2, R.layout.item_organization_list)
        addItemType(3, R.layout.item_organization_list)
        addItemType(4, R.layout.item_organization_list)
        addItemType(5, R.layout.item_organization_list)
        addItemType(6, R.layout.item_organization_list)
    }

    @SuppressLint("NewApi")
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun convert(helper: BaseViewHolder?, item: OrgListRes?) {
        helper?.let {
            val tvItem = helper.getView<TextView>(R.id.tvItem)
            val llParams = tvItem.layoutParams as RelativeLayout.LayoutParams
            // Builds new params from the existing ones and adds the rule that places the title
            // left of the unfold area.
            val newParams = RelativeLayout.LayoutParams(llParams)
            newParams.addRule(RelativeLayout.LEFT_OF, R.id.llUnfold)
            // The indent grows by 50 px per level from a base of 30: level 0 gives 30 and level 2
            // gives 130. A null item counts as level 0.
            newParams.setMargins((item?.levelType ?: 0) * 50 + 30,0,0,0)
            tvItem.layoutParams = newParams
            tvItem.isSelected = true


            helper.setText(R.id.tvItem, item?.text)
            helper.setText(
                R.id.tvCount,
                Html.fromHtml("(<font color='#10BF5A'>${item?.onlineCount}</font>/${item?.totalCount})")
            )

            if (item?.isExpanded == true) {
                helper.setImageResource(R.id.right_icon, R.mipmap.up_icon)
            } else {
                helper.setImageResource(R.id.right_icon, R.mipmap.down_icon)
            }

            // Childless rows replace the up or down arrow with a right arrow.
            if ((item?.children?.size ?: 0) <= 0) {
                helper.setImageResource(R.id.right_icon, R.mipmap.right_icon)
            } 
            // With children, the arrow toggles expansion. Without children but with vehicles, it
            // opens the car list instead. Otherwise it does nothing.
            helper.getView<LinearLayout>(R.id.llUnfold).setOnClickListener {
            // 展开
        if ((item?.children?.isNotEmpty() == true)) {
            // 收起
            if (item?.isExpanded == true) {
                collapse(helper.adapterPosition)
            } else {
                expand(helper.adapterPosition)
            }
        } else if ((item?.vehicleList?.size ?: 0) > 0) {
            mContext.startActivity(Intent(mContext, CarListActivity::class.java).apply {
                putExtra("CarList",Gson().toJson(item?.vehicleList))
            })
        }
    }
    // 有车的监控点单击处理
    helper.itemView.setOnClickListener {
        // A row tap opens the same car list, but only when the row has vehicles and a non-null id.
        if ((item?.vehicleList?.size ?: 0) > 0) {
            if (item?.id != null) {
                mContext.startActivity(
                    Intent(
                        mContext,
                        CarListActivity::class.java
                    ).apply {
                    putExtra(
                        "CarList",
                        Gson().toJson(item?.vehicleList)
                    ) })
            }
        }
    }
        }

    }
}
