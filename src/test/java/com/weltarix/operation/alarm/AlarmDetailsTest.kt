/*
 * Drives the alarm details screen the way the alarm list opens it: a signed-in client fetches the
 * server's alarms, puts one into the launch intent as Gson JSON, and each test then waits until
 * the screen's own detail request has filled alarmDetailsRes. One test covers the info rows, the
 * send-text dialog with its server record and its failure path, and the deal button. Another
 * covers how attachments split between the image pager and the video, Back in full screen, and
 * release of the player. A third covers reopening the bottom menu after Back.
 */
package com.weltarix.operation.alarm

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.alarm.constract.AlarmDetailsConstract
import com.weltarix.operation.alarm.impl.AlarmDetailsPresentImpl
import com.weltarix.operation.bean.AlarmListParam
import com.weltarix.operation.bean.AlarmMessage
import com.weltarix.operation.monitor.MonitorVideoActivity
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.widget.IosBottomListWindow
import com.weltarix.operation.widget.MVideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** An alarm's details, its attachments, and a text sent to the vehicle. */
@RunWith(RobolectricTestRunner::class)
class AlarmDetailsTest {
    /**
     * Kept so a test can drive the screen's lifecycle, for example destroying it to check that the
     * video player is released.
     */
    private lateinit var controller: ActivityController<AlarmDetailsActivity>

    /** Signs in and opens the details of the server's alarm with this number, as the list's tap does. */
    private fun details(alarmNo: String): AlarmDetailsActivity {
        TestApp.signIn()
        var all: List<AlarmMessage>? = null
        // Size 100 asks for enough rows that the alarm number searched below is among them. The
        // first call throws if it is not.
        RetrofitService.getAlarmList(AlarmListParam(size = 100)).subscribe({ all = it.data!!.data }, { throw it })
        TestApp.waitUntil { all != null }
        val intent = Intent(TestApp.app, AlarmDetailsActivity::class.java)
            .putExtra(AlarmDetailsActivity.alarmDetailsInfo, Gson().toJson(all!!.first { it.alarmNo == alarmNo }))
        controller = Robolectric.buildActivity(AlarmDetailsActivity::class.java, intent).setup()
        val activity = controller.get()
        // The detail request runs after setup, so the screen is only ready once alarmDetailsRes is
        // set.
        TestApp.waitUntil { activity.alarmDetailsRes != null }
        return activity
    }

    @Test
    fun detailsShowTheAlarmAndSendAText() {
        val a = details("BJ230001")
        assertEquals("ADAS报警", a.findViewById<TextView>(R.id.tvTitle).text.toString())
        val rows = a.findViewById<RecyclerView>(R.id.rvAlarmInfo)
        // The list has no real window here, so it is measured and laid out by hand before its view
        // holders can be looked up.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 480, 2000)
        // The 9 info rows are checked here. Row 0 holds the plate.
        assertEquals(9, rows.adapter!!.itemCount)
        assertEquals("京A12345", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvValue).text.toString())
        // The deal bar shows once the details it needs are in.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rlDeal).visibility)

        a.findViewById<View>(R.id.tvSend).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Submitting with the field empty is refused with a toast, and nothing reaches the server.
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.etValue).setText(" 请靠边停车 ")
        // The clock is moved on 500 ms after typing, so any delayed work queued since then has run
        // before the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // The server's count is read first, so the check below needs exactly one new text no
        // matter what earlier tests sent.
        val before = TestApp.server.alarmTexts().size
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == "发送成功" }
        assertEquals(before + 1, TestApp.server.alarmTexts().size)
        // The text reaches the server without its surrounding spaces and is tied to alarm id
        // 50001, the id behind BJ230001.
        assertEquals(mapOf("alarmId" to "50001", "messageContext" to "请靠边停车"), TestApp.server.alarmTexts().last())
        assertFalse(dialog.isShowing)
        // A send the server fails is reported to the view as a failed send.
        var failed = false
        (a.presenter as AlarmDetailsPresentImpl).view = object : AlarmDetailsConstract.AlarmDetailsView by a {
            override fun dealAlarmFailed(msg: String?) { failed = true }
        }
        // The server fails the next single call to this route.
        TestApp.server.fail("POST /app/alarm/text", 1)
        a.findViewById<View>(R.id.tvSend).performClick()
        dialog.findViewById<EditText>(R.id.etValue).setText("请靠边停车")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        TestApp.waitUntil { failed }

        // The deal button opens live video of the alarm's vehicle, passing its id 1001 as
        // VehicleID.
        a.findViewById<View>(R.id.tvDeal).performClick()
        val next = shadowOf(TestApp.app).nextStartedActivity
        assertEquals(MonitorVideoActivity::class.java.name, next.component!!.className)
        assertEquals(1001L, next.getLongExtra("VehicleID", 0))
    }

    @Test
    fun attachmentsSplitIntoImagesAndVideos() {
        // Two images (type 0) and one video (type 2).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10000, 0) }
        // The media info set just before makes every source report 10000 ms, so the video
        // attachment can prepare under Robolectric's player.
        val a = details("BJ230003")
        assertEquals(2, a.findViewById<ViewPager>(R.id.vpImage).adapter!!.count)
        // One indicator dot is expected for each image page.
        assertEquals(2, a.findViewById<LinearLayout>(R.id.indicator).childCount)
        // A hidden placeholder is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.rlNoImage).visibility)
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.rlNoVideo).visibility)
        // Back leaves the full-screen video first, then closes.
        val video = a.findViewById<MVideoView>(R.id.videoView)
        video.enterFullScreen()
        a.onBackPressed()
        // The first Back only leaves full screen and keeps the screen open.
        assertFalse(video.isFullScreen() || a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
        // Closing the screen releases the video's player.
        TestApp.waitUntil { video.hasPrepared() }
        // Destroying the activity after the player prepared must leave hasPrepared false.
        controller.pause().stop().destroy()
        assertFalse(video.hasPrepared())
        // No attachments at all: both placeholders.
        val none = details("BJ230008")
        // The same visibility checks as above, now expecting VISIBLE for each placeholder.
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.rlNoImage).visibility)
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.rlNoVideo).visibility)
    }

    @Test
    fun bottomMenuOpensAgainAfterBack() {
        // The same menu object is shown twice, so the check is about reuse after dismissal.
        val menu = IosBottomListWindow(Robolectric.buildActivity(Activity::class.java).setup().get()).setItem("实时视频") {}
        menu.show()
        // Back dismisses the dialog, and the looper runs the dismissal before the second show,
        // which must display a dialog again.
        ShadowDialog.getLatestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        menu.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
