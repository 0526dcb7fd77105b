/*
 * Robolectric tests of the app's entry flow: the permission request in MainActivity, the routing
 * of a start with a stored account, the server address dialog, and logging in, both accepted and
 * refused. Each test begins with TestApp.restart, and where it needs the application to read its
 * stored state again it calls app.onCreate after changing that state. The helpers work together:
 * loginScreen builds a resumed LoginActivity, enter fills its three fields and taps login, and
 * nextStarted then waits for the activity that login starts. store reaches AccountManager's
 * private settings by reflection, so tests can read and change what is stored on disk, and result
 * waits for a Single against the test server.
 */
package com.weltarix.operation.user

import android.Manifest
import android.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.weltarix.operation.MainActivity
import com.weltarix.operation.R
import com.weltarix.operation.bean.Response
import com.weltarix.operation.TestApp
import com.weltarix.operation.manager.AccountManager
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.network.ResponseException
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.util.SettingsHelper
import com.sun.net.httpserver.HttpServer
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress

/** Start branches beyond StartTest, the server address dialog, logging in and its rules. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * A getter rather than a stored value, so each use reads TestApp.app at that moment, after any
     * restart.
     */
    private val app get() = TestApp.app

    /**
     * setup() takes the activity through create, start and resume, so its views exist and can be
     * clicked.
     */
    private fun loginScreen(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.enter(user: String, password: String, firm: String) {
        findViewById<EditText>(R.id.etUserName).setText(user)
        findViewById<EditText>(R.id.etPassword).setText(password)
        findViewById<EditText>(R.id.etFirm).setText(firm)
        // The app's field checks and its login request both start from this click, so every login
        // test goes through here.
        findViewById<TextView>(R.id.tvLogin).performClick()
    }

    private fun nextStarted(): String {
        var name: String? = null
        // Robolectric's nextStartedActivity removes the entry it returns, so the class name is
        // captured inside the lambda on the poll that finds it.
        TestApp.waitUntil { shadowOf(app).nextStartedActivity?.also { name = it.component!!.className } != null }
        return name!!
    }

    /** The account store the app itself writes (AccountManager's settings). */
    private fun store(): SettingsHelper = AccountManager::class.java.getDeclaredField("sh")
        .apply { isAccessible = true }.get(AccountManager) as SettingsHelper

    private fun <T> result(single: Single<T>): Any {
        var r: Any? = null
        // Success and error both land in r, so the caller checks the type: a Response when the
        // server accepts, a ResponseException when it refuses.
        single.subscribe({ r = it }, { r = it })
        TestApp.waitUntil { r != null }
        return r!!
    }

    @Test
    fun refusedPermissionToastsAndStays() {
        TestApp.restart()
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(4, request.requestedPermissions.size)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).nextStartedActivity.action)
        // The answers are whatever the shadow reports for each requested permission, which is what
        // the system would send back.
        val answers = IntArray(4) { main.checkSelfPermission(request.requestedPermissions[it]) }
        @Suppress("DEPRECATION")
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers)
        // Runs the work posted to the main looper, so the toast has been shown before it is read.
        ShadowLooper.idleMainLooper()
        assertEquals("请授予所有权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(main.isFinishing)
    }

    @Test
    fun refusedStoredLoginOpensLogin() {
        // An account the server refuses is stored, so the start must fall back to the login
        // screen.
        TestApp.restart(Triple("zhangwei", "wrong1", "10001"))
        assertEquals(LoginActivity::class.java.name, TestApp.launch().component!!.className)
    }

    @Test
    fun addressDialogSetsServerOfNextStart() {
        TestApp.restart()
        // The address differs from the test server's, so the test can see the dialog show it and
        // then replace it.
        AccountManager.ip = "http://127.0.0.1:9/"
        app.onCreate()
        val login = loginScreen()
        // Empty user and firm with this password open the address dialog instead of sending a
        // login.
        login.enter("", "TESTER_PASSWORD_PLACEHOLDER", "")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val address = shadowOf(dialog).view as EditText
        assertEquals("http://127.0.0.1:9/", address.text.toString())
        address.setText(TestApp.server.baseUrl())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Confirming the dialog clears the password field, so the entry that opened it is not left
        // behind.
        assertEquals("", login.findViewById<EditText>(R.id.etPassword).text.toString())
        app.onCreate() // the next start reads the stored address and uses it
        assertEquals(TestApp.server.baseUrl(), AccountManager.ip)
        // The login reaches the test server only if the address from the dialog is now in use.
        login.enter("lina", "ln654321", "10001")
        assertEquals(MonitorActivity::class.java.name, nextStarted())
    }

    @Test
    fun loginKeepsTokenAndEncryptedAccount() {
        TestApp.restart()
        loginScreen().enter("zhangwei", "zw123456", "10001")
        assertEquals(MonitorActivity::class.java.name, nextStarted())
        // A successful login leaves a non-empty token in AccountManager.
        assertTrue(AccountManager.getToken()!!.isNotEmpty())
        // HeaderInterceptor sends the token: the server accepts a later call, and refuses it without
        assertTrue(result(RetrofitService.orgList()) is Response<*>)
        val token = AccountManager.getToken()
        AccountManager.setToken("")
        // With an empty token the server answers 401, which reaches the caller as a
        // ResponseException carrying that code.
        assertEquals(401, (result(RetrofitService.orgList()) as ResponseException).code)
        AccountManager.setToken(token)
        // the stored password is not the plain text, and comes back after a restart of the app
        val stored = store().password
        assertTrue(stored.isNotEmpty())
        assertFalse(stored.contains("zw123456"))
        // The in-memory password is cleared, so the value seen after onCreate can only come from
        // the store.
        AccountManager.password = null
        app.onCreate()
        assertEquals("zhangwei", AccountManager.username)
        assertEquals("zw123456", AccountManager.password)
        assertEquals("10001", AccountManager.firmID)
    }

    @Test
    fun refusedLoginToastsServerMessage() {
        TestApp.restart()
        loginScreen().enter("zhangwei", "zw000000", "10001")
        // The toast joins the app's login_error text with the message the server sent back.
        val expected = app.getString(R.string.login_error) + "用户名、密码或企业编号错误"
        TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == expected }
        assertNull(shadowOf(app).nextStartedActivity)
        // A refused login leaves the token as an empty string, not null.
        assertEquals("", AccountManager.getToken())
    }

    @Test
    fun loginAnsweredWithoutDataToastsFailure() {
        // a server that takes the login but answers with no data
        val bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path gets code 200 with null data, so only the missing data can make this login
        // fail.
        bare.createContext("/") { ex ->
            val body = """{"code":200,"message":"账号未开通","data":null,"total":0}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        bare.start()
        try {
            TestApp.restart()
            // Port 0 at creation let the system pick a free port, and bare.address.port reads
            // which one it chose.
            AccountManager.ip = "http://127.0.0.1:${bare.address.port}/"
            app.onCreate()
            loginScreen().enter("zhangwei", "zw123456", "10001")
            val expected = app.getString(R.string.login_error) + "账号未开通"
            TestApp.waitUntil { ShadowToast.getTextOfLatestToast() == expected }
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // Stopping in finally shuts the server even when an assertion above fails.
            bare.stop(0)
        }
    }

    @Test
    fun emptyFieldsToastInOrderAndLinksToast() {
        TestApp.restart()
        val login = loginScreen()
        login.enter("", "", "")
        // The fields are checked in the order user, password, firm, and each tap toasts only the
        // first empty one.
        assertEquals(app.getString(R.string.put_phone_number), ShadowToast.getTextOfLatestToast())
        login.enter("zhangwei", "", "")
        assertEquals(app.getString(R.string.put_pw), ShadowToast.getTextOfLatestToast())
        login.enter("zhangwei", "zw123456", "")
        assertEquals(app.getString(R.string.put_firm_id), ShadowToast.getTextOfLatestToast())
        // one toast per tap: no loading toast, so nothing was sent
        assertEquals(3, ShadowToast.shownToastCount())
        login.findViewById<TextView>(R.id.tvAgreement).performClick()
        assertEquals(app.getString(R.string.user_agreeement), ShadowToast.getTextOfLatestToast())
        login.findViewById<TextView>(R.id.tvPrivacy).performClick()
        assertEquals(app.getString(R.string.privacy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tamperedPasswordIsNotDecrypted() {
        TestApp.restart(Triple("zhangwei", "zw123456", "10001"))
        val parts = store().password.split(":").toMutableList()
        // The stored password has three colon-separated parts.
        assertEquals(3, parts.size)
        // a changed IV would decrypt CBC to other text; the MAC must refuse it
        parts[0] = (if (parts[0][0] == 'A') "B" else "A") + parts[0].substring(1)
        store().setPassword(parts.joinToString(":"))
        app.onCreate()
        // A password that fails the check comes back as an empty string, and the start then routes
        // to the login screen.
        assertEquals("", AccountManager.password)
        assertEquals(LoginActivity::class.java.name, TestApp.launch().component!!.className)
    }
}
