/*
 * Exercises the More tab screens under Robolectric against the HTTP server that TestApp runs: the
 * alarm notice switch and grouped alarm-type list, change password, feedback and logout. Each test
 * signs in with a chosen account, clicks through the views, then checks toasts, started intents,
 * AccountManager's stored state, and what the server recorded. Started activities come off the
 * application shadow's queue, so started() and morePage() consume or drain it. Tests that change
 * server state, such as alarm types or a password, undo it in finally blocks through call(), which
 * sends raw HTTP with an optional token.
 */
package com.weltarix.operation.more

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.weltarix.operation.R
import com.weltarix.operation.TestApp
import com.weltarix.operation.constants.Constants
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.user.LoginActivity
import com.weltarix.operation.widget.ToastDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** Alarm notice settings, change password, feedback, log out and version. */
@RunWith(RobolectricTestRunner::class)
class MoreTest {
    /**
     * Read from TestApp on every access rather than cached, so each use picks up TestApp's current
     * values.
     */
    private val app get() = TestApp.app
    private val server get() = TestApp.server
    private fun str(id: Int) = app.getString(id)
    /** The account the app would load at its next start. */
    private fun storedAccount(): String? = AccountManager.run { loadCacheLogin(); username + "/" + password }
    /**
     * Null when no toast has been shown since the last reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun started(): Intent {
        var next: Intent? = null
        // Polls until an activity start is queued; taking it also removes it from the queue.
        TestApp.waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Idles a little longer, for checks that nothing was sent. */
    private fun settle() = repeat(30) { TestApp.waitUntil { true }; Thread.sleep(10) }

