/*
 * Builds and drives a four-row track filter: car number, a quick play-time preset, start time and
 * end time. createFilterList must run first, since it sets the default one-hour window in the
 * shared startTime/endTime fields and stores the rows in items. Clicks are routed by matching row
 * titles, and they open a list dialog or a time picker. Each pick writes to both the shared fields
 * and the row values, then redraws the adapter. generateFilterParam reads the shared fields to
 * build the query.
 */
package com.weltarix.operation.monitor.filter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.weltarix.operation.R
import com.weltarix.operation.bean.FilterItem
import com.weltarix.operation.bean.FilterParam
import com.weltarix.operation.util.DateUtil

class TrackFilter : Filter() {
    override fun createFilterList(context: Context, carNum: String): MutableList<FilterItem> {
        val list = mutableListOf<FilterItem>()
        // Each call resets the shared window: end is the current system time and start is one hour
        // earlier, and any earlier picks are discarded.
        val defaultEndTime = DateUtil.getSystemTime()
        endTime = defaultEndTime
        val defaultStartTime = DateUtil.getTimeByHourAmount(-1)
        startTime = defaultStartTime

        list.add(
            FilterItem(
                "${context.getString(R.string.filter_car_num)}\uff1a${carNum}",
                "",
                false
            )
        )
        // The preset row starts on the one-hour-ago label so that it matches the default window
        // set above.
        list.add(
            FilterItem(
                context.getString(R.string.filter_play_time),
                context.getString(R.string.filter_one_hour_ago),
                true
            )
        )
        list.add(
            FilterItem(
                context.getString(R.string.filter_start_time),
                startTime!!,
                true
            )
        )
        list.add(
            FilterItem(
                context.getString(R.string.filter_end_time),
                endTime!!,
                true
            )
        )

        // Kept so that the click handler and updateFiled can find rows later; until this runs,
        // items is null and clicks do nothing.
        this.items = list
        return list
    }

    override var items: List<FilterItem>? = null

    override fun onItemClickListener(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        items?.let {
            // Ignores positions past the end of the stored rows.
            if (position >= it.size)
                return

            val context = view.context ?: return

            // Dispatch compares titles against the current localized strings, so titles must stay
            // distinct. The car number row's title also holds the number, so it matches no branch
            // and clicking it does nothing.
            when (it[position].title) {
                context.getString(R.string.filter_play_time) -> selectTimeQuick(view, adapter)
                context.getString(R.string.filter_start_time) -> selectStartTime(view, adapter)
                context.getString(R.string.filter_end_time) -> selectEndTime(view, adapter)
            }
        }
    }

    private fun selectTimeQuick(
        view: View,
        adapter: BaseQuickAdapter<Any, BaseViewHolder>
    ) {
        val context = view.context
        val items = listOf(
            context.getString(R.string.filter_one_hour_ago),
            context.getString(R.string.filter_today),
            context.getString(R.string.filter_yesterday),
            context.getString(R.string.filter_the_day_before_yesterday),
            context.getString(R.string.filter_custom),
        )
        // Index follows the order of the list above: 0 is the last hour; 1 to 3 are whole days
        // with offsets 0, -1 and -2, using day start and end. Index 4 (custom) only relabels the
        // preset row and leaves both times unchanged.
        showListDialog(view, items) { index ->   //time quick select callback
            var timeQuick: String? = null
            when (index) {
                0 -> {
                    timeQuick = context.getString(R.string.filter_one_hour_ago)
                    startTime = DateUtil.getTimeByHourAmount(-1)
                    endTime = DateUtil.getSystemTime()
                }
                1 -> {
                    timeQuick = context.getString(R.string.filter_today)
                    startTime = DateUtil.getDayStartByAmount(0)
                    endTime = DateUtil.getDayEndByAmount(0)
                }
                2 -> {
                    timeQuick = context.getString(R.string.filter_yesterday)
                    startTime = DateUtil.getDayStartByAmount(-1)
                    endTime = DateUtil.getDayEndByAmount(-1)
                }
                3 -> {
                    timeQuick = context.getString(R.string.filter_the_day_before_yesterday)
                    startTime = DateUtil.getDayStartByAmount(-2)
                    endTime = DateUtil.getDayEndByAmount(-2)
                }
                4 -> timeQuick = context.getString(R.string.filter_custom)
            }


            // Rows are rewritten from the shared fields even for custom, so they keep their last
            // values.
            startTime?.let {
                updateFiled(context.getString(R.string.filter_start_time), it)
            }

            endTime?.let {
                updateFiled(context.getString(R.string.filter_end_time), it)
            }

            timeQuick?.let {
                updateFiled(context.getString(R.string.filter_play_time), it)
            }

            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Sets the value on every row whose title equals filed; does nothing if items is null or no
     * title matches.
     */
    private fun updateFiled(filed: String, value: String) {
        items?.let {
            it.forEach { item ->
                if (item.title == filed) {
                    item.value = value
                }
            }
        }
    }

    /**
     * Does nothing if startTime is null; otherwise the picker opens at the current start.
     */
    private fun selectStartTime(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        startTime?.let {
            showTimePicker(
                view,
                it
            ) { selectTime ->

                val context = view.context
                // A hand-picked time no longer matches a preset, so the preset row is switched to
                // the custom label.
                updateFiled(context.getString(R.string.filter_start_time), selectTime)
                updateFiled(
                    context.getString(R.string.filter_play_time),
                    context.getString(R.string.filter_custom)
                )
                adapter.notifyDataSetChanged()

                // The row is already updated above, so assigning the field after the redraw does
                // not change what is shown.
                startTime = selectTime
            }
        }
    }

    private fun selectEndTime(view: View, adapter: BaseQuickAdapter<Any, BaseViewHolder>) {
        // Mirrors selectStartTime for the end bound, with the same null guard and the same relabel
        // to custom.
        endTime?.let {
            showTimePicker(view, it) { selectTime ->

                val context = view.context
                updateFiled(context.getString(R.string.filter_end_time), selectTime)
                updateFiled(
                    context.getString(R.string.filter_play_time),
                    context.getString(R.string.filter_custom)
                )
                adapter.notifyDataSetChanged()

                endTime = selectTime
            }
        }
    }

    /**
     * Appends ":00" to each stored time, giving both values a zero seconds field.
     */
    override fun generateFilterParam(): FilterParam {
        return FilterParam(
            startTime + ":00",
            endTime + ":00"
        )
    }

}
