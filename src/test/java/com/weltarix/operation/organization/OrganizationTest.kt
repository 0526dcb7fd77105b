/*
 * Walks the organization tree screen: expanding and collapsing nodes, indenting by level, opening
 * a node's vehicle list, then either opening the map on a vehicle or toasting when the vehicle has
 * no position. Rows are read through the shared row() extension, and names() collects each row's
 * label. Starts are taken from the application shadow and built by hand. Connectivity is switched
 * back on after each test.
 */
package com.weltarix.operation.organization

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.row
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.monitor.MonitorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Organization tree, its vehicle list and the map on a vehicle. */
@RunWith(RobolectricTestRunner::class)
class OrganizationTest {

    @After
    fun online() {
        Constants.NET_CONNECTIVITY = true
    }


    /**
     * Reads the tvItem label at each adapter position through the shared row() helper.
     */
    private fun RecyclerView.names() = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.tvItem).text.toString() }

    private fun openTree(): RecyclerView {
        val tree = Robolectric.buildActivity(OrganizationActivity::class.java,
            Intent(TestApp.app, OrganizationActivity::class.java)).setup().get()
        val rv = tree.findViewById<RecyclerView>(R.id.rlvOr)
        // The tree loads asynchronously; any row at all means the load has finished.
        TestApp.waitUntil { rv.adapter!!.itemCount > 0 }
        return rv
    }

    private fun startedCarList(): CarListActivity {
        val next = shadowOf(TestApp.app).nextStartedActivity
        // Asserts that the queued start is CarListActivity before building it.
        assertEquals(CarListActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(CarListActivity::class.java, next).setup().get()
    }

    @Test
    fun treeOpensVehicleListThenMapOnTheCar() {
        TestApp.signIn()
        val rv = openTree()
        assertEquals(listOf("北方示例物流有限公司"), rv.names())
        // The root shows its count as "(5/8)".
        assertEquals("(5/8)", rv.row(0).findViewById<TextView>(R.id.tvCount).text.toString())
        // The unfold control expands one level, adding three child fleets.
        rv.row(0).findViewById<View>(R.id.llUnfold).performClick()
        assertEquals(listOf("北方示例物流有限公司", "朝阳车队", "海淀车队", "丰台车队"), rv.names())

        // Clicking the row itself, rather than its unfold control, opens the vehicle list for that
        // node.
        rv.row(1).performClick()
        val cars = startedCarList().findViewById<RecyclerView>(R.id.rvCar)
        assertEquals(listOf("京A12345", "京A23456", "京A34567"),
            (0..2).map { cars.row(it).findViewById<TextView>(R.id.itemTv).text.toString() })
        // The second vehicle's status row shows the offline text.
        assertEquals(TestApp.app.getString(R.string.offline), cars.row(1).findViewById<TextView>(R.id.onlineTv).text.toString())

        // A vehicle with a position opens MonitorActivity, passing its id and plate in the
        // typeCarID and typeCarNo extras.
        cars.row(0).performClick()
        val map = shadowOf(TestApp.app).nextStartedActivity
        assertEquals(MonitorActivity::class.java.name, map.component!!.className)
        assertEquals(1001L, map.getLongExtra(MonitorActivity.typeCarID, -1))
        assertEquals("京A12345", map.getStringExtra(MonitorActivity.typeCarNo))
    }

    @Test
    fun levelsIndentExpandCollapseAndLocationLessVehicleToasts() {
        TestApp.signIn()
        val rv = openTree()
        rv.row(0).findViewById<View>(R.id.llUnfold).performClick()
        rv.row(2).findViewById<View>(R.id.llUnfold).performClick()
        assertEquals(listOf("北方示例物流有限公司", "朝阳车队", "海淀车队", "海淀一分队", "海淀二分队", "丰台车队"), rv.names())
        val margins = (0..5).map { (rv.row(it).findViewById<View>(R.id.tvItem).layoutParams as RelativeLayout.LayoutParams).leftMargin }
        // The left margin is 30 plus 50 per level, giving 30, 80 and 130.
        assertEquals(listOf(30, 80, 80, 130, 130, 80), margins)
        assertEquals("(2/4)", rv.row(2).findViewById<TextView>(R.id.tvCount).text.toString())

        // the unfold control of a leaf with vehicles opens its list: 1005 has never reported a position
        rv.row(3).findViewById<View>(R.id.llUnfold).performClick()
        val cars = startedCarList().findViewById<RecyclerView>(R.id.rvCar)
        assertEquals("京B56789", cars.row(1).findViewById<TextView>(R.id.itemTv).text.toString())
        cars.row(1).performClick()
        // A vehicle with no position only toasts not_connected; no activity is started.
        assertEquals(TestApp.app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(TestApp.app).nextStartedActivity)

        // collapsing the root hides its expanded grandchildren too; expanding again shows one level
        rv.row(0).findViewById<View>(R.id.llUnfold).performClick()
        assertEquals(listOf("北方示例物流有限公司"), rv.names())
        // Expanding the root again shows one level, the root and its three children, not the
        // grandchildren expanded earlier.
        rv.row(0).findViewById<View>(R.id.llUnfold).performClick()
        assertEquals(4, rv.adapter!!.itemCount)
    }

    @Test
    fun offlinePanelRefreshRetries() {
        // restart() leaves no token, so the first load is refused even apart from the offline
        // flag.
        TestApp.restart()   // no token: the server refuses the first load
        Constants.NET_CONNECTIVITY = false
        val tree = Robolectric.buildActivity(OrganizationActivity::class.java,
            Intent(TestApp.app, OrganizationActivity::class.java)).setup().get()
        val please = TestApp.app.getString(R.string.please_check_network)
        // The first load fails with the please_check_network toast and shows the error panel.
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == please }
        val panel = tree.findViewById<View>(R.id.llNetworkError)
        assertEquals(View.VISIBLE, panel.visibility)

        // Signing in before the refresh lets the retry succeed; the list then shows the single
        // root and hides the panel.
        TestApp.signIn()
        tree.findViewById<View>(R.id.tvRefresh).performClick()
        val rv = tree.findViewById<RecyclerView>(R.id.rlvOr)
        TestApp.waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, panel.visibility)
    }
}
