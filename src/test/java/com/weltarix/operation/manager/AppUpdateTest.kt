/*
 * Tests AppUpdateManager.updateApp against the local server's download route, using a Listener
 * that records each JsDownloadListener callback. A first update downloads the package into the
 * app's external Downloads directory, reports its length and progress, and starts a package
 * installer on a FileProvider content URI. Asking again for the same version starts the installer
 * with no download. A download the server cuts off, or a missing file answered with 404, reaches
 * onFail and starts nothing.
 */
package com.weltarix.operation.manager

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import com.weltarix.operation.TestApp
import com.weltarix.operation.bean.AppVersionData
import com.weltarix.operation.network.download.JsDownloadListener
import com.weltarix.operation.user.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AppUpdateManager.updateApp downloads the package and starts the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {

    private class Listener : JsDownloadListener() {
        /**
         * length stays -1 when onStartDownload never runs, which is how the second update is shown
         * to skip the download.
         */
        var length = -1L
        var progress = 0
        var done = false
        var fail: String? = null
        override fun onStartDownload(length: Long) { this.length = length }
        override fun onProgress(progress: Int) { this.progress = progress }
        override fun onSuccess() { done = true }
        override fun onFail(errorInfo: String?) { fail = errorInfo }
    }

    /**
     * Builds version data whose download URL points at the local server's download route for the
     * named file. The version name defaults to 2.1.0.
     */
    private fun version(file: String, name: String = "2.1.0") =
        AppVersionData("", "1", TestApp.server.baseUrl() + "download/" + file, 210, name)

    @Test
    fun downloadsThenInstallsAndInstallsKeptVersionAtOnce() {
        TestApp.restart()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val listener = Listener()
        assertTrue(AppUpdateManager.updateApp(activity, version("operation-2.1.0.apk"), listener))
        var installer: Intent? = null
        // Waits for either a failure or the installer intent, keeping the intent when it comes.
        TestApp.waitUntil { listener.fail != null || shadowOf(TestApp.app).nextStartedActivity?.also { installer = it } != null }
        assertNull(listener.fail)
        assertTrue(listener.done)
        assertEquals(204800L, listener.length)
        // Progress ends at the full byte count, 204800, not at a percentage.
        assertEquals(204800, listener.progress)
        val files = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!
        assertEquals(1, files.size)
        val name = "operation-2.1.0.apk"
        // The saved bytes must equal the sequence the test derives from the file name's length, so
        // the file was written in full and in order.
        assertArrayEquals(ByteArray(204800) { (it * 31 + name.length).toByte() }, files[0].readBytes())
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(nm.getNotificationChannel("download"))
        // A download channel exists, but no notification is left after success.
        assertEquals(0, shadowOf(nm).allNotifications.size)
        assertEquals(Intent.ACTION_VIEW, installer!!.action)
        assertEquals("application/vnd.android.package-archive", installer!!.type)
        assertEquals("content://com.weltarix.shopmanager.FileProvider/download/" + files[0].name, installer!!.data.toString())
        // The installer is granted read access to the content URI.
        assertTrue(installer!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // the same version again: the installer starts at once, nothing is downloaded
        val again = Listener()
        assertTrue(AppUpdateManager.updateApp(activity, version("operation-2.1.0.apk"), again))
        // The kept file is found at once, so the installer is already started before any looper
        // turn.
        assertEquals(installer!!.data, shadowOf(TestApp.app).nextStartedActivity.data)
        assertEquals(-1L, again.length)
    }

    @Test
    fun downloadCutShortFailsAndKeepsNoPackage() {
        TestApp.restart()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The server fails the next download request.
        TestApp.server.fail("GET /download/", 1)
        val cut = Listener()
        AppUpdateManager.updateApp(activity, version("operation-2.1.0.apk"), cut)
        TestApp.waitUntil { cut.fail != null }
        // The sleep and the extra idle let late background callbacks run, so a late onSuccess or
        // installer start would still be seen.
        Thread.sleep(300)
        TestApp.waitUntil { true }
        assertFalse(cut.done)
        assertNull(shadowOf(TestApp.app).nextStartedActivity)
        // no cut package is kept to be installed as already downloaded next time
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.listFiles()!!.size)
    }

    @Test
    fun serverErrorReachesOnFail() {
        TestApp.restart()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val listener = Listener()
        // The server does not hold this file, and the different version name keeps any kept
        // package from matching.
        AppUpdateManager.updateApp(activity, version("missing.apk", "2.9.9"), listener)
        TestApp.waitUntil { listener.fail != null }
        // The failure text carries the HTTP 404 status.
        assertTrue(listener.fail!!, listener.fail!!.contains("404"))
        assertNull(shadowOf(TestApp.app).nextStartedActivity)
    }
}
