/*
 * Gives filter screens shared popups, a list chooser and a date-time picker, both shown at the
 * bottom through one PopupWindow that dims the Activity while open. Subclasses build the items,
 * handle item clicks and produce a FilterParam; the time checks here parse startTime and endTime
 * after appending seconds. A show request while a popup is open closes it instead, and dismissal
 * restores full brightness.
 */
package com.weltarix.operation.monitor.filter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.liuwan.timepicker.MyTimePickerView
import com.liuwan.timepicker.TPTheme
import com.weltarix.operation.R
import com.weltarix.operation.adapter.SimpleAdapter
import com.weltarix.operation.bean.FilterItem
import com.weltarix.operation.bean.FilterParam
import com.weltarix.operation.util.DateUtil

/**
 * Description:筛选基类
 */
abstract class Filter  {

    /**
     * Null whenever no popup is showing; hidePopupWindow and the dismiss listener both clear it.
     */
    private var popupWindow: PopupWindow? = null
    protected open var items: List<FilterItem>? = null
    abstract fun createFilterList(context: Context, carNum:String) : List<FilterItem>
    protected var startTime = ""
    protected var endTime = ""

    abstract fun onItemClickListener(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int)
    abstract fun generateFilterParam () : FilterParam
    /**
     * Callers can test this first, since the parsing checks below need both bounds filled.
     */
    fun isEmptyTime() : Boolean{
        if (startTime.isEmpty()) return true
        if (endTime.isEmpty()) return true
        return false
    }


    fun isInOneDay() :Boolean{
        val start = DateUtil.parseTime("$startTime:00")
        val end = DateUtil.parseTime("$endTime:00")
        // Appends seconds before parsing, then compares with 86,400,000 ms: a gap of exactly one
        // day gives false, and a reversed range gives true because the difference is negative.
        return end - start < 1000L * 60 * 60 * 24
    }

    fun isStartGreaterThenEnd() : Boolean {
        val start = DateUtil.parseTime("$startTime:00")
        val end = DateUtil.parseTime("$endTime:00")
        // Equal times count here, so a zero-length range is reported as invalid order.
        return start >= end
    }

    /**
     * Tapping an item closes the popup first, then passes its index to listener; Cancel only
     * closes it.
     */
    fun showListDialog(view: View, conditions: List<String>, listener:(Int)->Unit) {

        val layout = LayoutInflater.from(view.context).inflate(R.layout.layout_filter_list, null)

        //列表初始化
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        layout.findViewById<RecyclerView>(R.id.rvFilterList).layoutManager = layoutManager
        layout.findViewById<RecyclerView>(R.id.rvFilterList).addItemDecoration(DividerItemDecoration(view.context, LinearLayoutManager.VERTICAL))
        layout.findViewById<Button>(R.id.btnListCancel).setOnClickListener {
             hidePopupWindow()
        }

        val adapter = SimpleAdapter(conditions)
        adapter.setOnItemChildClickListener { adapter, view, postion ->
            hidePopupWindow()
            listener.invoke(postion)
        }
        layout.findViewById<RecyclerView>(R.id.rvFilterList).adapter = adapter

        showPopupWindow(layout, view, Gravity.BOTTOM)

    }

    private fun showPopupWindow(layout: View, dropview: View, gravity: Int) {


        // Dimming happens before the open-popup check, so on that path the old popup's dismiss
        // listener sets alpha back to 1.
        val context = dropview.context
        if (context is Activity) {
            val lp = context.window.attributes
            lp.alpha = 0.7f
            context.window.attributes = lp

        }
        // A second request while a popup exists only dismisses it and does not show the new
        // layout.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            return
        } else {
            // Focusable, full width and wrapping its height; isOutsideTouchable lets a touch
            // outside dismiss it.
            popupWindow = PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            popupWindow!!.setBackgroundDrawable(BitmapDrawable())
            popupWindow!!.isOutsideTouchable = true

        }

        popupWindow?.showAtLocation(dropview, gravity, 0, 0)
        // Clearing the field lets the next show request build a fresh popup.
        popupWindow?.setOnDismissListener {
            popupWindow = null
            if (context is Activity) {
                val lp = context.window.attributes
                lp.alpha = 1f
                context.window.attributes = lp

            }
        }
    }

    fun hidePopupWindow() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * The picker's ResultHandler does nothing; the value is read with getSelectDate only on
     * Commit, after the popup closes.
     */
    fun showTimePicker(view: View, currentTime :String, listener: (String) -> Unit){
        val layout = LayoutInflater.from(view.context).inflate(R.layout.layout_filter_time_picker,null)
        layout.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            hidePopupWindow()
        }
        layout.findViewById<Button>(R.id.btnCommit).setOnClickListener {
            hidePopupWindow()
            listener.invoke(layout.findViewById<MyTimePickerView>(R.id.myTimerPickerView).getSelectDate())
        }
        // Selectable range runs from DateUtil.getMonth(-6) to DateUtil.getYearBefore(0), both
        // formatted as yyyy-MM-dd HH:mm.
        layout.findViewById<MyTimePickerView>(R.id.myTimerPickerView).init(
                MyTimePickerView.ResultHandler { time -> },
                DateUtil.getTimeFormatter(DateUtil.getMonth(-6),"yyyy-MM-dd HH:mm"),
                DateUtil.getTimeFormatter(DateUtil.getYearBefore(0),"yyyy-MM-dd HH:mm")

        )
        layout.findViewById<MyTimePickerView>(R.id.myTimerPickerView).setColorTheme(
                object : TPTheme {
                    override fun colorTextNormal(): Int {
                        return layout.resources.getColor(R.color.colorGrey)
                    }

                    override fun colorTextSelect(): Int {
                        return Color.BLACK
                    }
                }
        )
        // Preselects currentTime after init and theming, just before the popup is shown.
        layout.findViewById<MyTimePickerView>(R.id.myTimerPickerView).setSelectedTime(currentTime)
        showPopupWindow(layout,view, Gravity.BOTTOM)
    }
}
