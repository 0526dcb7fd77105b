/*
 * Tests the alarm tab of the monitor screen against the local fleet server. Each check asks the
 * server directly through RetrofitService for the same filters, with one page of 100, and compares
 * the first ten ids with what the fragment lists, which loads ten per page. Helpers lay views out
 * by hand because popups and lists get no real window size here. The loaded helper waits for the
 * swipe-refresh spinner to stop, which marks the end of a request. The tests cover the type
 * filter, the 10 s auto refresh, paging a picked range with one failed page, and the plate search.
 */
package com.weltarix.operation.alarm

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.bean.AlarmMessage
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.more.AlarmConfigActivity
import com.weltarix.operation.network.RetrofitService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The alarm list of the monitor screen's alarm tab, with its filters and paging. */
@RunWith(RobolectricTestRunner::class)
class AlarmListTest {
    /**
     * Kept so the auto-refresh test can pause, stop, restart and resume the monitor screen.
     */
    private lateinit var monitor: ActivityController<MonitorActivity>

    /** Signs in, opens the monitor screen and its alarm tab, and waits for today's list. */
    private fun alarmTab(): AlarmFragment {
        monitor = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup()
        // Tapping the alarm tab shows the fragment, which starts its first request.
        monitor.get().findViewById<View>(R.id.llAlarm).performClick()
        return monitor.get().alarmFragment.also { loaded(it) }
    }

    /**
     * The end of a load is read off the refresh spinner. Each filter change starts the spinner
     * again, so this must follow every change.
     */
    private fun loaded(f: AlarmFragment) =
        TestApp.waitUntil { !f.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing }

    /** Every alarm the server holds for these filters. */
    private fun serverAlarms(p: AlarmListParam): List<AlarmMessage> {
        var got: List<AlarmMessage>? = null
        // Using current 1 with size 100 fetches the whole filtered set in one page, and copy
        // leaves the fragment's own param untouched.
        RetrofitService.getAlarmList(p.copy(current = 1, size = 100)).subscribe({ got = it.data!!.data }, { throw it })
        TestApp.waitUntil { got != null }
        return got!!
    }

    private fun serverList(p: AlarmListParam) = serverAlarms(p).map { it.alarmIdentityNo }

    private fun shown(f: AlarmFragment) = f.alarmList.map { it.alarmIdentityNo }

    private fun pickType(f: AlarmFragment, index: Int) {
        f.requireView().findViewById<View>(R.id.llType).performClick()
        // The type popup's list is laid out before its row can be clicked, and the load that the
        // pick starts is awaited.
        val rv = shadowOf(TestApp.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerview)
        layout(rv)
        rv.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        loaded(f)
    }

