/*
 * Manages one popup window at a time, shared across the app through the single popupWindow field
 * of an object. Each show variant acts as a toggle: when a popup is already held, it closes it and
 * returns false. Otherwise it builds a full-width, content-height PopupWindow around the given
 * layout, shows it and returns true. showDatePicker inflates a start/end time panel, wires a wheel
 * picker and buttons to it, passes the result to a DatePickerResultHandler and opens the panel
 * through show. dismiss clears the field, which lets the next show call open a new popup.
 */
package com.weltarix.operation.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import com.liuwan.timepicker.MyTimePickerView
import com.liuwan.timepicker.TPTheme
import com.weltarix.operation.R
import com.weltarix.operation.util.DateUtil
import com.weltarix.operation.util.showToast
import kotlinx.android.synthetic.main.holder_date.view.*

object DropDownUtils {

    // Non-null means a show method opened a popup and dismiss has not yet been called since.
    private var popupWindow: PopupWindow? = null

    /**
     * 获取显示状态
     * @param layout，布局
     * @param dropview，从哪开始的下滑
     */
    fun show(layout: View, dropview: View): Boolean {
        if (popupWindow != null) {
            dismiss()
            return false
        }
        popupWindow = PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        //设置背景
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        // The constructor passed focusable true; this overrides it so the popup does not take
        // focus, and dismissal on outside touch is left to isOutsideTouchable.
        popupWindow!!.isFocusable = false
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.showAsDropDown(dropview)
        return true
    }

    /**
     * 获取显示状态
     * @param layout，布局
     * @param dropview，从哪开始的下滑
     * @param canTouchOutside,外部可点击
     */
    fun show(layout: View, dropview: View, canTouchOutside: Boolean): Boolean {
        if (popupWindow != null) {
            dismiss()
            return false
        }
        popupWindow = PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        //设置背景
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isFocusable = false
        // Passing true here gives the same behaviour as the two-argument show; false keeps the
        // popup open on outside touches.
        popupWindow!!.isOutsideTouchable = canTouchOutside
        popupWindow!!.showAsDropDown(dropview)
        return true
    }

    /**
     * 从中间弹出
     */
    fun showOnCenter(layout: View, dropview: View): Boolean {
        if (popupWindow != null) {
            dismiss()
            return false
        }
        popupWindow = PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        //设置背景
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        // Unlike the drop-down variants, focusable stays true from the constructor, and the popup
        // is placed in the window of dropview with Gravity.FILL and zero offsets instead of being
        // anchored below dropview.
        popupWindow!!.showAtLocation(dropview, Gravity.FILL, 0, 0)
        return true
    }

