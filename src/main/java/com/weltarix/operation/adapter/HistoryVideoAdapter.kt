/*
 * Fills recorded-video rows with channel, stream type, and start and end times, and forwards taps
 * on the time button to the adapter's child-click listener.
 */
package com.weltarix.operation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.HistoryVideoInfo

class HistoryVideoAdapter(data: List<HistoryVideoInfo>) : BaseQuickAdapter<HistoryVideoInfo, BaseViewHolder>(R.layout.item_video_channel,data) {

    override fun convert(helper: BaseViewHolder?, item: HistoryVideoInfo?) {
        helper?.let {
            item?.let {
                // Channel numbers get a CH prefix, so channelId 3 shows as CH3.
                helper.setText(R.id.tvChannel, "CH"+item.channelId)
                helper.setText(R.id.tvStream, item.codeStreamTypeValue)
                helper.setText(R.id.tvStartAt, item.startTime)
                helper.setText(R.id.tvEndAt, item.endTime)
                helper.addOnClickListener(R.id.btnTime)
            }
        }
    }
}
