package com.weltarix.operation

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.weltarix.operation.application.OperationApplication
import com.weltarix.operation.manager.AccountManager
import fleetserver.FleetServer
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Test helpers: the fleet server stand-in on a free loopback port, and the app started again
 * (its Application.onCreate) with its own server-address setting pointing at it.
 */
object TestApp {
    val server: FleetServer by lazy { FleetServer.start(0, File("stubs/server/fleet-data.json")) }

    val app: OperationApplication get() = RuntimeEnvironment.getApplication() as OperationApplication

    /** Clears the stored account, sets the server address and starts the app again. */
    fun restart(account: Triple<String, String, String>? = null): OperationApplication {
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        AccountManager.logout()
        AccountManager.ip = server.baseUrl()
        if (account != null) AccountManager.login(account.first, account.second, account.third, "")
        app.onCreate()
        return app
    }

    /** Launches the launcher activity and returns the next activity it starts. */
    fun launch(): Intent {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        var next: Intent? = null
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Starts the app with a stored account, which logs in (auto-login) and keeps its token. */
    fun signIn(user: String = "zhangwei", password: String = "zw123456", firm: String = "10001"): Intent {
        restart(Triple(user, password, firm))
        return launch()
    }

    /** Runs the main looper until [done] holds, for at most [ms] milliseconds. */
    fun waitUntil(ms: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
        }
    }
}

/** Lays the list out around row [i] and returns that row. */
fun RecyclerView.row(i: Int): View {
    scrollToPosition(i)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
