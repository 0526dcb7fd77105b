/*
 * Builds the rows of a video playback filter panel, lets the user change each row through list
 * dialogs or a time picker, and turns the final choices into a FilterParam. createFilterList must
 * run first: it sets startTime and endTime to the last hour and stores the rows in items, which
 * the click and update paths read. A click is routed by comparing the tapped row's title with
 * localized strings. The chosen value is then written into the row with that title by updateFiled
 * before the adapter is refreshed. The selected channel, stream index and time range stay in
 * fields that generateFilterParam reads at the end.
 */
package com.weltarix.operation.monitor.filter

import android.content.Context
import android.util.Log
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.Channel
import com.weltarix.operation.bean.FilterItem
import com.weltarix.operation.bean.FilterParam
import com.weltarix.operation.util.DateUtil

class VideoFilter(channelList: List<Channel>?) : Filter() {
    private val tag = "VideoFilter"
    /**
     * Id of the selected channel; 0 comes from the placeholder entry and means no channel
     * restriction.
     */
    private var channel: Long = 0
    /**
     * Index picked in the stream dialog (0 all, 1 main, 2 child), passed to FilterParam unchanged.
     */
    private var stream: Int = 0
    /**
     * Label text of the chosen media option, not an index.
     */
    private var mediaType = ""
    /**
     * Index 0 is always the placeholder Channel(0, 0, 0); real channels follow in input order.
     */
    private val channelList: List<Channel>

    init {
        // 第一项为“全部通道”占位
        val list = ArrayList<Channel>()
        // Keeping the placeholder at index 0 lets a dialog position map straight onto this list in
        // selectChannel; a null input leaves only the placeholder.
        list.add(Channel(0, 0, 0))
        if (channelList != null) {
            channelList.forEach {
                Log.d(tag, "channel channelId ${it.channelId}")
                Log.d(tag, "channel codeStreamType ${it.codeStreamType}")
                Log.d(tag, "channel videoType ${it.videoType}\n")
                list.add(it)
            }
        }
        this.channelList = list
    }


    /**
     * Rebuilds all rows and resets the range to the last hour, so any earlier selection in the
     * rows and times is replaced each time this runs.
     */
    override fun createFilterList(context: Context, carNum: String): List<FilterItem> {
        val list = ArrayList<FilterItem>()
        // 结束时间，当前时间
        var systemTime = DateUtil.getSystemTime()
        // The times must be set before the start and end items are built, because those items read
        // startTime and endTime.
        endTime = systemTime
        // 开始时间，一个小时前
        var timeByHourAmount = DateUtil.getTimeByHourAmount(-1)
        startTime = timeByHourAmount
        // The car number is carried in the title with an empty value, so no click branch matches
        // it and tapping it does nothing.
        list.add(
            FilterItem(
                context.getString(R.string.filter_car_num) + "：" + carNum, "", false
            )
        )
        // The initial label "one hour ago" matches the range just set, keeping this row consistent
        // with the start and end rows.
        list.add(
            FilterItem(
                context.getString(R.string.filter_play_time),
                context.getString(R.string.filter_one_hour_ago),
                true
            )
        )
        list.add(
            FilterItem(
                context.getString(R.string.filter_channel_condition),
                context.getString(R.string.filter_channel_condition_default),
                true
            )
        )
        list.add(
            FilterItem(
                context.getString(R.string.filter_stream_condition),
                context.getString(R.string.filter_stream_all),
                true
            )
        )

        list.add(
            FilterItem(
                context.getString(R.string.filter_media_condition),
                context.getString(R.string.filter_media_all),
                true
            )
        )

        list.add(
            FilterItem(
                context.getString(R.string.filter_start_time),
                startTime,
                true
            )
        )

        list.add(
            FilterItem(
                context.getString(R.string.filter_end_time),
                endTime,
                true
            )
        )
        // Stored so that the click handler and updateFiled can find rows by title; before this
        // runs, items is null and clicks are ignored.
        items = list
        return list
    }

    override fun onItemClickListener(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int
    ) {
        // Local copy lets the nullable property be smart-cast for the checks below.
        val items = items

        if (items != null) {
            // Guards against a position beyond the stored rows, for example a click arriving after
            // the list was replaced.
            if (position >= items.size) {
                return
            }
            val context = view.context
            if (context != null) {
                // Routing depends on titles, not positions, so rows can be reordered safely as
                // long as every title stays distinct.
                val title = items[position].title

                if (title == context.getString(R.string.filter_play_time)) {
                    selectTimeQuick(view, adapter)
                } else if (title == context.getString(R.string.filter_start_time)) {
                    selectStartTime(view, adapter)
                } else if (title == context.getString(R.string.filter_end_time)) {
                    selectEndTime(view, adapter)
                } else if (title == context.getString(R.string.filter_channel_condition)) {
                    selectChannel(view, adapter)
                } else if (title == context.getString(R.string.filter_stream_condition)) {
                    selectStream(view, adapter)
                } else if (title == context.getString(R.string.filter_media_condition)) {
                    selectMediaType(view, adapter)
                }
            }
        }

    }

