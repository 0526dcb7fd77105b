/*
 * Shows a paged, pull-to-refresh list of alarm messages that can be filtered by alarm type, time
 * range and vehicle number, and reloads itself on a timer. Every filter lives in the one shared
 * AlarmListParam: each filter change sets param.current back to 1, clears alarmList and asks the
 * presenter for that page. The presenter then answers through getAlarmListSuccess or
 * getAlarmListFailed, which fill the adapter or roll back the page number. While the page is
 * shown, a Timer reloads the first page, but only after ten seconds without touch or scroll
 * activity and only when no custom time range is picked. onViewCreated must build the adapter
 * before any request is sent, since the callbacks write into it.
 */
package com.weltarix.operation.alarm

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.adapter.AlarmListAdapter
import com.weltarix.operation.adapter.AlarmTypeAdapter
import com.weltarix.operation.alarm.constract.AlarmConstract
import com.weltarix.operation.alarm.impl.AlarmPresenterImpl
import com.weltarix.operation.base.BaseViewFragment
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.bean.AlarmListRes
import com.weltarix.operation.bean.AlarmMessage
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.more.AlarmConfigActivity
import com.weltarix.operation.util.DateUtil
import com.weltarix.operation.util.FPTextWatcher
import com.weltarix.operation.util.SoftKeyBoardListener
import com.weltarix.operation.util.showToast
import com.weltarix.operation.widget.DropDownUtils
import com.weltarix.operation.manager.AccountManager

import java.util.Timer
import java.util.TimerTask

class AlarmFragment : BaseViewFragment<AlarmConstract.AlarmPresenter>(), AlarmConstract.AlarmView {

    /**
     * Set while the user has picked a custom time range. It stops the timer reloads, which would
     * reset the range to today.
     */
    var isSelectTime = false
    /**
     * Time in milliseconds of the last touch, scroll or time pick. The timer waits until ten
     * seconds have passed since then; 0 means the next tick reloads.
     */
    var touchDate: Long = 0
    /**
     * Holds the current page and filters for every request.
     */
    var param = AlarmListParam()
    /**
     * Rows loaded so far across pages. Item clicks read from this list by position.
     */
    var alarmList: ArrayList<AlarmMessage> = ArrayList()
    private var alarmListAdapter: AlarmListAdapter? = null
    private val refreshInterval: Long = 10 * 1000  //定时刷新列表的时间间隔(ms)
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /** True while the alarm page is the one shown, as MonitorActivity tells onHiddenChanged. */
    private var isPageShown = false
    /**
     * Set once a page comes back short or empty. Load-more then stops asking for further pages.
     */
    private var isNoData = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val view = inflater.inflate(R.layout.fragment_alarm, container, false)
        // Shows the search cursor only while the soft keyboard is up.
        SoftKeyBoardListener.setListener(view, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                val etSearch: EditText = this@AlarmFragment.requireView().findViewById(R.id.etSearch)
                etSearch.isCursorVisible = true
            }

