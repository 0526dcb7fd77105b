/*
 * Exercises the map page of the monitor screen. A simulated GPS fix through the shadow
 * LocationManager makes the page load nearby cars as markers, which the tests find by exact
 * position. Tests then tap markers to open the car card, check its text and icons, and press its
 * buttons, reading each started intent from the application's shadow. Consecutive presses are
 * separated by later(), which sleeps real time. Further tests cover clustering when zoomed out, a
 * rebuilt page view, and two calculations checked on their own: the 3 by 3 cluster grid and the
 * search radius.
 */
package com.weltarix.operation.monitor

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLng
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.bean.CarInfo
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.manager.map.CarItem
import com.weltarix.operation.manager.map.ClusterGenerator
import com.weltarix.operation.manager.map.MapCalculator
import com.weltarix.operation.manager.map.MapManager
import com.weltarix.operation.organization.CarDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow

/** The vehicles around the device's fix on the map, their cards and the card's buttons. */
@RunWith(RobolectricTestRunner::class)
class MapTest {
    /**
     * These are raw car coordinates; markers sit at CarItem(car).position, so every lookup goes
     * through CarItem. The last argument is the online state the tests expect: 1 shows car_online,
     * 0 shows car_offline.
     */
    private val car1001 = CarInfo(39.9219, 116.4436, 1001, "京A12345", 1)
    private val car1002 = CarInfo(39.909, 116.46, 1002, "京A23456", 0)
    /**
     * Set by open() and reassigned after a view rebuild. map reads through it on each access, so
     * it always follows the current view.
     */
    private lateinit var root: View
    private val map: BaiduMap get() = root.findViewById<MapView>(R.id.bMapView).map

    private fun open() {
        val a = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        // The fragment's view holds both the map and the car card.
        root = a.monitorFragment.requireView()
    }

    /** A fix from the device (WGS84) near the car, [south] degrees south of it. */
    private fun fixNear(car: CarInfo, south: Double = 0.0) {
        // LocationManager fixes are WGS84, while markers use the map's coordinates, so the car's
        // position is converted back; otherwise the fix would land away from the car.
        val at = MapCalculator.convertToWGS84(CarItem(car).position)
        val lm = TestApp.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // south shifts latitude only: 0.0005 degrees is roughly 55 m. The current time marks
            // the fix as fresh.
            latitude = at.latitude - south; longitude = at.longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
        // The car's marker appearing shows that cars were loaded around this fix.
        TestApp.waitUntil { marker(car) != null }
    }

    private fun marker(car: CarInfo): Marker? {
        val p = CarItem(car).position
        // Positions are compared with exact double equality, so a marker matches only at exactly
        // CarItem's position. The result is null until the marker is drawn.
        return map.overlays.filterIsInstance<Marker>()
            .firstOrNull { it.position.latitude == p.latitude && it.position.longitude == p.longitude }
    }

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()
    /**
     * The resource id the ImageView's drawable was created from, as recorded by Robolectric's
     * shadow.
     */
    private fun icon(id: Int) = shadowOf(root.findViewById<ImageView>(id).drawable).createdFromResId
    /** Past the app's 1 s guards (card buttons, map reloads), which read the wall clock. */
    private fun later() {
        // 1100 ms clears a one-second guard with 100 ms to spare. The waitUntil that follows has a
        // condition that is already true.
        Thread.sleep(1100)
        TestApp.waitUntil { true }
    }
    private fun assertAt(expected: LatLng, actual: LatLng) {
        // A tolerance of 1e-9 degrees, far below the distances these tests compare.
        assertEquals(expected.latitude, actual.latitude, 1e-9)
        assertEquals(expected.longitude, actual.longitude, 1e-9)
    }

