/*
 * Tests history video starting from the monitor screen. Launching HistoryVideoActivity for vehicle
 * 1001 makes it open FilterActivity for a result. The test builds that filter, sets its rows
 * through their popups, commits, and hands the result back by hand with receiveResult. Recordings
 * come back as Gson JSON under VideoList, and each one played is registered with ShadowMediaPlayer
 * under the server's record URL. The server's log of control commands shows each play, seek and
 * stop. Time passes only when a test idles the main looper, so delayed retries and media events
 * are driven with idleFor.
 */
package com.weltarix.operation.monitor

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.liuwan.timepicker.MyTimePickerView
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.google.gson.Gson
import com.weltarix.operation.bean.HistoryVideoInfo
import com.weltarix.operation.bean.Channel
import com.weltarix.operation.util.DateUtil
import com.weltarix.operation.widget.MVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.time.Duration

/** History video, from the video filter to playback and its control commands. */
@RunWith(RobolectricTestRunner::class)
class HistoryVideoTest {
    // 1001's channels, as the server's vehicle-location hands them to the car card
    private val channels = listOf(Channel(1, 0, 0), Channel(2, 1, 0), Channel(3, 0, 1), Channel(4, 1, 1))
    /**
     * Both are set by openFilter. forResult is replaced whenever the history screen opens the
     * filter again.
     */
    private lateinit var history: HistoryVideoActivity
    private lateinit var forResult: ShadowActivity.IntentForResult