    /** A direct call to the stand-in, for restoring what a test changed there. */
    private fun call(method: String, path: String, body: String? = null, token: String? = null): JsonObject {
        // baseUrl is followed by a relative path such as app/alarm/config.
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Content-Type", "application/json")
        // The token goes into the Authorization header exactly as given, with no scheme prefix.
        token?.let { c.setRequestProperty("Authorization", it) }
        // A body is only written when one is given; an empty string still opens the output stream
        // and sends an empty body.
        if (body != null) c.apply { doOutput = true }.outputStream.use { it.write(body.toByteArray()) }
        // The response body must parse as a JSON object; the tests read its code field as the
        // app-level status.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    private fun holder(rv: RecyclerView, pos: Int): View {
        // Measuring and laying out at 1080x4000 makes Robolectric bind view holders. Without it,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun name(rv: RecyclerView, pos: Int) = holder(rv, pos).findViewById<TextView>(R.id.tv_item).text.toString()
    private fun group(rv: RecyclerView, pos: Int) = holder(rv, pos).findViewById<Switch>(R.id.swAlarm)
    private fun type(rv: RecyclerView, pos: Int) = holder(rv, pos).findViewById<Switch>(R.id.swItemAlarm)
    /**
     * The group switch shows its state through the track drawable: the tests read
     * switch_ios_track_on as mixed, on2 as all on, and off as off.
     */
    private fun track(rv: RecyclerView, pos: Int) = shadowOf(group(rv, pos).trackDrawable).createdFromResId

    private fun openTypeNotice(): RecyclerView {
        val rv = Robolectric.buildActivity(AlarmTypeNoticeActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.rvAlarm)
        // The list loads asynchronously; five collapsed group rows mark it as ready.
        TestApp.waitUntil { rv.adapter!!.itemCount == 5 }
        return rv
    }

    /** The More page, reached by MonitorActivity's llMore tab. */
    private fun morePage(): MonitorActivity {
        // TestApp.signIn() returns the intent used to start MonitorActivity.
        val monitor = Robolectric.buildActivity(MonitorActivity::class.java, TestApp.signIn()).setup().get()
        monitor.findViewById<View>(R.id.llMore).performClick()
        TestApp.waitUntil { true }
        // Drains every queued start, so started() in a test only sees starts caused by its own
        // clicks.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return monitor
    }

    @Test
    fun alarmNoticeSwitchAndTypeList() {
        TestApp.signIn("lina", "ln654321")
        // Forces notices off, so the screen opens with the switch unchecked and the type row
        // hidden.
        AccountManager.isAlarmNotice = false
        val config = Robolectric.buildActivity(AlarmConfigActivity::class.java).setup().get()
        val sw = config.findViewById<Switch>(R.id.swNotice)
        val row = config.findViewById<View>(R.id.rlNotice)
        assertFalse(sw.isChecked)
        // The type-notice row is INVISIBLE while notices are off and VISIBLE once they are
        // switched on.
        assertEquals(View.INVISIBLE, row.visibility)
        sw.performClick()
        assertTrue(AccountManager.isAlarmNotice)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        val next = started()
        assertEquals(AlarmTypeNoticeActivity::class.java.name, next.component!!.className)

        val rv = Robolectric.buildActivity(AlarmTypeNoticeActivity::class.java, next).setup().get()
            .findViewById<RecyclerView>(R.id.rvAlarm)
        TestApp.waitUntil { rv.adapter!!.itemCount == 5 }
        assertEquals("DSM报警", name(rv, 1))
        // Clicking group row 1 expands it: 5 groups plus 4 children make 9 rows, with the children
        // at positions 2 to 5.
        holder(rv, 1).performClick()
        assertEquals(9, rv.adapter!!.itemCount)
        assertEquals(listOf("疲劳驾驶报警", "接打电话报警", "抽烟报警", "分神驾驶报警"), (2..5).map { name(rv, it) })
        assertEquals(listOf(true, true, true, false), (2..5).map { type(rv, it).isChecked })
        // Switching the fourth child on sends the whole new set, so the server holds 201 to 204;
        // switching it off again removes 204.
        type(rv, 5).performClick()
        TestApp.waitUntil { server.checkedAlarmTypes("lina") == setOf("201", "202", "203", "204") }
        type(rv, 5).performClick()
        TestApp.waitUntil { server.checkedAlarmTypes("lina") == setOf("201", "202", "203") }
        // Clicking the group row again collapses it back to five rows.
        holder(rv, 1).performClick()
        assertEquals(5, rv.adapter!!.itemCount)
    }

    @Test
    fun groupCheckIsTriStateAndFailuresReload() {
        TestApp.signIn("lina", "ln654321")
        // Saves the valid token, to restore it after a bogus one is swapped in.
        val token = AccountManager.getToken()
        try {
            val rv = openTypeNotice()
            // lina has 3 of the 4 DSM types: mixed; no ADAS type: off
            assertEquals(R.drawable.switch_ios_track_on, track(rv, 1))
            assertEquals(R.drawable.switch_ios_track_off, track(rv, 0))
            assertTrue(group(rv, 1).isChecked)
            assertFalse(group(rv, 0).isChecked)
            // From mixed, a click turns the whole group off, not on.
            group(rv, 1).performClick()  // mixed -> all off
            TestApp.waitUntil { server.checkedAlarmTypes("lina")!!.isEmpty() }
            assertEquals(R.drawable.switch_ios_track_off, track(rv, 1))
            group(rv, 0).performClick()  // off -> all on
            TestApp.waitUntil { server.checkedAlarmTypes("lina") == setOf("101", "102", "103", "104") }
            assertEquals(R.drawable.switch_ios_track_on2, track(rv, 0))
            // Expands group 0, which places its children at positions 1 to 4; position 2 is its
            // second child, type 102, which is then switched off.
            holder(rv, 0).performClick()
            type(rv, 2).performClick()  // one child off -> mixed
            TestApp.waitUntil { server.checkedAlarmTypes("lina") == setOf("101", "103", "104") }
            assertEquals(R.drawable.switch_ios_track_on, track(rv, 0))

            // a refused change reloads the list (its reload is refused too, and toasts)
            AccountManager.setToken("bogus")
            type(rv, 2).performClick()
            TestApp.waitUntil { toast() == str(R.string.request_error) + "未登录或登录已失效，请重新登录" }
            // offline, a failed load shows the error panel, whose refresh retries
            Constants.NET_CONNECTIVITY = false
            type(rv, 3).performClick()
            val panel = (rv.parent as View).findViewById<View>(R.id.llNetworkError)
            TestApp.waitUntil { panel.visibility == View.VISIBLE }
            assertEquals(str(R.string.please_check_network), toast())
            assertEquals(View.GONE, rv.visibility)
            Constants.NET_CONNECTIVITY = true
            AccountManager.setToken(token)
            // Refresh retries the load once the network flag and the real token are back.
            panel.findViewById<View>(R.id.tvRefresh).performClick()
            TestApp.waitUntil { rv.visibility == View.VISIBLE && panel.visibility == View.GONE }
            // The reload shows the collapsed five-group list again, with group 0 still mixed.
            assertEquals(5, rv.adapter!!.itemCount)
            assertEquals(R.drawable.switch_ios_track_on, track(rv, 0))
        } finally {
            // Runs even after a failed assertion, so later tests start online.
            Constants.NET_CONNECTIVITY = true
            // Restores the account's alarm types to 201, 202 and 203, sending an empty body.
            call("PUT", "app/alarm/config?alarmType=201,202,203", "", token)
        }
    }

    private fun fillPasswords(screen: ChangePasswordActivity, old: String, new: String, again: String) {
        screen.findViewById<EditText>(R.id.etOldPwd).setText(old)
        screen.findViewById<EditText>(R.id.etNewPwd).setText(new)
        screen.findViewById<EditText>(R.id.etNewPwd2).setText(again)
        screen.findViewById<View>(R.id.tvSubmit).performClick()
    }

    @Test
    fun changePasswordLogsOutAndNewPasswordLogsIn() {
        TestApp.signIn("wangqiang", "wq888888")
        try {
            val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
            // A correct old password with a valid six-character new one.
            fillPasswords(screen, "wq888888", "abc123", "abc123")
            val next = started()
            assertEquals(LoginActivity::class.java.name, next.component!!.className)
            assertEquals("wangqiang", next.getStringExtra("Account"))
            assertTrue(screen.isFinishing)
            // The change clears the token and opens login with the username filled in.
            assertEquals("", AccountManager.getToken())
            val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
            assertEquals("wangqiang", login.findViewById<EditText>(R.id.etUserName).text.toString())
            // The stored credentials are cleared too, so the next start has no account to load.
            assertEquals("/", storedAccount())
            login.findViewById<EditText>(R.id.etPassword).setText("abc123")
            login.findViewById<EditText>(R.id.etFirm).setText("10001")
            login.findViewById<View>(R.id.tvLogin).performClick()
            assertEquals(MonitorActivity::class.java.name, started().component!!.className)
        } finally {
            // Logs in with the new password. Only when that succeeds with code 200 is the old
            // password restored using the returned token, so a change that never happened leaves
            // nothing to undo.
            val res = call("POST", "app/account/login", """{"username":"wangqiang","password":"abc123","companyNo":"10001"}""")
            if (res["code"].asInt == 200) call("PUT", "app/account/change-password",
                """{"newPassword":"wq888888","originalPassword":"abc123"}""", res["data"].asJsonObject["token"].asString)
        }
    }

    @Test
    fun passwordChecksRunInOrderAndSendNothing() {
        TestApp.signIn()
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // The checks run in a fixed order, and the first failing field decides the toast: here,
        // the empty old password.
        fillPasswords(screen, "", "", "")
        assertEquals(str(R.string.put_old_pw), toast())
        // An empty new password is reported as soon as the old field is filled, even though a
        // confirmation is present.
        fillPasswords(screen, "wrong0", "", "x")
        assertEquals(str(R.string.put_new_pw2), toast())
        // Rejected, in order: five characters, a space, an underscore, and nineteen characters.
        // The next step shows that eighteen characters pass this check.
        for (bad in listOf("abc12", "abc 123", "abc_123", "a1".repeat(9) + "b")) {
            fillPasswords(screen, "wrong0", bad, bad)
            // The bad value is passed as the assertion message, to name the case that failed.
            assertEquals(bad, str(R.string.put_new_pw), toast())
        }
        fillPasswords(screen, "wrong0", "a1".repeat(9), "")
        assertEquals(str(R.string.put_new_pw_again), toast())
        fillPasswords(screen, "wrong0", "abc123", "abc124")
        assertEquals(str(R.string.pw_inconformity), toast())
        // After idling, the toast is unchanged, which shows no request was sent; a server reply
        // would have toasted.
        settle()
        assertEquals(str(R.string.pw_inconformity), toast())
        // a wrong old password passes the local checks and is refused by the server
        fillPasswords(screen, "wrong0", "abc123", "abc123")
        // A wrong old password clears every local check and is refused by the server, whose
        // message follows request_error.
        TestApp.waitUntil { toast() == str(R.string.request_error) + "原密码错误" }
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun feedbackIsSentAndClosesTheScreen() {
        TestApp.signIn()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The nanoTime suffix makes the text unique, so the server's last advice can only match
        // this submission.
        val text = "轨迹回放偶尔卡顿 ${System.nanoTime()}"
        screen.findViewById<EditText>(R.id.etValue).setText(text)
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        TestApp.waitUntil { screen.isFinishing }
        assertEquals(str(R.string.adviseSuccess), toast())
        assertEquals(text, server.advices().last())
    }

    @Test
    fun feedbackRefusesEmojiAndEmptyTextAndCutsAt400() {
        TestApp.signIn()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val et = screen.findViewById<EditText>(R.id.etValue)
        et.setText("定位延迟")
        assertEquals("定位延迟", et.text.toString())
        // Each sample contains an emoji or symbol character; the field discards the whole input,
        // leaving it empty, and toasts.
        for (emoji in listOf("好\uD83D\uDE00", "晴☀", "\uD83C\uDF89")) {
            ShadowToast.reset()
            et.setText(emoji)
            assertEquals(emoji, "", et.text.toString())
            assertEquals("不支持输入表情", toast())
        }
        // 450 characters are cut to the first 400.
        et.setText("车".repeat(450))
        assertEquals(400, et.text.length)
        // The advice count is taken before the empty submit, to show that the submit adds nothing.
        val sent = server.advices().size
        et.setText("")
        screen.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals(str(R.string.PleaseEnterValue), toast())
        settle()
        assertEquals(sent, server.advices().size)
        assertFalse(screen.isFinishing)
    }

    /** Local logout: the login screen with the account, every screen finished, nothing stored. */
    private fun assertLoggedOut(monitor: MonitorActivity) {
        // started() consumes the LoginActivity start, which carries the account name in its
        // Account extra.
        val next = started()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("zhangwei", next.getStringExtra("Account"))
        assertTrue(monitor.isFinishing)
        assertEquals("/", storedAccount())
        assertEquals("", AccountManager.getToken())
    }

    @Test
    fun morePageRowsVersionAndLogout() {
        val monitor = morePage()
        assertEquals("V1.0.0", monitor.findViewById<TextView>(R.id.tvVersion).text.toString())
        // Each row opens its screen; started() consumes each start so they don't pile up in the
        // queue.
        val rows = mapOf(R.id.rlchange to ChangePasswordActivity::class.java,
            R.id.rlfeedback to FeedbackActivity::class.java, R.id.rlSeting to AlarmConfigActivity::class.java)
        for ((id, screen) in rows) {
            monitor.findViewById<View>(id).performClick()
            assertEquals(screen.name, started().component!!.className)
        }

        val token = AccountManager.getToken()
        monitor.findViewById<View>(R.id.tvLogout).performClick()
        // The logout click shows a ToastDialog whose message is current_account followed by the
        // username.
        val dialog = ShadowDialog.getLatestDialog() as ToastDialog
        assertEquals(str(R.string.current_account) + "zhangwei", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        // Cancel hides the dialog and leaves the stored credentials and token untouched.
        dialog.findViewById<View>(R.id.tvCancel).performClick()
        settle()
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("zhangwei/zw123456", storedAccount())
        assertEquals(token, AccountManager.getToken())

        // Clicking logout again shows the same dialog instance.
        monitor.findViewById<View>(R.id.tvLogout).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvSubmit).performClick()
        assertLoggedOut(monitor)
        // the server dropped the session
        assertEquals(401, call("GET", "app/alarm/show/config", token = token)["code"].asInt)
    }

    @Test
    fun logoutClearsTheAccountAlsoWhenTheServerRefuses() {
        val monitor = morePage()
        // With a bogus token the server refuses the logout, yet the local account is cleared all
        // the same.
        AccountManager.setToken("bogus")
        monitor.findViewById<View>(R.id.tvLogout).performClick()
        (ShadowDialog.getLatestDialog() as ToastDialog).findViewById<View>(R.id.tvSubmit).performClick()
        assertLoggedOut(monitor)
    }
}