    @Test
    fun fixLoadsTheCarsAroundAndACarTapFillsTheCard() {
        open()
        fixNear(car1001, south = 0.0005)
        assertEquals(R.mipmap.car_online, marker(car1001)!!.icon.resourceId)
        // The camera centres on the fix, and the location data shown on the map must match it.
        val fix = map.mapStatus.target
        assertAt(fix, LatLng(map.locationData.latitude, map.locationData.longitude))

        // The wait keys on the address text, which appears once the card has been filled after the
        // tap.
        map.performMarkerClick(marker(car1001))
        TestApp.waitUntil { text(R.id.tvCurrPosition) == "北京市朝阳区建国路附近" }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.rlCarInfo).visibility)
        // Organisation, mileage and speed, in that order.
        assertEquals(listOf("朝阳车队", "35.2", "20"), listOf(text(R.id.tvOrganization), text(R.id.tvMiles), text(R.id.tvCurrSpeed)))
        // An online car gets the normal monitor and video icons.
        assertEquals(listOf(R.mipmap.monitor, R.mipmap.video), listOf(icon(R.id.btnMonitor), icon(R.id.btnVideo)))
        // The tap also recentres the camera on the car.
        assertAt(CarItem(car1001).position, map.mapStatus.target)

        // Each card button must open its screen with the car id. The live-video screen reads the
        // key VehicleID, while the others read VehicleId.
        for ((button, screen, key) in listOf(
            Triple(R.id.llCarInfo, CarDetailsActivity::class.java, "VehicleId"),
            Triple(R.id.llMonitor, MonitorVideoActivity::class.java, "VehicleID"),
            Triple(R.id.llVideo, HistoryVideoActivity::class.java, "VehicleId"),
            Triple(R.id.llTrack, TrackActivity::class.java, "VehicleId"))) {
            later()
            root.findViewById<View>(button).performClick()
            val next = shadowOf(TestApp.app).nextStartedActivity
            assertEquals(screen.name, next.component!!.className)
            assertEquals(1001L, next.getLongExtra(key, -1))
            // The plate extra is checked only for the history-video and track screens.
            if (screen != CarDetailsActivity::class.java && screen != MonitorVideoActivity::class.java) {
                assertEquals("京A12345", next.getStringExtra("VehicleNo"))
            }
        }

        // The location button returns the camera to the fix.
        root.findViewById<View>(R.id.btnLocation).performClick()
        assertAt(fix, map.mapStatus.target)
    }

    @Test
    fun zoomedOutCarsClusterAndAClusterTapZoomsIn() {
        open()
        fixNear(car1001)
        // Waits out the guard so the zoom change below can trigger a new load.
        later()
        // Zoomed out to 12, 1001 and 1003 share a cluster cell, 1002 is alone.
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
            MapStatus.Builder().target(map.mapStatus.target).zoom(12f).build()))
        // Cluster markers carry icon resourceId 0, unlike car markers drawn from mipmaps; that
        // difference is how the test finds the cluster.
        TestApp.waitUntil { map.overlays.any { it is Marker && it.icon.resourceId == 0 } }
        val cluster = map.overlays.filterIsInstance<Marker>().single { it.icon.resourceId == 0 }
        // Car 1002 is alone in its cell, so it stays a car marker with the offline icon.
        assertEquals(R.mipmap.car_offline, marker(car1002)!!.icon.resourceId)
        val centre = cluster.position
        // Tapping the cluster zooms from 12 to 13 and centres the camera on the cluster's
        // position.
        map.performMarkerClick(cluster)
        assertEquals(13f, map.mapStatus.zoom)
        assertAt(centre, map.mapStatus.target)
    }

    @Test
    fun secondTapHidesTheCardOfflineCarToastsAndNoNetworkRefusesTaps() {
        open()
        fixNear(car1002)
        assertEquals(R.mipmap.car_offline, marker(car1002)!!.icon.resourceId)
        map.performMarkerClick(marker(car1002))
        TestApp.waitUntil { text(R.id.tvCurrPosition) == "北京市朝阳区东三环中路附近" }
        // An offline car's card shows the offline variants of both icons.
        assertEquals(listOf(R.mipmap.monitor_offline, R.mipmap.video_offline), listOf(icon(R.id.btnMonitor), icon(R.id.btnVideo)))
        // Both buttons must refuse for an offline car: a toast and no started activity. reset()
        // clears the earlier toast, so only this press's toast is checked.
        for (button in listOf(R.id.llMonitor, R.id.llVideo)) {
            later()
            ShadowToast.reset()
            root.findViewById<View>(button).performClick()
            assertEquals(TestApp.app.getString(R.string.car_offline), ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(TestApp.app).nextStartedActivity)
        }

        // A second tap on the same marker hides both the card and the navigation bar.
        map.performMarkerClick(marker(car1002))
        assertEquals(View.GONE, root.findViewById<View>(R.id.rlCarInfo).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.llCarNav).visibility)

        // Setting this global flag to false stands in for a lost network on the tap path. The
        // finally block restores it, so later tests see a connected network.
        Constants.NET_CONNECTIVITY = false
        try {
            // This third tap would reopen the card, but without network it only toasts and the
            // card stays hidden.
            map.performMarkerClick(marker(car1002))
            assertEquals(TestApp.app.getString(R.string.please_check_network), ShadowToast.getTextOfLatestToast())
            assertEquals(View.GONE, root.findViewById<View>(R.id.rlCarInfo).visibility)
        } finally {
            Constants.NET_CONNECTIVITY = true
        }
    }

    @Test
    fun aRebuiltPageViewKeepsItsMapAndOneLocationClient() {
        val a = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        val lm = TestApp.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The number of location listeners before the view is rebuilt.
        val listening = shadowOf(lm).locationUpdateListeners.size
        // as a pager does with a page past its offscreen limit: the view goes and comes back
        a.supportFragmentManager.beginTransaction().detach(a.monitorFragment).commitNow()
        a.supportFragmentManager.beginTransaction().attach(a.monitorFragment).commitNow()
        // An unchanged count means the rebuilt view added no second location client.
        assertEquals(listening, shadowOf(lm).locationUpdateListeners.size)
        root = a.monitorFragment.requireView()
        // The rebuilt view's map must still receive fixes and show cars.
        fixNear(car1001)
    }

    @Test
    fun clusterGridCountsCarsPerCellOfTheVisibleArea() {
        // A bare MapView rather than the app's page, so only ClusterGenerator is under test.
        val view = MapView(TestApp.app)
        view.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
            MapStatus.Builder().target(LatLng(39.9, 116.4)).zoom(14f).build()))
        val status = view.map.mapStatus
        val sw = status.bound.southwest
        // The visible bounds are cut into 3 by 3 cells; dLat and dLng are one cell's height and
        // width.
        val dLat = (status.bound.northeast.latitude - sw.latitude) / 3
        val dLng = (status.bound.northeast.longitude - sw.longitude) / 3
        // row and col are in cell units from the south-west corner: 0.5 is the middle of the first
        // row or column, and 3.5 is past the far edge.
        fun car(row: Double, col: Double) = CarInfo(sw.latitude + row * dLat, sw.longitude + col * dLng, 1, "x", 1)
        // Two in the south-west cell, one in the north middle, one on the edge of the two lower east
        // cells (it counts in both), one outside.
        val cars = listOf(car(0.5, 0.5), car(0.2, 0.9), car(2.5, 1.5), car(1.0, 2.5), car(3.5, 0.5))
        // Nine entries means every cell is present, including empty ones.
        val counts = ClusterGenerator().getClusters(status, cars)
        assertEquals(9, counts.size)
        // Traced: (0.5,0.5) and (0.2,0.9) both fall in cell 0,0, giving 2; (2.5,1.5) falls in 2,1;
        // (1.0,2.5) lies on the boundary between rows 0 and 1 of column 2 and counts in both;
        // (3.5,0.5) is outside and counts nowhere.
        val expected = mapOf((0 to 0) to 2, (2 to 1) to 1, (0 to 2) to 1, (1 to 2) to 1)
        for (row in 0..2) for (col in 0..2) {
            val centre = LatLng(sw.latitude + (row + 0.5) * dLat, sw.longitude + (col + 0.5) * dLng)
            // Each cell is found by the key containing its centre; single() also fails if two keys
            // claim the same centre.
            val cell = counts.entries.single { it.key.isInside(centre.latitude, centre.longitude) }
            assertAt(centre, cell.key.center())
            assertEquals("cell $row,$col", expected[row to col] ?: 0, cell.value)
        }
    }

    @Test
    fun currRadiusIsHalfTheLargerSideOnceLocated() {
        val view = MapView(TestApp.app)
        view.layout(0, 0, 1200, 800)
        val manager = MapManager()
        manager.initMap(TestApp.app, view)
        manager.setListener { _, _, _ -> }
        // Before any location arrives, the radius is a fixed 500.
        assertEquals(500, manager.currRadius())
        // Once located, the radius comes from the view's size and the map's zoom.
        manager.updateLocation(BDLocation().apply { latitude = 39.9; longitude = 116.4; locType = BDLocation.TypeGpsLocation })
        // metres per pixel at zoom 17.35 near latitude 39.9
        val mpp = 2 * PI * 6378137 * cos(Math.toRadians(39.9)) / (256 * 2.0.pow(17.35))
        // For 1200 by 800, half the larger side is 600 px, about 431 m, checked within 1%.
        assertEquals(600 * mpp, manager.currRadius().toDouble(), 600 * mpp * 0.01)
        view.layout(0, 0, 800, 1600)
        // After relayout to 800 by 1600, the larger side is the height: 800 px, about 575 m. The
        // radius follows the current size.
        assertEquals(800 * mpp, manager.currRadius().toDouble(), 800 * mpp * 0.01)
    }
}
