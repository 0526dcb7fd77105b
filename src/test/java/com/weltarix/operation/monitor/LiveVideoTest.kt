/*
 * Drives the live-video screen under Robolectric. Each test registers fake media for a car's nine
 * channels, launches MonitorVideoActivity from a signed-in monitor screen, and reaches the pager's
 * pages by reflection into GridViewPagerAdapter. Playback moves only when the main looper is idled
 * past ShadowMediaPlayer's prepare delay or the clip length. Because of this, every loading,
 * playing and ending assertion depends on the idleFor calls that come before it. TestApp.waitUntil
 * covers the asynchronous server replies that must arrive before any page exists.
 */
package com.weltarix.operation.monitor

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.adapter.GridViewPagerAdapter
import com.weltarix.operation.adapter.VideoRecycleAdapter
import com.weltarix.operation.bean.VideoLiveBean
import com.weltarix.operation.widget.MVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

/** Live video of a car's channels, in grid pages of four. */
@RunWith(RobolectricTestRunner::class)
class LiveVideoTest {

    /**
     * The fake player is keyed on this exact URL, so it must match the URL the app plays;
     * otherwise the media info registered in open() would not apply.
     */
    private fun liveUrl(vehicleId: Long, channel: Int) = TestApp.server.baseUrl() + "media/live/$vehicleId/$channel"

    /** The monitor screen the app opens after login, whose car card launches the live video. */
    private fun monitor() = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()

