/*
 * Checks the name/value rows CarDetailsActivity shows for one vehicle, and its offline error
 * panel. open() starts the screen through the intent its own launch() records. rows() forces a
 * layout so every row has a bound holder, then reads each row's name and value. An @After hook
 * turns connectivity back on, since one test switches it off.
 */
package com.weltarix.operation.organization

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.constants.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The detail rows of a vehicle. */
@RunWith(RobolectricTestRunner::class)
class CarDetailsTest {

    /**
     * Runs after every test, failed ones included, so the next test starts online.
     */
    @After
    fun online() {
        Constants.NET_CONNECTIVITY = true
    }

    private fun open(vehicleId: Long): CarDetailsActivity {
        // launch() records its intent on the application shadow, which the next line reads and
        // builds from.
        CarDetailsActivity.launch(Robolectric.buildActivity(Activity::class.java).create().get(), vehicleId)
        return Robolectric.buildActivity(CarDetailsActivity::class.java, shadowOf(TestApp.app).nextStartedActivity).setup().get()
    }

    private fun RecyclerView.rows(): List<Pair<String, String>> {
        // A 4000 px tall layout gives all eleven rows a holder; a row below that height would have
        // none, and the !! would throw.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until adapter!!.itemCount).map {
            val row = findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tvName).text.toString() to row.findViewById<TextView>(R.id.tvValue).text.toString()
        }
    }

    @Test
    fun detailRowsOfTheVehicle() {
        TestApp.signIn()
        val rv = open(1001).findViewById<RecyclerView>(R.id.rlvCarDetail)
        TestApp.waitUntil { rv.adapter!!.itemCount > 0 }
        val rows = rv.rows()
        val s = { id: Int -> TestApp.app.getString(id) }
        // Eleven rows; only those at positions 0, 1, 5, 9 and 10 are checked by value.
        assertEquals(11, rows.size)
        assertEquals(s(R.string.car_vehicle_no) to "京A12345", rows[0])
        assertEquals(s(R.string.car_engine_no) to "EN00158193", rows[1])
        assertEquals(s(R.string.org_belong) to "朝阳车队", rows[5])
        assertEquals(s(R.string.car_total_mileage) to "23791.3", rows[9])
        // The coordinate row reads longitude first, then latitude.
        assertEquals(s(R.string.car_latitude) to "(116.4436, 39.9219)", rows[10])
    }

    @Test
    fun offlinePanelRefreshRetries() {
        TestApp.signIn()
        Constants.NET_CONNECTIVITY = false
        val details = open(1005)
        val panel = details.findViewById<View>(R.id.llNetworkError)
        val rv = details.findViewById<RecyclerView>(R.id.rlvCarDetail)
        // The panel is already showing right after setup, before any refresh.
        assertEquals(View.VISIBLE, panel.visibility)
        // Refresh retries while the flag is still off, and the rows still load.
        details.findViewById<View>(R.id.tvRefresh).performClick()
        TestApp.waitUntil { rv.adapter!!.itemCount > 0 }
        assertEquals(View.GONE, panel.visibility)
        // 1005 never reported a position
        assertEquals("京B56789" to "(, )", rv.rows().let { it[0].second to it[10].second })
    }
}
