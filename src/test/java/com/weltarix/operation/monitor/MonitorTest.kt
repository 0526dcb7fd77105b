/*
 * Checks MonitorActivity's bottom tabs and its launch with a given car. The first test clicks each
 * tab and compares the pager page, every tab's icon resource and every label's colour against the
 * selected and unselected sets. It then sends a horizontal drag that must leave the page
 * unchanged. The second test builds a launch intent with a car id and plate, starts a fresh
 * activity from it, and waits for that car's card, camera target and marker on the map page.
 */
package com.weltarix.operation.monitor

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.manager.map.CarItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's pages and tabs; launch(context, carId, carNo) shows that car. */
@RunWith(RobolectricTestRunner::class)
class MonitorTest {

    @Test
    fun tabsSwitchPagesAndTheirLooksFollow() {
        val a = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        val pager = a.findViewById<ViewPager>(R.id.vpPage)
        // The five lists are parallel and indexed by page: tab i shows pager page i.
        val tabs = listOf(R.id.llMonitor, R.id.llAlarm, R.id.llMore)
        val icons = listOf(R.id.btnMonitor, R.id.btnAlarm, R.id.btnMore)
        val labels = listOf(R.id.tvMonitor, R.id.tvAlarm, R.id.tvMore)
        val on = listOf(R.mipmap.monitor_selected, R.mipmap.alarm_selected, R.mipmap.more_selected)
        val off = listOf(R.mipmap.monitor_unselect, R.mipmap.alarm_unselect, R.mipmap.more_unselect)
        // Asserts that only the given page's tab uses the selected icon and colour, and every
        // other tab the unselected ones.
        fun check(page: Int) {
            assertEquals(page, pager.currentItem)
            for (i in 0..2) {
                val icon = shadowOf(a.findViewById<ImageButton>(icons[i]).drawable).createdFromResId
                assertEquals(if (i == page) on[i] else off[i], icon)
                val colour = if (i == page) R.color.colorSelected else R.color.colorUnSelected
                assertEquals(ContextCompat.getColor(a, colour), a.findViewById<TextView>(labels[i]).currentTextColor)
            }
        }
        check(0)
        // The order 1, 2, 0, 2 covers stepping forward, returning to the first page and jumping
        // two pages.
        for (page in listOf(1, 2, 0, 2)) {
            a.findViewById<View>(tabs[page]).performClick()
            TestApp.waitUntil { true }
            check(page)
        }
        // A swipe does not turn the page.
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 150f,
                MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f)) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100f, 0))
        }
        TestApp.waitUntil { true }
        check(2)
    }

    @Test
    fun launchWithACarShowsItOnTheMap() {
        val first = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        // The launch intent is captured from the application's shadow and used to build a second
        // activity.
        MonitorActivity.launch(first, 1003L, "京A34567")
        val intent = shadowOf(TestApp.app).nextStartedActivity
        val a = Robolectric.buildActivity(MonitorActivity::class.java, intent).setup().get()
        val root = a.monitorFragment.requireView()
        TestApp.waitUntil { root.findViewById<TextView>(R.id.tvCurrPosition).text == "北京市朝阳区朝阳门外大街附近" }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rlCarInfo).visibility)
        // The expected position goes through CarItem, the same way markers are placed.
        val at = CarItem(CarInfo(39.9302, 116.451, 1003, "京A34567", 1)).position
        val map = root.findViewById<MapView>(R.id.bMapView).map
        assertEquals(at.latitude, map.mapStatus.target.latitude, 1e-9)
        assertEquals(at.longitude, map.mapStatus.target.longitude, 1e-9)
        // A marker must exist at exactly that position.
        assertTrue(map.overlays.any { it is Marker && it.position.latitude == at.latitude && it.position.longitude == at.longitude })
    }
}