    /**
     * 从方向弹出
     */
    fun showOnGravity(layout: View, dropview: View,gravity:Int): Boolean {
        if (popupWindow != null) {
            dismiss()
            return false
        }
        popupWindow = PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true)
        //设置背景
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        popupWindow!!.isOutsideTouchable = true
        // The caller's gravity goes straight to showAtLocation with zero offsets, in the window
        // that dropview belongs to; focusable also stays true here.
        popupWindow!!.showAtLocation(dropview, gravity, 0, 0)
        return true
    }

    /**
     * 是否显示
     */
    fun isShowing(): Boolean{
        // False when no popup is held.
        return popupWindow?.isShowing?:false
    }

    /**
     * 关闭弹出框
     */
    fun dismiss() {
        popupWindow?.dismiss()
        // Clearing the field after dismissing is what lets the show methods open a popup again;
        // with nothing open it only leaves the field null.
        popupWindow = null
    }

    /**
     * 关闭弹出框
     */
    fun dismiss(onDismissListener: OnDismissListener) {
        // The listener is attached before dismiss so that it fires for this dismissal.
        popupWindow?.setOnDismissListener(onDismissListener)
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * 弹出监听
     */
    fun setDismissListener(onDismissListener: OnDismissListener) {
        // Does nothing when no popup is held, so it only has effect after a show method returned
        // true.
        popupWindow?.setOnDismissListener(onDismissListener)
    }

    /**
     * 日期选择器
     * @param view，布局，弹出的对象
     * @param startDate, 开始初始时间
     * @param endDate, 结束初始时间
     * @param singleMode,是否是单模式，true是单模式，只有开始时间
     * @param handlerDatePicker, 监听器
     */
    fun showDatePicker(context: Context,view: View,startDate:String,endDate:String,singleMode:Boolean,handlerDatePicker: DatePickerResultHandler?):Boolean{
        //已有弹出框则关闭
        if (popupWindow != null) {
            // As in show, a call while a popup is open closes it and returns false without
            // building a picker.
            dismiss()
            return false
        }

        val holderView = LayoutInflater.from(context).inflate(R.layout.holder_date, null)
        holderView.tvStartTime.text = startDate//设置初始选择时间
        holderView.tvEndTime.text = endDate

        //起始时间和结束时间是否显示
        if (singleMode) {
            // In single mode only the start time is shown and read on submit.
            holderView.llMultiMode.visibility = View.GONE
        }

        //点击关闭
        holderView.data_dissmiss.setOnClickListener {
            dismiss()
        }

        //点击关闭
        holderView.btnCancel.setOnClickListener {
            dismiss()
        }

        //点击确定
        holderView.btnSubmit.setOnClickListener {
            //如果双模式，需要判断两个时间
            if (!singleMode) {
                // Identical strings skip the comparison, so an equal start and end is accepted.
                if(holderView.tvStartTime.text.toString()!=holderView.tvEndTime.text.toString()){
                    // A result of -1 from DateUtil.compareTime(start, end) is taken as the end
                    // coming before the start, and the popup stays open after the toast.
                    if(DateUtil.compareTime(holderView.tvStartTime.text.toString(),holderView.tvEndTime.text.toString())==-1){
                        //结束时间和开始时间相反
                        showToast(context, "结束时间必须大于开始时间")
                        return@setOnClickListener
                    }
                }
            }
            //是否有其他操作
            handlerDatePicker?.apply { if (singleMode) handle(holderView.tvStartTime.text.toString(),holderView.tvStartTime.text.toString()) else  handle(holderView.tvStartTime.text.toString(),holderView.tvEndTime.text.toString()) }
            // Closes only after the handler ran; in single mode the handler received the start
            // time as both arguments.
            dismiss()
        }

        //点击取消
        holderView.btnCancel.setOnClickListener {
            // A view keeps one click listener, so this replaces the earlier btnCancel listener:
            // cancel reports null start and end to the handler, then closes.
            handlerDatePicker?.handle(null,null)
            dismiss()
        }


        // Shared by the row click listeners and the wheel callback below. A value of 0 sends wheel
        // changes to the start time and 1 sends them to the end time.
        var type = 0//选择在起始还是结束
        //点击开始时间
        holderView.llStart.setOnClickListener {
            // Highlights the start row and greys the end row, so the user sees which value the
            // wheel edits.
            holderView.tvStartTitle.setTextColor(holderView.resources.getColor(R.color.colorPrimary))
            holderView.tvStartTime.setTextColor(holderView.resources.getColor(R.color.colorPrimary))
            holderView.tvEndTitle.setTextColor(Color.BLACK)
            holderView.tvEndTime.setTextColor(holderView.resources.getColor(R.color.colorGrey))
            type = 0
            //滚轮同步到开始时间
            holderView.myTimerPickerView.setSelectedTime(holderView.tvStartTime.text.toString())
        }

        //点击结束时间
        holderView.llEnd.setOnClickListener {
            // Mirrors the start row handler and switches the wheel to edit the end time.
            holderView.tvEndTitle.setTextColor(holderView.resources.getColor(R.color.colorPrimary))
            holderView.tvEndTime.setTextColor(holderView.resources.getColor(R.color.colorPrimary))
            holderView.tvStartTitle.setTextColor(Color.BLACK)
            holderView.tvStartTime.setTextColor(holderView.resources.getColor(R.color.colorGrey))
            type = 1
            //滚轮同步到结束时间
            holderView.myTimerPickerView.setSelectedTime(holderView.tvEndTime.text.toString())
        }

        //滚轮选中事件
        holderView.myTimerPickerView.init(object : MyTimePickerView.ResultHandler {
            override fun handle(time: String) {
                when (type) {
                    0 -> {
                        //刷新选择起始时间
                        holderView.tvStartTime.text = time
                        //如果开始时间和结束时间不同，需要判断开始时间和结束时间先后顺序
                        if(holderView.tvStartTime.text.toString()!=holderView.tvEndTime.text.toString()){
                            // If the new start reads as later than the end, the end is set to the
                            // same value, so this pick does not leave the range inverted.
                            if(DateUtil.compareTime(holderView.tvStartTime.text.toString(),holderView.tvEndTime.text.toString())==-1){
                                //结束时间和开始时间相反,将结束时间设置为开始时间
                                holderView.tvEndTime.text = time
                            }
                        }
                    }
                    1 -> {
                        //刷新选择结束时间
                        holderView.tvEndTime.text = time
                        //如果开始时间和结束时间不同，需要判断开始时间和结束时间先后顺序
                        if(holderView.tvStartTime.text.toString()!=holderView.tvEndTime.text.toString()){
                            // Symmetric case: an end picked earlier than the start sets the start
                            // to the same value.
                            if(DateUtil.compareTime(holderView.tvStartTime.text.toString(),holderView.tvEndTime.text.toString())==-1){
                                //结束时间和开始时间相反，将开始时间设置为结束时间
                                holderView.tvStartTime.text = time
                            }
                        }
                    }
                }
            }

        }, DateUtil.getTimeFormatter(DateUtil.getYearBefore(1),"yyyy-MM-dd HH:mm"), DateUtil.getSystemTime())

        //默认选中开始时间
        holderView.llStart.performClick()

        //设置样式
        holderView.myTimerPickerView.setColorTheme(object : TPTheme {
            // Unselected wheel items use colorGrey, and the selected item is black.
            override fun colorTextNormal(): Int {
                return holderView.resources.getColor(R.color.colorGrey)
            }

            override fun colorTextSelect(): Int {
                return Color.BLACK
            }
        });

        // Returns true here, because the check at the top already ensured that no popup is held.
        return show(holderView,view)
    }


    /**
     * 弹出回调
     */
    interface DatePickerResultHandler {
        /**
         * Receives the start and end strings on submit, the start string twice in single mode, and
         * null for both on cancel.
         */
        fun handle(startTime:String?,endTime:String?)
    }

    /**
     * 弹出回调
     */
    interface DayWeekMonthPickerResultHandler {
        fun handle(info:String,selectDate:String,type:Int)
    }

    /**
     * 弹出回调
     */
    interface StringPickerResultHandler {
        fun handle(info:String)
    }
}
