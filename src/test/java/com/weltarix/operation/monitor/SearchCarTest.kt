/*
 * Tests SearchCarActivity against the fake fleet server. Typed text, once the watcher's delay
 * passes, is sent as a plate query, and the results fill a RecyclerView whose rows can be picked
 * to return a result. The second test starts its own server with a 25-car fleet. It wraps the
 * activity's presenter, and that presenter's view, by Kotlin delegation to record each searchCar
 * page request and each failure. It then drives paging, a failed page and its retry, clearing the
 * box, and a query with no match.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.row
import com.weltarix.operation.base.DefaultPresenterImpl
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.monitor.constract.SearchCarConstract
import fleetserver.FleetServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Searching a vehicle by plate and picking it. */
@RunWith(RobolectricTestRunner::class)
class SearchCarTest {

    private fun open(): SearchCarActivity =
        Robolectric.buildActivity(SearchCarActivity::class.java, Intent(TestApp.app, SearchCarActivity::class.java)).setup().get()

    /** Types [text] and lets the input settle (the watcher waits 300 ms). */
    private fun SearchCarActivity.type(text: String) {
        findViewById<EditText>(R.id.etSearch).setText(text)
        // Idling exactly the watcher's delay lets the search fire before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }


    @Test
    fun typingSearchesAndPickingReturnsTheCar() {
        TestApp.signIn()
        val search = open()
        val rv = search.findViewById<RecyclerView>(R.id.rvCar)
        // The query is lowercase, yet the result plates are uppercase.
        search.type("京a")
        TestApp.waitUntil { rv.adapter!!.itemCount > 0 }
        // The server counts calls by method and path, and the typed text is the path's last
        // segment.
        assertTrue(TestApp.server.calls("GET /app/monitor/vehicle/京a") > 0)   // the plate is the path's last segment
        assertEquals(listOf("京A12345", "京A23456", "京A34567"),
            (0..2).map { rv.row(it).findViewById<TextView>(R.id.tvName).text.toString() })
        // Picking the second row returns car 1002 with its plate and finishes the screen.
        rv.row(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        assertEquals(1002L, shadowOf(search).resultIntent.getLongExtra("CarID", -1))
        assertEquals("京A23456", shadowOf(search).resultIntent.getStringExtra("CarNo"))
        assertTrue(search.isFinishing)
    }

    @Test
    fun pagesOf20UntilAShortPage_noResult_clearing() {
        // a fleet of 25 plates with 京: a full page, then a short one
        val data = JsonParser.parseString(File("stubs/server/fleet-data.json").readText()).asJsonObject
        // The base fixture's vehicles. Adding 17 copies brings the 京 matches to 25, which means
        // the fixture itself holds 8.
        val vehicles = data.getAsJsonArray("vehicles")
        // Each copy is a deep copy of the first vehicle, given id 2000+i and a plate from 京Z00001
        // to 京Z00017.
        for (i in 1..17) vehicles.add(vehicles[0].deepCopy().asJsonObject.apply {
            addProperty("id", 2000 + i); addProperty("vehicleNo", "京Z%05d".format(i)) })
        val file = File.createTempFile("fleet", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // This server is started on port 0, and its address is read back from baseUrl().
        val big = FleetServer.start(0, file)
        try {
            TestApp.restart(Triple("zhangwei", "zw123456", "10001"))
            // The address is set before onCreate runs again, so the app's startup uses the new
            // server.
            AccountManager.ip = big.baseUrl()
            TestApp.app.onCreate()
            TestApp.launch()
            val search = open()
            val real = search.presenter!!
            val asked = mutableListOf<Int>()
            // Records current*100+size for each request: page 1 of 20 is recorded as 120, page 2
            // as 220.
            search.presenter = object : SearchCarConstract.SearchCarPresenter by real {
                override fun searchCar(current: Int, size: Int, vehicleNo: String) {
                    asked += current * 100 + size
                    real.searchCar(current, size, vehicleNo)
                }
            }
            val failed = mutableListOf<String>()
            (real as DefaultPresenterImpl<SearchCarConstract.SearchCarView>).view = object : SearchCarConstract.SearchCarView by search {
                override fun searchCarFailed(msg: String) { failed += msg; search.searchCarFailed(msg) }
            }
            val rv = search.findViewById<RecyclerView>(R.id.rvCar)
            search.type("京")
            TestApp.waitUntil { rv.adapter!!.itemCount == 20 }
            // a failed next page keeps the first one shown; the last row bound again (the library's retry row) asks again
            big.fail("GET /app/monitor/vehicle/", 1)
            // Binding row 19 is what asks for the next page.
            rv.row(19)   // the last row shown asks for the next page
            TestApp.waitUntil { failed.size == 1 }
            // After the failure the list stays visible with its 20 rows, and the no-result panel
            // stays invisible.
            assertEquals(listOf(View.VISIBLE, View.INVISIBLE, 20), listOf(rv.visibility, search.findViewById<View>(R.id.rlNoResult).visibility, rv.adapter!!.itemCount))
            // Marking row 19 changed lets the next bind ask for the page again.
            rv.adapter!!.notifyItemChanged(19)
            rv.row(19)
            TestApp.waitUntil { rv.adapter!!.itemCount == 25 }
            // Binding the last of the 25 rows must ask for nothing more: page 2 returned 5, fewer
            // than 20.
            rv.row(24)
            shadowOf(Looper.getMainLooper()).idle()
            // Page 1 was requested once and page 2 twice, counting the failed attempt and its
            // retry.
            assertEquals(listOf(120, 220, 220), asked)

            search.type("")
            // Clearing the box empties the list without sending a request.
            assertEquals(0, rv.adapter!!.itemCount)
            assertEquals(listOf(120, 220, 220), asked)

            val none = search.findViewById<View>(R.id.rlNoResult)
            search.type("粤")
            TestApp.waitUntil { none.visibility == View.VISIBLE }
            assertEquals(View.INVISIBLE, rv.visibility)
            // A query with no match sends one more page-1 request, shows the no-result panel and
            // hides the list.
            assertEquals(listOf(120, 220, 220, 120), asked)
        } finally {
            // Stopped in finally, so the server is released even when an assertion fails.
            big.stop()
        }
    }
}
