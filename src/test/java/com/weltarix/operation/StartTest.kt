package com.weltarix.operation

import android.content.Intent
import android.view.View
import com.weltarix.operation.monitor.MonitorActivity
import com.weltarix.operation.user.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: the manifest's application starts, then the launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launch(): Intent? {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var next: Intent? = null
        TestApp.waitUntil { shadowOf(TestApp.app).nextStartedActivity?.also { next = it } != null }
        return next
    }

    @Test
    fun noStoredAccountOpensLogin() {
        TestApp.restart()
        val next = launch()!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        for (id in intArrayOf(R.id.etUserName, R.id.etPassword, R.id.etFirm)) {
            assertEquals(View.VISIBLE, login.findViewById<View>(id).visibility)
        }
    }

    @Test
    fun storedAccountLogsInAndOpensMonitor() {
        TestApp.restart(Triple("zhangwei", "zw123456", "10001"))
        assertEquals(MonitorActivity::class.java.name, launch()!!.component!!.className)
    }
}