    private fun openFilter(): FilterActivity {
        val from = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        HistoryVideoActivity.launch(from, "京A12345", 1001, channels)
        // The history screen starts the filter for a result as soon as it is set up.
        history = Robolectric.buildActivity(HistoryVideoActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        forResult = shadowOf(history).nextStartedActivityForResult
        return Robolectric.buildActivity(FilterActivity::class.java, forResult.intent).setup().get()
    }

    /** Commits the filter, hands its result to the history screen and returns the recordings found. */
    private fun commit(filter: FilterActivity): List<HistoryVideoInfo> {
        filter.findViewById<View>(R.id.btnCommit).performClick()
        TestApp.waitUntil { filter.isFinishing }
        val result = shadowOf(filter).resultIntent
        // Results do not pass between activities built separately, so the filter's code and intent
        // are given to the history screen directly.
        shadowOf(history).receiveResult(forResult.intent, shadowOf(filter).resultCode, result)
        return Gson().fromJson(result.getStringExtra("VideoList"), Array<HistoryVideoInfo>::class.java).toList()
    }

    private fun row(list: View, i: Int): View {
        // Rows bind during looper passes, so this waits until the holder at i exists.
        TestApp.waitUntil { (list as RecyclerView).findViewHolderForAdapterPosition(i) != null }
        return (list as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun rows(filter: FilterActivity) = filter.findViewById<View>(R.id.rvFilterList)

    private fun value(filter: FilterActivity, i: Int) = row(rows(filter), i).findViewById<TextView>(R.id.tvValue).text.toString()

    private fun popup() = shadowOf(TestApp.app).latestPopupWindow.contentView

    /** Taps a filter row and picks an entry of its popup list. */
    private fun pick(filter: FilterActivity, rowIndex: Int, entry: Int) {
        row(rows(filter), rowIndex).performClick()
        // The popup holds its own list under the same id, and the entry is tapped there.
        row(popup().findViewById(R.id.rvFilterList), entry).performClick()
    }

    /** Taps a time row and commits the picker at [time]. */
    private fun pickTime(filter: FilterActivity, rowIndex: Int, time: String) {
        row(rows(filter), rowIndex).performClick()
        // The picker's time is set directly, and its commit button then writes it into the row.
        popup().findViewById<MyTimePickerView>(R.id.myTimerPickerView).setSelectedTime(time)
        popup().findViewById<View>(R.id.btnCommit).performClick()
    }

    /**
     * Builds the record URL from vehicle 1001, the channel and the start time formatted as
     * yyyyMMddHHmmss, so a start at 08:05:00 ends in 080500.mp4.
     */
    private fun recordUrl(channel: Long, start: String?) = TestApp.server.baseUrl() + "media/record/1001/$channel/" +
            SimpleDateFormat("yyyyMMddHHmmss").format(DateUtil.parseTime(start)) + ".mp4"

    /** Lets the clock run (a deferred start retries every 100 ms) until n commands follow the first count. */
    private fun commandsAfter(count: Int, n: Int): List<Map<String, String>> {
        // count is the log size taken before the action. Each pass moves the clock 100 ms, so
        // deferred starts get to retry.
        TestApp.waitUntil { idleFor(100); TestApp.server.controlCommands().size >= count + n }
        return TestApp.server.controlCommands().drop(count)
    }

    @Test
    fun filterListPlaySeekAndStopReachTheServer() {
        val filter = openFilter()
        // The channel row's entry 2 and the stream row's entry 1 give the channelId 2 and
        // codeStreamType 1 checked on the recording below.
        pick(filter, 2, 2)
        pick(filter, 3, 1)
        // the last 23 hours hold 1001's recordings of 55 and 20 minutes before the server's start
        pickTime(filter, 5, DateUtil.getTimeByHourAmount(-23))
        assertEquals(listOf("通道2", "主码流"), listOf(value(filter, 2), value(filter, 3)))
        val video = commit(filter).single()
        val list = history.findViewById<RecyclerView>(R.id.rvVideoList)
        // Exactly one recording matches: channel 2, stream type 1, of the chosen plate.
        assertEquals(listOf<Any?>(1, 2L, 1, "京A12345"), listOf(list.adapter!!.itemCount, video.channelId, video.codeStreamType, video.vehicleNo))
        assertEquals("CH2", row(list, 0).findViewById<TextView>(R.id.tvChannel).text.toString())

        // The recording is given a duration of 1800000 ms, 30 minutes, so the bar gets a real
        // maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordUrl(2, video.startTime)), ShadowMediaPlayer.MediaInfo(1800000, 0))
        val before = TestApp.server.controlCommands().size
        // Playing first sends command 0 at the recording's start with multiple 0.
        row(list, 0).findViewById<View>(R.id.btnTime).performClick()
        val player = history.findViewById<MVideoView>(R.id.videoView)
        TestApp.waitUntil { player.isPlaying() }
        assertEquals(mapOf<String, String?>("channelId" to "2", "controlCmd" to "0", "multiple" to "0", "time" to video.startTime, "vehicleId" to "1001"),
                commandsAfter(before, 1)[0])

        // dragging the bar seeks to the recording's start plus the progress
        val bar = player.findViewById<SeekBar>(R.id.sbProgress)
        // The bar takes the duration once the progress timer ticks.
        TestApp.waitUntil { bar.max == 1800000 }
        val t = SystemClock.uptimeMillis()
        // A tap at the bar's middle seeks there, and the progress it lands on must lie strictly
        // inside the recording.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height / 2f, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.width / 2f, bar.height / 2f, 0))
        val p = bar.progress
        assertTrue(p in 1..1799999)
        // at turns an offset in ms into an absolute time string, the recording's start plus the
        // offset.
        val at = { ms: Long -> DateUtil.formatTimestamp(DateUtil.parseTime(video.startTime) + ms) }
        // The seek is sent as command 5 at start plus progress. For example, progress 900000 from
        // a 10:00:00 start gives 10:15:00.
        assertEquals(listOf("5", at(p.toLong())), commandsAfter(before, 2)[1].let { listOf(it["controlCmd"], it["time"]) })

        // the player went there; the play button stops (command 2 at the position reached) and a restart waits for the stop
        TestApp.waitUntil { bar.progress.toLong() == player.getPosition() }
        assertTrue(player.getPosition() >= p)
        val stopAt = at(player.getPosition())
        player.findViewById<View>(R.id.ivStart).performClick()
        player.findViewById<View>(R.id.ivStart).performClick()
        // The stop and the restart make commands 3 and 4. The restart is only sent once the stop
        // is done, which the clock steps in commandsAfter let happen.
        val last = commandsAfter(before, 4)
        assertEquals(listOf("2", "0"), last.drop(2).map { it["controlCmd"] })
        assertEquals(stopAt, last[2]["time"])
        // Playback resumes, and the bar keeps following the position.
        TestApp.waitUntil { player.isPlaying() && bar.progress.toLong() == player.getPosition() }

        // in full screen the bar still follows the playback; Back leaves full screen
        player.findViewById<View>(R.id.ivFullScreen).performClick()
        assertTrue(player.isFullScreen())
        // Three seconds of clock let progress ticks run while in full screen.
        idleFor(3000)
        TestApp.waitUntil { bar.progress.toLong() == player.getPosition() }
        history.onBackPressed()
        assertTrue(!player.isFullScreen() && !history.isFinishing)

        // a new search lists the recordings anew: its first one plays, though the first of the old list was playing
        history.findViewById<View>(R.id.tvRightTitle).performClick()
        // tvRightTitle opens the filter again, and its new forResult replaces the old one for
        // commit.
        forResult = shadowOf(history).nextStartedActivityForResult
        val again = Robolectric.buildActivity(FilterActivity::class.java, forResult.intent).setup().get()
        pickTime(again, 5, DateUtil.getTimeByHourAmount(-23))
        val first = commit(again)[0]
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordUrl(first.channelId, first.startTime)), ShadowMediaPlayer.MediaInfo(1800000, 0))
        val urls = TestApp.server.calls("GET /video/record")
        row(list, 0).findViewById<View>(R.id.btnTime).performClick()
        // Exactly one new record request and a running player show that the new list's first row
        // played, although index 0 was already playing.
        TestApp.waitUntil { TestApp.server.calls("GET /video/record") == urls + 1 && player.isPlaying() }
    }

    @Test
    fun theLastHourListsEveryChannelAndAVideoHoldsTheChoiceUntilItEnds() {
        val filter = openFilter()
        // defaults: all channels and streams, the last hour
        assertEquals(listOf("最近一小时", "全部通道", "全部码流"), (1..3).map { value(filter, it) })
        // The default end minus the start is about one hour, 3540000 to 3600000 ms, since both
        // values are kept to the minute.
        assertTrue(DateUtil.parseTime(value(filter, 6) + ":00") - DateUtil.parseTime(value(filter, 5) + ":00") in 3540000..3600000)
        pickTime(filter, 5, DateUtil.getTimeByHourAmount(-23))
        val videos = commit(filter)
        val list = history.findViewById<RecyclerView>(R.id.rvVideoList)
        // two recordings on each of 1001's four channels
        assertEquals(8, list.adapter!!.itemCount)
        // The eight rows are two recordings on each of the four channels.
        assertEquals(setOf(1L, 2L, 3L, 4L), videos.map { it.channelId }.toSet())

        // The media lasts 1000 ms and takes 5000 ms to prepare, with buffering from 200 ms to 400
        // ms into playback.
        val media = ShadowMediaPlayer.MediaInfo(1000, 5000).apply {
            scheduleInfoAtOffset(200, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
            scheduleInfoAtOffset(400, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordUrl(videos[0].channelId, videos[0].startTime)), media)
        row(list, 0).findViewById<View>(R.id.btnTime).performClick()
        val player = history.findViewById<MVideoView>(R.id.videoView)
        // While it loads, a second row tap is refused with a wait toast, and currIdx stays 0.
        TestApp.waitUntil { player.isLoading }
        row(list, 1).findViewById<View>(R.id.btnTime).performClick()
        assertEquals(history.getString(R.string.select_wait_a_moment), ShadowToast.getTextOfLatestToast())
        assertEquals(0, history.currIdx)

        // then it plays, buffers, and its end shows the complete panel and frees the choice
        idleFor(5000)
        // After the 5000 ms preparation the video is playing and the loading state is cleared.
        assertTrue(player.isPlaying() && !player.isLoading)
        // 300 ms passes the 200 ms buffering start, 200 more passes the 400 ms buffering end, and
        // 600 more passes the 1000 ms end.
        idleFor(300)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.rlBuffering).visibility)
        idleFor(200)
        assertEquals(View.GONE, player.findViewById<View>(R.id.rlBuffering).visibility)
        idleFor(600)
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.rlComplete).visibility)
        // currIdx returns to -1 once playback completes.
        assertEquals(-1, history.currIdx)
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun filterTimeChecksAndCancellingTheFirstFilterClosesTheScreen() {
        val filter = openFilter()
        // The default end time is picked as the start, so start equals end.
        val end = value(filter, 6)
        pickTime(filter, 5, end)
        // Editing a time switches the quick-choice row to the custom entry.
        assertEquals(listOf("自定义", end), listOf(value(filter, 1), value(filter, 5)))
        filter.findViewById<View>(R.id.btnCommit).performClick()
        // Equal start and end are refused, so the start must be strictly earlier.
        assertEquals(filter.getString(R.string.start_greater_then_end), ShadowToast.getTextOfLatestToast())

        // A start at the beginning of the day three days back is refused, because a search may
        // span at most one day.
        val threeDaysAgo = DateUtil.getDayStartByAmount(-3)
        pickTime(filter, 5, threeDaysAgo)
        assertEquals(threeDaysAgo, value(filter, 5))
        filter.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(filter.getString(R.string.only_search_one_day), ShadowToast.getTextOfLatestToast())

        // the quick choice "yesterday" sets the whole of one day
        pick(filter, 1, 2)
        // day is the first 10 characters of the start value, compared as a string with today's
        // date.
        val day = value(filter, 5).substring(0, 10)
        assertTrue(day < DateUtil.getSystemDate())
        assertEquals(listOf("昨天", "$day 00:00", "$day 23:59"), listOf(value(filter, 1), value(filter, 5), value(filter, 6)))

        // Cancelling the first filter returns RESULT_CANCELED, and the history screen finishes on
        // that result.
        filter.findViewById<View>(R.id.btnCancel).performClick()
        shadowOf(history).receiveResult(forResult.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(filter).resultCode)
        assertTrue(history.isFinishing)
    }
}