            override fun keyBoardHide(height: Int) {
                val etSearch: EditText = this@AlarmFragment.requireView().findViewById(R.id.etSearch)
                etSearch.isCursorVisible = false
            }
        })

        return view
    }

    /**
     * The timer stops while the screen is paused and runs again on resume if the alarm page is
     * the one shown.
     */
    override fun onPause() {
        super.onPause()
        stop()
    }

    override fun onResume() {
        super.onResume()
        if (isPageShown) start()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens the alarm-type drop-down and, if it opened, hides the keyboard and highlights the
        // type button (index 0).
        requireView().findViewById<LinearLayout>(R.id.llType).setOnClickListener {

            val llType: LinearLayout = requireView().findViewById<LinearLayout>(R.id.llType)

            val shown = showAlarmTypeView(llType)
            if (shown)
            {
                val etSearch: EditText = requireView().findViewById<EditText>(R.id.etSearch)
                hideKeyboard(etSearch)
                updateButtonState(0)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.llTime).setOnClickListener {

            // The picker opens on the current range, or on the system time when no range is set.
            val startDate = if (param.startTime!=null && param.startTime!!.isNotEmpty())  DateUtil.getTimeFormatter(param.startTime!! + "00:00", "yyyy-MM-dd HH:mm") else DateUtil.getSystemTime()
            val endDate = if (param.endTime!=null && param.endTime!!.isNotEmpty())  DateUtil.getTimeFormatter(param.endTime!! + "00:00", "yyyy-MM-dd HH:mm") else DateUtil.getSystemTime()

            val shown = DropDownUtils.showDatePicker(requireContext(), requireView().findViewById<LinearLayout>(R.id.llTime), startDate,endDate,false, object : DropDownUtils.DatePickerResultHandler{
                override fun handle(startDate: String?, endDate: String?) {
                    // Both null means the range was cleared, so the filter falls back to today
                    // from midnight. Otherwise the picked values get ":00" seconds added, and the
                    // timer reloads pause.
                    if (startDate == null && endDate == null)
                    {
                        isSelectTime = false
                        param.endTime = DateUtil.getSystemTime()+":00"
                        param.startTime = DateUtil.getSystemDate()+" 00:00:00"
                    }
                    else
                    {
                        isSelectTime = true
                        param.startTime = startDate+":00"
                        param.endTime = endDate+":00"
                    }


                    // A new range starts again from page 1 with an empty list and the spinner on.
                    param.current = 1
                    alarmList.clear()
                    alarmListAdapter?.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                    presenter?.getAlarmList(param)
                    touchDate = System.currentTimeMillis()
                }

            })

            // Any dismissal of the picker turns both filter buttons back to the down arrow.
            DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    updateButtonState(-1)
                }

            })

            if (shown)
            {
                updateButtonState(1)
            }
        }

        // Search or Enter applies the text as the vehicle filter and reloads from page 1. Empty
        // text removes the filter. Other keys are not consumed.
        requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)){
                if (v.text.isNotEmpty()) {
                    param.vehicleNo = v.text.toString()
                } else {
                    param.vehicleNo = null
                }

                param.current = 1
                alarmList.clear()
                alarmListAdapter?.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                presenter?.getAlarmList(param)

                //收起键盘
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                return@setOnEditorActionListener true
            }else{
                v.endBatchEdit()
                return@setOnEditorActionListener false
            }

        }

        // Clearing the box only drops the vehicle filter; no request is sent until the next
        // search, refresh or timer reload.
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(FPTextWatcher(object : FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {

                Log.d("tag11111","监听到")
                val etSearch: EditText? = requireView().findViewById<EditText>(R.id.etSearch)
                val length = etSearch?.text?.length ?: 0
                if (length == 0)
                {
                    Log.d("tag11111","搜索栏清空")
                    param.vehicleNo = null
                }
            }
        }))

        alarmListAdapter = AlarmListAdapter(emptyList())
        // Sends the clicked row to the details screen as JSON, taken from alarmList at the same
        // position.
        alarmListAdapter?.setOnItemClickListener { adapter, view, position ->
            val json = Gson().toJson(alarmList.get(position))

            AlarmDetailsActivity.launchAlarmDetails(view.context, json)
        }
        alarmListAdapter?.setEnableLoadMore(true)
        // Asks for the next page unless a short page has already marked the end. A failure puts
        // the number back in getAlarmListFailed.
        alarmListAdapter?.setOnLoadMoreListener {
            if (!isNoData){
                param.current++
                presenter?.getAlarmList(param)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rlvAlarmList).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = alarmListAdapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll movement, or any scroll event while a custom range is active,
                    // hides the keyboard and restarts the ten-second idle wait.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE || isSelectTime) {
                        val etSearch: EditText = requireView().findViewById<EditText>(R.id.etSearch)
                        hideKeyboard(etSearch)
                        touchDate = System.currentTimeMillis()
                    }
                }
            })
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let {
            it.setProgressBackgroundColorSchemeResource(android.R.color.white)
            it.setColorSchemeResources(R.color.colorPrimary)
            // Pull-to-refresh clears the type filter and custom range and goes back to today's
            // range from page 1. The vehicle filter is kept. The old rows stay until the success
            // callback clears them for page 1.
            it.setOnRefreshListener {
                param.current = 1
                param.alarmSource = null

                requireView().findViewById<TextView>(R.id.tvType).text = getString(R.string.alarm_all_type)

                isSelectTime = false
                param.endTime = DateUtil.getSystemTime()+":00"
                param.startTime = DateUtil.getSystemDate()+" 00:00:00"

                presenter?.getAlarmList(param)
            }
        }

        requireView().findViewById<TextView>(R.id.tvAlarmSetting).setOnClickListener {
            startActivity(Intent(context, AlarmConfigActivity::class.java))
        }

        // Loads the first page as soon as the views and adapter exist.
        getAlarmList()
    }

    /**
     * Reloads page 1 for today, from midnight to now, keeping the type and vehicle filters.
     * Nothing happens while Constants.NET_CONNECTIVITY is false, and the spinner is not turned on.
     */
    fun getAlarmList()
    {
        if (!Constants.NET_CONNECTIVITY) return
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        // A reload asks for the first page again, which replaces the rows loaded so far.
        param.current = 1
        param.endTime = DateUtil.getSystemTime()+":00"
        param.startTime = DateUtil.getSystemDate()+" 00:00:00"
        presenter?.getAlarmList(param)
    }

    /**
     * Runs the refresh timer and the page-time statistics only while this page is visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isPageShown = !hidden

        if (hidden) {
            stop()
            StatService.onPageEnd(context, "AlarmFragment")
        } else {
            start()
            StatService.onPageStart(context, "AlarmFragment")
        }
    }

    /**
     * stop() first cancels any earlier Timer, so calling this twice never leaves two timers
     * running.
     */
    private fun start() {
        stop()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                // The task runs on the Timer thread, so the reload is posted to the list view to
                // run on the main thread. Example: last touch at 3 s, tick at 10 s gives 7 s,
                // skipped; tick at 20 s gives 17 s, reload.
                if (AccountManager.isAlarmNotice && !isSelectTime) {
                    Log.d("tag11111", "定时器")

                    val time = (System.currentTimeMillis() - touchDate)/1000
                    if (time >= 10) {
                        // Resetting to 0 makes every later tick reload too, until a new touch or
                        // scroll sets the time again.
                        touchDate = 0
                        requireView().findViewById<RecyclerView>(R.id.rlvAlarmList)?.let {
                            it.post {
                                getAlarmList()
                            }
                        }
                    }
                }
            }
        }
        // The first run comes one interval after start, then one every refreshInterval (10 s).
        timer?.schedule(timerTask, refreshInterval, refreshInterval)
    }

    /**
     * A cancelled Timer cannot be reused, which is why start() always makes a new one.
     */
    private fun stop() {
        timer?.cancel()
    }

    /**
     * Page 1 replaces the list, and later pages are appended. Because a full page is taken as ten
     * rows, fewer than ten marks the end. Example: page 3 with 4 rows appends them and ends
     * load-more.
     */
    override fun getAlarmListSuccess(res: AlarmListRes) {
        Log.d("tag11111", "请求成功")
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        isNoData = false
        res.data!!.also {

            if (it.isNotEmpty()) {

                requireView().findViewById<LinearLayout>(R.id.llNoAlarm).visibility = View.GONE
                if (param.current == 1) {
                    alarmList.clear()
                }

                alarmList.addAll(it)
                alarmListAdapter?.setNewData(alarmList)
                alarmListAdapter?.notifyDataSetChanged()

                if (it.size < 10){
                    isNoData = true
                    alarmListAdapter?.loadMoreEnd()
                }

            } else {
                // An empty first page clears the list and shows the no-alarm view. An empty later
                // page keeps the rows and only ends load-more.
                if (param.current == 1) {
                    alarmList.clear()
                    alarmListAdapter?.setNewData(alarmList)
                    alarmListAdapter?.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.llNoAlarm).visibility = View.VISIBLE
                }

                isNoData = true
                alarmListAdapter?.loadMoreEnd()

            }


        }
    }

    /**
     * A failure on page 1 leaves current at 1 and only stops the spinner and shows the message.
     */
    override fun getAlarmListFailed(msg: String?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        // A failed later page gives its number back, so load-more asks for the same page again.
        if (param.current > 1) {
            param.current--
            alarmListAdapter?.loadMoreFail()
        }
        showToast(context, "请求失败$msg")
    }

    /**
     * Each call restarts the ten-second wait before the timer may reload.
     */
    override fun dispatchGenericMotionEvent(ev: MotionEvent?) {
        touchDate = System.currentTimeMillis()
    }

    override fun createPresenter(): AlarmConstract.AlarmPresenter = AlarmPresenterImpl()


    /**
     * Index 0 is the type button and 1 is the time button. The chosen one gets the up arrow and
     * blue text, and -1 resets both to down and black.
     */
    fun updateButtonState(position: Int) {
        val buttons = listOf(requireView().findViewById<ImageView>(R.id.ivType), requireView().findViewById<ImageView>(R.id.ivTime))
        val txs = listOf(requireView().findViewById<TextView>(R.id.tvType), requireView().findViewById<TextView>(R.id.tvTime))
        txs.forEachIndexed { index, textView ->
            if (position == index) {
                buttons[index].setImageResource(R.mipmap.up_icon)
                textView.setTextColor(resources.getColor(R.color.colorBlue))
            } else {
                textView.setTextColor(Color.BLACK)
                buttons[index].setImageResource(R.mipmap.down_icon)
            }
        }
    }

    /**
     * Returns whether the drop-down opened, so the caller only updates the button when it did.
     */
    private fun showAlarmTypeView(anchorView: View): Boolean {

        // The list order sets the alarmSource value sent. Index 0 means all types and sends null;
        // any other index is sent as is. For example, the third entry sends 2.
        val items = listOf(getString(R.string.alarm_all_type), getString(R.string.adas_type), getString(R.string.dsm_type), getString(R.string.system_type), getString(R.string.monitor_type), getString(R.string.location_type))
        // 布局文件
        val dropDownLayout = LayoutInflater.from(context).inflate(R.layout.holder_alarm_type, null)
        dropDownLayout.findViewById<RecyclerView>(R.id.recyclerview).let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            val adapter = AlarmTypeAdapter(items)
            // Marks the current filter, with no filter shown as index 0.
            adapter.setSelectIndex(param.alarmSource ?: 0)
            adapter.setOnItemClickListener { basequickadapter, view, position ->

                basequickadapter.notifyDataSetChanged()

                DropDownUtils.dismiss()
                requireView().findViewById<TextView>(R.id.tvType).text = items[position]
                if (position == 0)
                {
                    param.alarmSource = null
                }
                else
                {
                    param.alarmSource = position
                }

                param.current = 1
                alarmList.clear()
                alarmListAdapter?.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
                presenter?.getAlarmList(param)

            }
            adapter.bindToRecyclerView(rv)
        }

        // Both dismiss views close the drop-down, and its dismiss listener then resets the
        // buttons.
        dropDownLayout.findViewById<View>(R.id.dissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }
        dropDownLayout.findViewById<View>(R.id.vDissmiss).setOnClickListener {
            DropDownUtils.dismiss()
        }

        val shown = DropDownUtils.show(dropDownLayout, anchorView)

        // This replaces whatever dismiss listener DropDownUtils held before, such as the one from
        // the date picker.
        DropDownUtils.setDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                updateButtonState(-1)
            }

        })

        return shown
    }

    /**
     * Shared by the type drop-down and the scroll listener to close the keyboard from any view in
     * this window.
     */
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }



}