    /**
     * Media is registered before the launch: channels 1 to 9, each 600000 ms long and taking
     * prepareMs to prepare. The launch intent is read back from the source activity's shadow, so
     * the video screen is built with the real extras.
     */
    private fun open(vehicleId: Long, prepareMs: Int = 0, from: MonitorActivity = monitor()): MonitorVideoActivity {
        for (ch in 1..9) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(liveUrl(vehicleId, ch)), ShadowMediaPlayer.MediaInfo(600000, prepareMs))
        }
        MonitorVideoActivity.launch(from, vehicleId)
        return Robolectric.buildActivity(MonitorVideoActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun pages(activity: MonitorVideoActivity): List<RecyclerView> {
        // With no adapter yet, the server has not answered, and the empty list lets waitUntil keep
        // polling.
        val adapter = activity.findViewById<ViewPager>(R.id.vpVideos).adapter ?: return emptyList()
        // Reads the adapter's private views list: one RecyclerView per pager page, in page order.
        // This read breaks if the field is renamed or retyped.
        return GridViewPagerAdapter::class.java.getDeclaredField("views").apply { isAccessible = true }.get(adapter) as List<RecyclerView>
    }

    /**
     * Only attached children are counted, so a four-video page reports 4 only after it has been
     * laid out.
     */
    private fun videos(page: RecyclerView) = (0 until page.childCount).map { page.getChildAt(it).findViewById<MVideoView>(R.id.svVideo) }

    private fun playing(page: RecyclerView) = (page.adapter as VideoRecycleAdapter).isPlaying()

    /**
     * Moves the main looper's clock forward by ms and runs the delayed work that falls due, such
     * as the player's prepare completion.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun liveGridPlaysPausesAndGoesFullScreen() {
        // A 500 ms prepare delay keeps the page in its starting state long enough to press play
        // during preparation.
        val activity = open(1001, prepareMs = 500)
        TestApp.waitUntil { pages(activity).isNotEmpty() && videos(pages(activity)[0]).size == 4 }
        val page = pages(activity).single()
        // the page starts on its own; while it prepares, the play button only toasts
        assertTrue((page.adapter as VideoRecycleAdapter).isStarting())
        val play = activity.findViewById<View>(R.id.btnPlay)
        play.performClick()
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast())
        // 600 ms passes the 500 ms prepare delay, so all four videos reach playing and hide their
        // loading overlay.
        idleFor(600)
        assertTrue(videos(page).all { it.isPlaying() && it.findViewById<View>(R.id.rlLoading).visibility == View.GONE })
        // The button toggles: this press pauses all four videos, and the next restarts them. The
        // restart again needs the prepare delay to pass.
        play.performClick()
        assertTrue(videos(page).none { it.isPlaying() })
        play.performClick()
        idleFor(600)
        assertTrue(videos(page).all { it.isPlaying() })

        // a tapped video fills the screen; its own play button stops and restarts it
        val video = videos(page)[1]
        video.performClick()
        assertTrue(video.isFullScreen())
        val full = activity.findViewById<ViewGroup>(android.R.id.content).let { it.getChildAt(it.childCount - 1) }
        full.findViewById<View>(R.id.ivStart).performClick()
        assertFalse(video.isPlaying())
        full.findViewById<View>(R.id.ivStart).performClick()
        idleFor(600)
        assertTrue(video.isPlaying())

        // Back leaves full screen first, then the screen
        activity.onBackPressed()
        // One Back press only leaves full screen; the activity must not be finishing yet.
        assertFalse(video.isFullScreen() || activity.isFinishing)
        // Back in the grid, the video's own start button is hidden again.
        assertEquals(View.GONE, video.findViewById<View>(R.id.ivStart).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineCarToastsAndPagesSplitIntoFours() {
        // No prepare delay here, so any page that starts plays at once.
        val activity = open(1002)
        // the toast and the car's details come from two calls, in either order
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "车辆京A23456不在线" &&
            activity.findViewById<TextView>(R.id.tvCarNum).text.isNotEmpty() }
        // The plate shown comes from the car-details call that the wait above covered.
        assertEquals("京A23456", activity.findViewById<TextView>(R.id.tvCarNum).text.toString())

        // Nine channels are fed in directly, as if the live-URL call had returned them, so the
        // paging can be traced: 9 = 4 + 4 + 1 gives three pages.
        activity.loadLiveUrlComplete((1..9).map { VideoLiveBean(it.toLong(), liveUrl(1002, it), "京A23456") })
        TestApp.waitUntil { pages(activity).size == 3 && videos(pages(activity)[0]).size == 4 && playing(pages(activity)[0]) }
        assertEquals(listOf(4, 4, 1), pages(activity).map { it.adapter!!.itemCount })
        // leaving a page pauses it and starts the next
        activity.findViewById<ViewPager>(R.id.vpVideos).currentItem = 1
        // Turning to page 1 must start that page's adapter, and page 0 must then be stopped.
        TestApp.waitUntil { playing(pages(activity)[1]) }
        assertFalse(playing(pages(activity)[0]))
    }

    @Test
    fun aPageThatPlayedToItsEndReportsItsEndAgainAfterAStart() {
        val activity = open(1002)
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "车辆京A23456不在线" }
        // Channels 1 and 2 are re-registered as 1000 ms clips with no prepare delay, replacing
        // open()'s 600000 ms info, so playback ends within the 1500 ms idle.
        for (ch in 1..2) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(liveUrl(1002, ch)), ShadowMediaPlayer.MediaInfo(1000, 0))
        activity.loadLiveUrlComplete((1..2).map { VideoLiveBean(it.toLong(), liveUrl(1002, it), "京A23456") })
        TestApp.waitUntil { pages(activity).isNotEmpty() && videos(pages(activity)[0]).size == 2 && playing(pages(activity)[0]) }
        val page = pages(activity).single()
        var ends = 0
        (page.adapter as VideoRecycleAdapter).setCompleteListener { ends++ }
        // 1500 ms passes the 1000 ms clip, and both videos end, yet the count expected is 1: the
        // page reports a single end, not one per video.
        idleFor(1500)
        assertEquals(1, ends)
        // Play after the end must restart the page, and its next end must be reported again, so
        // the count goes from 1 to 2.
        activity.findViewById<View>(R.id.btnPlay).performClick()
        TestApp.waitUntil { playing(page) }
        idleFor(1500)
        assertEquals(2, ends)
    }

    @Test
    fun withoutNetworkTheErrorPanelRetries() {
        // The monitor screen is built first, so its network callbacks are already registered when
        // the loss is sent.
        val from = monitor()
        val cm = TestApp.app.getSystemService(ConnectivityManager::class.java)
        val network = cm.activeNetwork!!
        // Reports loss of the active network to every callback registered with the shadow
        // ConnectivityManager.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        // The error panel must already show once setup finishes, with the content hidden.
        val activity = open(1001, from = from)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llNetworkError).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llContent).visibility)

        // The network is restored first, then Refresh is pressed; the content shows only once
        // pages exist again.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(network) }
        activity.findViewById<View>(R.id.tvRefresh).performClick()
        TestApp.waitUntil { pages(activity).isNotEmpty() && activity.findViewById<View>(R.id.llContent).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llNetworkError).visibility)
    }
}
