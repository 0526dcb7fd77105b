/*
 * Checks where the launcher activity leads after a fresh start against the local fleet server:
 * with no stored account it starts login with its user, password and firm fields visible, and with
 * a stored account the auto-login ends on the monitor screen.
 */
package com.weltarix.operation

import android.view.View
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The manifest's application starts, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun noStoredAccountOpensLogin() {
        // Restarting with no account clears any account an earlier test stored, so the launcher
        // has nothing to log in with.
        TestApp.restart()
        val next = TestApp.launch()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        for (id in intArrayOf(R.id.etUserName, R.id.etPassword, R.id.etFirm)) {
            assertEquals(View.VISIBLE, login.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun storedAccountLogsInAndOpensMonitor() {
        assertEquals(MonitorActivity::class.java.name, TestApp.signIn().component!!.className)
    }
}