    /**
     * The width is fixed at 480 px. A small height such as 100 keeps only a few rows bound, so
     * scrolling can reach the list's end.
     */
    private fun layout(v: View, height: Int = 4000) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 480, height)
    }

    @Test
    fun typeFilterListsThatSourceAndTapOpensDetails() {
        val f = alarmTab()
        // The tab shows the first ten of the server's list for the tab's own filters.
        assertEquals(serverList(f.param).take(10), shown(f))
        f.requireView().findViewById<View>(R.id.tvAlarmSetting).performClick()
        assertEquals(AlarmConfigActivity::class.java.name, shadowOf(TestApp.app).nextStartedActivity.component!!.className)
        val names = listOf("全部类型", "ADAS报警", "DSM报警", "系统报警", "监控报警", "定位报警")
        // Indexes 5 down to 0 map to alarmSource 5 through 1, with null meaning all types. For
        // example, index 3 filters on source 3, and every listed row's alarmSource must then read
        // "3". Walking downward ends on all types, so the tap below uses the unfiltered list.
        for (index in 5 downTo 0) {
            val source = if (index == 0) null else index
            pickType(f, index)
            assertEquals(names[index], f.requireView().findViewById<TextView>(R.id.tvType).text.toString())
            assertEquals(serverList(f.param.copy(alarmSource = source)).take(10), shown(f))
            assertTrue(f.alarmList.all { source == null || it.alarmSource == "$source" })
        }
        // The row check only runs when the server holds alarms for the current filters.
        if (f.alarmList.isNotEmpty()) {
            val rv = f.requireView().findViewById<RecyclerView>(R.id.rlvAlarmList)
            layout(rv)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val next = shadowOf(TestApp.app).nextStartedActivity
            assertEquals(AlarmDetailsActivity::class.java.name, next.component!!.className)
            // The row's alarm is handed to details as Gson JSON, and parsed back it must equal the
            // listed item.
            val sent = Gson().fromJson(next.getStringExtra(AlarmDetailsActivity.alarmDetailsInfo), AlarmMessage::class.java)
            assertEquals(f.alarmList[0], sent)
        }
    }

    @Test
    fun autoRefreshReloadsTheFirstPage() {
        val f = alarmTab()
        val all = serverList(f.param)
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rlvAlarmList)
        // Laying out on each turn lets the list bind rows and page in more, until the fragment
        // holds as many alarms as the server.
        TestApp.waitUntil { layout(rv); f.alarmList.size == all.size }
        // A tick comes 10 s after the tab was shown or the screen resumed; it asks the server for page 1 again.
        fun reloads() = TestApp.server.calls("GET /app/alarm/list")
        // Each reload needs a new call to the list route, the page reset to 1 and the first ten
        // shown again. The 15 s wait covers the 10 s tick.
        fun reloaded() = reloads().let { before -> TestApp.waitUntil(15000) { reloads() > before && f.param.current == 1 && shown(f) == all.take(10) } }
        reloaded()
        // An alarm's details open over the monitor screen; their back button returns to the alarm list.
        AlarmDetailsActivity.launchAlarmDetails(f.requireContext(), Gson().toJson(serverAlarms(AlarmListParam()).first()))
        monitor.pause().stop()
        val details = Robolectric.buildActivity(AlarmDetailsActivity::class.java, shadowOf(TestApp.app).nextStartedActivity).setup()
        details.get().findViewById<View>(R.id.rlBack).performClick()
        assertTrue(details.get().isFinishing)
        details.pause().stop().destroy()
        // Coming back restarts and resumes the monitor, after which another tick must reload page
        // 1.
        monitor.restart().resume()
        reloaded()
    }

    @Test
    fun pickedRangePagesByTenUntilTheEnd() {
        val f = alarmTab()
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rlvAlarmList)
        // A 100 px tall list binds row 0 while leaving room to scroll. That row is kept for the
        // tap made while the new range loads.
        layout(rv, 100)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        f.requireView().findViewById<View>(R.id.llTime).performClick()
        val picker = shadowOf(TestApp.app).latestPopupWindow.contentView
        val minute = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // The range runs from four days ago up to now, and the server holds 20 alarms in it, as
        // checked below.
        picker.findViewById<TextView>(R.id.tvStartTime).text = minute.format(Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)))
        picker.findViewById<TextView>(R.id.tvEndTime).text = minute.format(Date())
        picker.findViewById<View>(R.id.btnSubmit).performClick()
        // A row tapped before the new range's answer comes opens nothing.
        row.performClick()
        assertNull(shadowOf(TestApp.app).nextStartedActivity)
        loaded(f)
        assertEquals(10, f.alarmList.size)
        val all = serverList(f.param)
        // Twenty alarms make two full pages of ten.
        assertEquals(20, all.size)
        // The second page fails once; scrolling back to the list's end asks for it again.
        TestApp.server.fail("GET /app/alarm/list", 1)
        // Each scroll does one layout and one scrollBy inside a single looper pass, because the
        // waitUntil block returns true at once.
        fun scroll(dy: Int) = TestApp.waitUntil { layout(rv, 100); rv.scrollBy(0, dy); true }
        scroll(10000)
        // The failed second page shows up as a failure toast.
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("请求失败") == true }
        // Scrolling away and back to the end asks for page 2 again.
        scroll(-10000)
        scroll(10000)
        TestApp.waitUntil { f.alarmList.size == 20 }
        // After page 2 arrives the fragment asks for page 3, which is empty.
        TestApp.waitUntil { layout(rv); f.param.current == 3 }
        // Twenty more layout passes with 50 ms sleeps give the fragment time to ask for any page
        // past 3, which the check below would catch.
        repeat(20) { TestApp.waitUntil { layout(rv); true }; Thread.sleep(50) }
        assertEquals(all, shown(f))
        // 10, 10, then an empty page ends paging; no page past it is asked for.
        assertEquals(3, f.param.current)
    }

    @Test
    fun emptySearchDropsThePlateFilter() {
        val f = alarmTab()
        val search = f.requireView().findViewById<EditText>(R.id.etSearch)
        val noAlarm = f.requireView().findViewById<View>(R.id.llNoAlarm)
        // A plate prefix with no alarms empties the list and shows the no-alarm view.
        search.setText("京Z")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(f)
        assertEquals(emptyList<String>(), shown(f))
        assertEquals(View.VISIBLE, noAlarm.visibility)
        search.setText("京A")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(f)
        assertEquals(serverList(f.param.copy(vehicleNo = "京A")).take(10), shown(f))
        // An empty search clears vehicleNo instead of searching for an empty plate, as the
        // comparison with vehicleNo = null shows.
        search.setText("")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        loaded(f)
        assertEquals(serverList(f.param.copy(vehicleNo = null)).take(10), shown(f))
        // The no-alarm view follows the list: VISIBLE when it is empty, GONE otherwise.
        assertEquals(if (f.alarmList.isEmpty()) View.VISIBLE else View.GONE, noAlarm.visibility)
    }
}
