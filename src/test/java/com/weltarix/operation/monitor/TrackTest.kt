/*
 * Drives the track playback screen under Robolectric. openTrack starts TrackActivity through the
 * intent its own launch() records, and filter runs the FilterActivity that the screen starts for a
 * result, then hands that result back. The tests then inspect the Baidu map overlays, the play
 * button icon, the progress bar, and TrackPlayer's private fields, which are read by reflection.
 * Each test signs in through TestApp first, and the screen needs a filter result, real or fed
 * directly, before it has anything to play. TestApp.waitUntil polls the background work so the
 * asserts see its settled state.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.model.LatLng
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.manager.map.TrackPlayer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Track playback (TrackActivity, FilterActivity's track filter, TrackPlayer). */
@RunWith(RobolectricTestRunner::class)
class TrackTest {

    /** The track screen, started by the intent its launch() builds for MonitorFragment's track button. */
    private fun openTrack(id: Long, no: String): TrackActivity {
        // A bare Activity serves as the launching context, so launch() only records its intent on
        // this host's shadow.
        val host = Robolectric.buildActivity(Activity::class.java).create().get()
        TrackActivity.launch(host, id, no)
        // setup() runs create, start and resume; during this, the screen starts the filter for a
        // result, and filter() later consumes that request.
        return Robolectric.buildActivity(TrackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Runs the filter the track screen started (its default range: the last hour), commits or cancels it. */
    private fun filter(track: TrackActivity, commit: Boolean): FilterActivity {
        // Precondition: the track screen has started the filter and not yet had it consumed.
        // nextStartedActivityForResult removes the request, so a second filter() call needs a new
        // start first, as the tvRightTitle click provides.
        val started = shadowOf(track).nextStartedActivityForResult
        assertEquals(FilterActivity::class.java.name, started.intent.component!!.className)
        val filter = Robolectric.buildActivity(FilterActivity::class.java, started.intent).setup().get()
        // The filter list is expected to hold exactly four rows.
        assertEquals(4, filter.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFilterList).adapter!!.itemCount)
        // Reset so the wait below only reacts to toasts raised by this click.
        ShadowToast.reset()
        filter.findViewById<View>(if (commit) R.id.btnCommit else R.id.btnCancel).performClick()
        // The loading indicator is shown for as long as the platform allows.
        if (commit) assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().duration)
        // Either outcome ends the wait: the filter finishes with a result to deliver, or it toasts
        // and stays open, as it does when no track is found.
        TestApp.waitUntil { filter.isFinishing || ShadowToast.getTextOfLatestToast() != null }
        if (filter.isFinishing) {
            // Robolectric does not route results by itself. This passes the filter's result code
            // and intent to the track screen; an unfinished filter delivers nothing.
            shadowOf(track).receiveResult(started.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        }
        return filter
    }

    private fun map(track: TrackActivity): BaiduMap = track.findViewById<MapView>(R.id.bdMapView).map
    /**
     * single() requires exactly one Polyline overlay and throws on zero or several.
     */
    private fun line(track: TrackActivity) = map(track).overlays.filterIsInstance<Polyline>().single()
    /**
     * The last Marker in overlay order is taken as the car, the one whose position the playback
     * asserts follow.
     */
    private fun car(track: TrackActivity) = map(track).overlays.filterIsInstance<Marker>().last()
    /**
     * Reads the private trackPlayer field by name, so renaming that field breaks these tests.
     */
    private fun player(track: TrackActivity) =
        TrackActivity::class.java.getDeclaredField("trackPlayer").apply { isAccessible = true }.get(track) as TrackPlayer
    /**
     * Uses the same reflection for TrackPlayer's private fields: timeInterval, distance,
     * lastPosition and lastLatitude.
     */
    private fun TrackPlayer.field(name: String): Any? =
        TrackPlayer::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this)
    /**
     * Returns the resource id the button's current drawable was created from; the tests read play
     * and pause state from this id.
     */
    private fun icon(b: ImageButton) = shadowOf(b.drawable).createdFromResId
    /**
     * Each axis may differ by up to 0.0002 degrees, about 22 metres in latitude.
     */
    private fun assertAt(p: LatLng, q: LatLng) {
        assertEquals(p.latitude, q.latitude, 0.0002)
        assertEquals(p.longitude, q.longitude, 0.0002)
    }