    private fun selectTimeQuick(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        val context = view.context
        val list = listOf(
            context.getString(R.string.filter_one_hour_ago),
            context.getString(R.string.filter_today),
            context.getString(R.string.filter_yesterday),
            context.getString(R.string.filter_the_day_before_yesterday),
            context.getString(R.string.filter_custom)
        )
        showListDialog(view, list) {
            var select: String? = null
            // Each preset sets both ends of the range; for example, choosing index 2 sets
            // startTime and endTime to the start and end of the day one day back.
            when (it) {
                0 -> {
                    select = context.getString(R.string.filter_one_hour_ago)
                    // 开始时间，一个小时前
                    var timeByHourAmount = DateUtil.getTimeByHourAmount(-1)
                    startTime = timeByHourAmount
                    // 结束时间，当前时间
                    var systemTime = DateUtil.getSystemTime()
                    endTime = systemTime

                }
                1 -> {
                    select = context.getString(R.string.filter_today)
                    //开始时间，当天开始
                    startTime = DateUtil.getDayStartByAmount(0)
                    //结束时间，当天结束
                    endTime = DateUtil.getDayEndByAmount(0)
                }
                2 -> {
                    select = context.getString(R.string.filter_yesterday)
                    //开始时间，昨天开始
                    startTime = DateUtil.getDayStartByAmount(-1)
                    //结束时间，昨天结束
                    endTime = DateUtil.getDayEndByAmount(-1)
                }
                3 -> {
                    select = context.getString(R.string.filter_the_day_before_yesterday)
                    //开始时间，前天开始
                    startTime = DateUtil.getDayStartByAmount(-2)
                    //结束时间，前天结束
                    endTime = DateUtil.getDayEndByAmount(-2)
                }
                // Custom leaves the current startTime and endTime untouched so the user can pick
                // them afterwards.
                4 -> {
                    // 手动选择时，不需要更新时间
                    select = context.getString(R.string.filter_custom)
                }
            }
            // 更新开始时间和结束时间
            updateFiled(context.getString(R.string.filter_start_time), startTime)
            updateFiled(context.getString(R.string.filter_end_time), endTime)

            // select stays null only if the dialog reports an index outside 0 to 4, in which case
            // the play time row keeps its old label.
            if (select != null) {
                // 更新筛选项
                updateFiled(context.getString(R.string.filter_play_time), select)
            }
            adapter.notifyDataSetChanged()

        }
    }

    /**
     * Scans every row and sets the value on each one whose title equals filed; an unknown title,
     * or null items, changes nothing.
     */
    fun updateFiled(filed: String, value: String) {
        val items = items
        if (items != null) {
            items.forEach {
                if (it.title == filed) {
                    it.value = value
                }
            }
        }
    }

    private fun selectChannel(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        val context = view.context
        val list = ArrayList<String>()
        list.add(context.getString(R.string.filter_channel_condition_default))
        val size = channelList.size
        // Starts at 1 because the default label added above stands for the placeholder, so dialog
        // position i equals channelList index i. Channels with ids 3 and 5 give [all, channel 3,
        // channel 5]; picking 2 yields channelList[2].channelId = 5.
        for (i in 1 until size) {
            val channel = channelList.get(i)
            list.add(context.getString(R.string.filter_channel) + channel.channelId)
        }
        showListDialog(view, list) {
            channel = channelList.get(it).channelId
            var select: String
            // An id of 0 is shown with the default "all channels" label rather than a numbered
            // one.
            if (channel == 0L) {
                select = context.getString(R.string.filter_channel_condition_default)
            } else {
                select = context.getString(R.string.filter_channel) + channel
            }
            updateFiled(context.getString(R.string.filter_channel_condition), select)
            adapter.notifyDataSetChanged()
        }
    }

    private fun selectStream(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        val context = view.context
        context?.let {
            val list = listOf(
                context.getString(R.string.filter_stream_all),
                context.getString(R.string.filter_stream_main),
                context.getString(R.string.filter_stream_child)
            )
            showListDialog(view, list) {
                // The index is stored, not the label, because FilterParam takes stream as a
                // number.
                this.stream = it
                updateFiled(context.getString(R.string.filter_stream_condition), list.get(it))
                adapter.notifyDataSetChanged()
            }
        }

    }

    private fun selectMediaType(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        val context = view.context
        context?.let {
            val list = listOf(
                context.getString(R.string.filter_media_all),
                context.getString(R.string.filter_media_audio),
                context.getString(R.string.filter_media_video),
                context.getString(R.string.filter_media_video_audio)
            )
            showListDialog(view, list) {
                // The same label text is stored and shown in the row.
                mediaType = list.get(it)
                updateFiled(context.getString(R.string.filter_media_condition), mediaType)
                adapter.notifyDataSetChanged()
            }
        }

    }

    private fun selectStartTime(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        // The picker opens at the current start time. A manual pick no longer matches a preset, so
        // the play time row is switched to custom.
        showTimePicker(view, startTime) {
            val context = view.context
            updateFiled(context.getString(R.string.filter_start_time), it)
            updateFiled(
                context.getString(R.string.filter_play_time),
                context.getString(R.string.filter_custom)
            )
            adapter.notifyDataSetChanged()
            startTime = it
        }
    }

    private fun selectEndTime(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        // Mirrors selectStartTime for the end of the range, with the picker opening at the current
        // end time.
        showTimePicker(view, endTime) {
            val context = view.context
            updateFiled(context.getString(R.string.filter_end_time), it)
            updateFiled(
                context.getString(R.string.filter_play_time),
                context.getString(R.string.filter_custom)
            )
            adapter.notifyDataSetChanged()
            endTime = it
        }
    }


    /**
     * Appends ":00" to each stored time string, and passes the channel id (0 for all channels) and
     * the stream index as they are.
     */
    override fun generateFilterParam(): FilterParam {
        return FilterParam(
            startTime + ":00",
            endTime + ":00",
            channel,
            stream
        )
    }


}