    /**
     * Moves the camera off the track, so a later check of mapStatus.target shows that a click
     * re-centred it.
     */
    private fun panAway(map: BaiduMap) =
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(LatLng(40.5, 116.0)).zoom(14f).build()))

    @Test
    fun filteredTrackIsDrawnAndPlaysToTheEnd() {
        TestApp.signIn()
        val track = openTrack(1001, "京A12345")
        // The point count comes from parsing the TrackList JSON string on the finished filter's
        // intent.
        val points = JSONArray(filter(track, true).intent.getStringExtra("TrackList")).length()
        val line = line(track)
        // At least five points, so the walk has several segments to cross.
        assertTrue(points >= 5)
        assertEquals(points, line.points.size)
        // A search draws three markers next to the single polyline, four overlays in all.
        assertEquals(3, map(track).overlays.filterIsInstance<Marker>().size)
        // The location button returns to the current point (the start before playing).
        panAway(map(track))
        // Before playing, the current point is the first one, so the location button centres the
        // camera there.
        track.findViewById<View>(R.id.btnLocation).performClick()
        assertAt(line.points.first(), map(track).mapStatus.target)

        val play = track.findViewById<ImageButton>(R.id.btnTrackPause)
        play.performClick()
        assertEquals(R.mipmap.track_pause, icon(play))
        // The icon only turns back to play when the walk ends; up to 30 s is allowed.
        TestApp.waitUntil(30000) { icon(play) == R.mipmap.play }
        assertAt(line.points.last(), car(track).position)
        // The check uses 95 rather than 100, leaving room for a final value just short of full.
        assertTrue(track.findViewById<ProgressBar>(R.id.pbTrackProgress).progress >= 95)

        // A replay starts from the start point, the camera back on it.
        panAway(map(track))
        // Pressing play after the end restarts the walk from the first point and re-centres the
        // camera on it.
        play.performClick()
        assertAt(line.points.first(), map(track).mapStatus.target)
        // A second press while playing pauses, which shows the play icon again.
        play.performClick()
        assertEquals(R.mipmap.play, icon(play))
    }

    @Test
    fun speedStepsAndProgressFraction() {
        TestApp.signIn()
        val track = openTrack(1001, "京A12345")
        filter(track, true)
        val player = player(track)
        val spinner = track.findViewById<Spinner>(R.id.spTrackSpeed)
        assertEquals(3, spinner.count)
        // Each triple is the spinner position, TrackPlayer's expected timeInterval, and its step
        // distance. Position 2 pairs the shortest interval, 5, with the largest step, 0.0001.
        for ((position, interval, distance) in listOf(Triple(0, 20, 0.00002), Triple(1, 10, 0.00008), Triple(2, 5, 0.0001))) {
            spinner.setSelection(position)
            // The speed change is applied asynchronously, so the test waits for the interval
            // before reading the step.
            TestApp.waitUntil { player.field("timeInterval") == interval }
            // Compares a boxed Any? with a Double, so the field must hold exactly this double
            // value.
            assertEquals(distance, player.field("distance"))
        }

        // Paused midway, the bar shows the car's segment index plus the part of it walked, over the segment count.
        val play = track.findViewById<ImageButton>(R.id.btnTrackPause)
        val bar = track.findViewById<ProgressBar>(R.id.pbTrackProgress)
        play.performClick()
        var last = 0
        // The lambda checks that the bar never moves backwards on each poll, and ends the wait
        // once it reaches 30.
        TestApp.waitUntil(30000) { assertTrue(bar.progress >= last); last = bar.progress; last >= 30 }
        play.performClick()
        assertEquals(R.mipmap.play, icon(play))
        assertFalse(player.isPlaying)
        // The sleep, then an idle pass with an always-true condition, lets any queued tick run, so
        // the reads below see the paused state.
        Thread.sleep(100)
        TestApp.waitUntil { true }
        val pts = line(track).points
        val n = pts.size
        val car = car(track).position
        // k is the segment whose line the car lies nearest to, measured with distance() below.
        val k = (0 until n - 1).minByOrNull { distance(car, pts[it], pts[it + 1]) }!!
        // walked is the fraction of segment k already covered. For example, halfway along segment
        // 2 of a 6-point track gives 100*(2+0.5)/5 = 50.
        val walked = Math.hypot(car.latitude - pts[k].latitude, car.longitude - pts[k].longitude) /
            Math.hypot(pts[k + 1].latitude - pts[k].latitude, pts[k + 1].longitude - pts[k].longitude)
        // The bar must match that fraction within one percent.
        assertEquals("at segment $k of $n", 100 * (k + walked) / (n - 1), bar.progress.toDouble(), 1.0)
        val paused = bar.progress
        // Idling again with no change to progress or car position shows that the pause stopped the
        // walk.
        Thread.sleep(100)
        TestApp.waitUntil { true }
        assertEquals(paused, bar.progress)
        assertEquals(car, car(track).position)
    }

    @Test
    fun clearStopsARunningWalk() {
        TestApp.signIn()
        val track = openTrack(1001, "京A12345")
        filter(track, true)
        val player = player(track)
        val bar = track.findViewById<ProgressBar>(R.id.pbTrackProgress)
        track.findViewById<View>(R.id.btnTrackPause).performClick()
        // Waits until the walk has reached at least 10 percent, so clear() hits a walk in
        // progress.
        TestApp.waitUntil(30000) { bar.progress >= 10 }
        // Keeps a reference to the marker so its position can still be read after clear() removes
        // it from the map.
        val moving = car(track)
        // clear() is called straight from the test thread while the walk runs.
        player.clear()
        val at = moving.position
        val shown = bar.progress
        // Gives a walk that kept running time to move the marker or the bar; the asserts below
        // would catch either.
        Thread.sleep(200)
        TestApp.waitUntil { true }
        // The walk stopped: the removed car stays put and the next play starts from the first point.
        assertTrue(map(track).overlays.isEmpty())
        assertEquals(at, moving.position)
        assertEquals(shown, bar.progress)
        // lastPosition back at 0 and lastLatitude at positive infinity are how the test shows the
        // next play starts from the first point.
        assertEquals(0, player.field("lastPosition"))
        assertEquals(Double.POSITIVE_INFINITY, player.field("lastLatitude"))
    }

    @Test
    fun onePointTrackIsDrawnAndPlays() {
        TestApp.signIn()
        val track = openTrack(1001, "京A12345")
        // Takes the filter request without running FilterActivity; the next line answers it
        // directly with a one-point list.
        val started = shadowOf(track).nextStartedActivityForResult
        shadowOf(track).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putExtra("TrackList", "[{\"bdLatitude\":39.9219,\"bdLongitude\":116.4436}]"))
        // A single point still gives a one-point polyline and the usual three markers.
        assertEquals(1, line(track).points.size)
        assertEquals(3, map(track).overlays.filterIsInstance<Marker>().size)
        val play = track.findViewById<ImageButton>(R.id.btnTrackPause)
        play.performClick()
        // With no segment to walk, playback ends at once and the car sits on that point.
        TestApp.waitUntil { icon(play) == R.mipmap.play }
        assertAt(line(track).points.single(), car(track).position)
    }

    /** Distance in degrees from p to the segment a-b. */
    private fun distance(p: LatLng, a: LatLng, b: LatLng): Double {
        // Works in plain degrees, longitude as x and latitude as y, with no correction for the
        // earth's curvature.
        val dx = b.longitude - a.longitude
        val dy = b.latitude - a.latitude
        // t is the projection of p onto a-b, clamped to [0,1] so the nearest point stays on the
        // segment. For example, a=(0,0), b=(0,2), p=(1,1) as (lon, lat) gives t=0.5 and a distance
        // of 1. The segment needs distinct ends, since a==b divides zero by zero.
        val t = (((p.longitude - a.longitude) * dx + (p.latitude - a.latitude) * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        return Math.hypot(p.longitude - a.longitude - t * dx, p.latitude - a.latitude - t * dy)
    }

    @Test
    fun emptyTrackToastsAndLeavesPlayDisabled() {
        TestApp.signIn()
        // 1005 has no track points in the last hour: the filter toasts and stays open.
        val track = openTrack(1005, "京B56789")
        // Vehicle 1005 returns no points, so the filter toasts and stays open, and filter()
        // delivers no result.
        val filter = filter(track, true)
        assertFalse(filter.isFinishing)
        val noTrack = track.getString(R.string.no_track_found)
        assertEquals(noTrack, ShadowToast.getTextOfLatestToast())
        // An empty list handed back to the track screen toasts too.
        ShadowToast.reset()
        // Feeds an empty list straight to the track screen, as if the filter had returned one.
        shadowOf(track).receiveResult(filter.intent, Activity.RESULT_OK, Intent().putExtra("TrackList", "[]"))
        assertEquals(noTrack, ShadowToast.getTextOfLatestToast())
        // With nothing to play, the play and speed controls stay disabled and no overlay is drawn.
        assertFalse(track.findViewById<View>(R.id.btnTrackPause).isEnabled)
        assertFalse(track.findViewById<View>(R.id.spTrackSpeed).isEnabled)
        assertTrue(map(track).overlays.isEmpty())
        assertFalse(track.isFinishing)
    }

    @Test
    fun cancelClosesOnlyBeforeASearch() {
        TestApp.signIn()
        val first = openTrack(1001, "京A12345")
        // Cancelling the first filter, before any search has succeeded, finishes the track screen.
        filter(first, false)
        assertTrue(first.isFinishing)

        val track = openTrack(1001, "京A12345")
        filter(track, true)
        // tvRightTitle starts the filter again, which gives the next filter() call a fresh
        // request.
        track.findViewById<View>(R.id.tvRightTitle).performClick()
        filter(track, false)
        assertFalse(track.isFinishing)
        // Cancelling after a successful search keeps the screen open, with its polyline, three
        // markers and enabled play button.
        assertEquals(4, map(track).overlays.size)
        assertTrue(track.findViewById<View>(R.id.btnTrackPause).isEnabled)
    }
}
