/*
 * Downloads an update APK for a given version and hands it to the system installer. updateApp
 * installs a file already at the version's path, or wraps the caller's JsDownloadListener so that
 * progress also drives a notification. It then calls download, which streams the response on an IO
 * thread, writes it to app-specific external storage on a computation thread and installs it on
 * the main thread. Shared object state (listener, notificationId, maxLength, mDis,
 * mNotificationManager) links these steps, so only one download can be tracked at a time. A second
 * path polls DownloadManager once a second for the same target file.
 */
package com.weltarix.operation.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.widget.ProgressBar

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.weltarix.operation.R
import com.weltarix.operation.bean.AppVersionData
import com.weltarix.operation.network.RetrofitService
import com.weltarix.operation.network.download.JsDownloadListener
import com.weltarix.operation.util.JKFile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask

object AppUpdateManager {

    private const val APP_UPDATE_APK = ".apk"
    /**
     * Assigned only inside download. stopDownload reads it, so calling stopDownload before any
     * download has started throws UninitializedPropertyAccessException.
     */
    private lateinit var mDis: Disposable
    var dialog: ProgressDialog? = null
    var downloadManager: DownloadManager? = null
    /**
     * Id returned by DownloadManager.enqueue in downloadApk; the polling task filters its query by
     * this id.
     */
    var downloadId: Long? = null

    var listener: JsDownloadListener? = null

    // 获取通知管理器
    var mNotificationManager: NotificationManager? = null
    var notification: Notification? = null
    /**
     * Replaced when a download starts, then reused so each progress update overwrites the same
     * notification and cancel can remove it.
     */
    var notificationId: Int = 0
    /**
     * Total length from onStartDownload, truncated to Int; it becomes the notification's progress
     * maximum.
     */
    var maxLength = 0

    var downloadVersion: String? = null

    @JvmStatic
    fun updateApp(activity: Activity, appData: AppVersionData, downloadListener: JsDownloadListener): Boolean {
        try {
            // Any file already present at the versioned path counts as downloaded, so it is
            // installed without a network call.
            if (!isDownloaded(appData, activity)) {
                mNotificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The wrapper is stored in the shared listener field so that download can pass it
                // to the download API and call it from the Rx callbacks.
                listener = object : JsDownloadListener() {
                    override fun onSuccess() {
                        downloadListener.onSuccess()
                    }

                    override fun onStartDownload(length: Long) {
                        // Example: a length of 5,242,880 gives max 5242880, and later progress
                        // values are drawn against that maximum.
                        maxLength = length.toInt()
                        // resetId true picks a new notificationId for this download.
                        showDownloadNotification(activity, appData, maxLength, 0, true)
                        downloadListener.onStartDownload(length)
                    }

                    override fun onProgress(progress: Int) {
                        showDownloadNotification(activity, appData, maxLength, progress, false)
                        downloadListener.onProgress(progress)
                    }

                    override fun onFail(errorInfo: String?) {
                        val notificationManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Removes the progress notification so that a failed download leaves
                        // nothing in the status bar.
                        notificationManager.cancel(notificationId)
                        downloadListener.onFail(errorInfo)
                    }
                }
                download(activity, appData)
            } else {
                installApk(activity, getApkPath(activity, appData.versionName))
            }
            return true
        } catch (e: Throwable) {
            return false
        }
    }

    @SuppressLint("CheckResult")
    private fun download(context: Context, appBean: AppVersionData) {
        // The same listener is handed to the download API and is also called below on success or
        // failure.
        mDis = RetrofitService.getDownloadApi(listener).download(appBean.url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map {
                    // Only the body's byte stream moves on; the file is written after switching to
                    // the computation scheduler.
                    it.byteStream()
                }
                .observeOn(Schedulers.computation()) // 用于计算任务
                .doOnNext { inputStream ->
                    val apkPath = getApkPath(context, appBean.versionName)
                    JKFile.CreateDir(apkPath, false)
                    // On failure writeFile throws IOException, which ends the chain in the error
                    // handler below, so a failed write is reported instead of installed.
                    writeFile(inputStream, File(apkPath))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread after the whole file is written; the notification is
                    // removed and installation starts from the same versioned path.
                    listener?.onSuccess()
                    mNotificationManager?.cancel(notificationId)
                    val apkPath = getApkPath(context, appBean.versionName)
                    installApk(context, apkPath)
                }, { e ->
                    listener?.onFail("下载升级包失败：${e.message}")
                })
    }

    /**
     * 显示下载Notification
     *
     *      max         总进度
     *      progress    当前进度
     */
    private fun showDownloadNotification(activity: Activity, appData: AppVersionData, max: Int, progress: Int, resetId: Boolean) {
        // Rebuilt on every progress call; setOnlyAlertOnce keeps repeated notify calls with the
        // same id from alerting again.
        val builder = NotificationCompat.Builder(activity)
                .setTicker("正在下载...")
                .setSmallIcon(R.mipmap.car_info)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(false)
                .setContentTitle("正在下载${appData.versionName}版本")
                //max   进度条的最大值
                //progress  进度条的当前值
                //indeterminate 表示进度是否不确定，true为不确定，此时会有一个循环动画随时间旋转或者滚动； false表示会根据定义的进度显示具体的进度值
                .setProgress(max, progress, false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_ALL)
        // From Android O a notification needs a channel. Creating a channel with an existing id
        // does not add a second one, so repeating this on every update keeps a single silent
        // download channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            val id = "download"
            // 用户可以看到的通知渠道的名字.
            val name = "下载"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(id, name, importance)
            // 配置通知渠道的属性
            mChannel.setSound(null, null)
            mChannel.enableVibration(false)
            mNotificationManager?.createNotificationChannel(mChannel)
            builder.setChannelId(id)
        }
        if (resetId) {
            // The builder's hashCode serves only as an arbitrary id for this download's
            // notification.
            notificationId = builder.hashCode()
        }
        notification = builder.build()
        mNotificationManager?.notify(notificationId, notification)
    }

    fun stopDownload() {
        // Disposing stops the Rx chain, so neither the success nor the failure callback runs
        // afterwards. The notification is removed here because onFail is not called.
        if (!mDis.isDisposed) mDis.dispose()
        mNotificationManager?.cancel(notificationId)
    }

    /**
     * Copies the stream to the file in 1 KB chunks after deleting any earlier file at that path.
     * Both streams are closed on every path, and any write failure reaches the caller as
     * IOException.
     */
    internal fun writeFile(inputString: InputStream, file: File) {
        if (file.exists()) {
            file.delete()
        }
        var fos: FileOutputStream? = null // 文件输出流
        try {
            fos = FileOutputStream(file)

            val RECEIVE_BUFFER_SIZE = 1024
            val b = ByteArray(RECEIVE_BUFFER_SIZE)
            // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            var length = inputString.read(b)
            while (length != -1) {
                fos.write(b, 0, length)
                length = inputString.read(b)
            }
            inputString.close()
            fos.close()
        } catch (e: FileNotFoundException) {
            // 抛出后走下载的失败分支，不再当作成功去安装
            throw IOException("文件保存失败", e)
        } catch (e: IOException) {
            // 写了一半的包删掉，否则下次会被当作已下载的版本直接安装
            file.delete()
            throw IOException("文件保存失败", e)
        } finally {
            fos?.close()
            inputString.close()
        }

    }

    /**
     * The file's existence alone decides the result; its size and content are not checked.
     */
    private fun isDownloaded(appBean: AppVersionData, activity: Activity): Boolean {
        return File(getApkPath(activity, appBean.versionName)).exists()
    }

    /**
     * Example: versionName 2.1 gives the app's external Downloads directory plus a file name
     * ending in _2.1.apk. If getExternalFilesDir returns null, the template inserts the text null.
     */
    internal fun getApkPath(context: Context, versionName: String): String {
        return "${context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath}/${getApkName(versionName)}"
    }

    private fun getApkName(versionName: String): String {
        return "RecoShopManager_$versionName$APP_UPDATE_APK"
    }

    /**
     * Dismisses the shared progress dialog, then hands the URL to any app that can view it.
     */
    private fun openBrowser(ctx: Context, downloadURL: String) {
        dialog?.dismiss()
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val content_url = Uri.parse(downloadURL)
        intent.data = content_url
        ctx.startActivity(intent)
    }

    /**
     * Lets the system DownloadManager fetch the APK over Wi-Fi only, into the same directory and
     * file name that getApkPath builds, so isDownloaded and installApk find the file.
     */
    private fun downloadApk(context: Context, appBean: AppVersionData, pbProgress: ProgressBar?) {
        val request = DownloadManager.Request(Uri.parse(appBean.url))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, getApkName(appBean.versionName))
        request.setTitle("spd-zs")
        request.setDescription("下载完后请点击打开")
        request.setMimeType("application/vnd.android.package-archive")
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager!!.enqueue(request)
        val query = DownloadManager.Query()
        pbProgress?.max = 100
        // 每秒查询一次下载状态和进度
        Timer().schedule(object : TimerTask() {
            override fun run() {
                val cursor = downloadManager!!.query(query.setFilterById(downloadId!!))
                if (cursor != null && cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_PAUSED -> {
                        }
                        DownloadManager.STATUS_FAILED -> {
                            dialog?.dismiss()
                        }
                        DownloadManager.STATUS_PENDING -> {
                        }
                        DownloadManager.STATUS_RUNNING -> {
                        }
                        DownloadManager.STATUS_SUCCESSFUL -> {//完成
                            pbProgress?.progress = 100

                            installApk(context, getApkPath(context, appBean.versionName))

                            // Cancelling this TimerTask stops further polls, so the install is
                            // launched once.
                            cancel()
                            dialog?.dismiss()
                        }
                    }
                    // Integer percentage computed on every poll, the completing one included.
                    // Example: 3,000,000 of 6,000,000 bytes gives 300,000,000 / 6,000,000 = 50.
                    val process = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100 / cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)))
                    pbProgress?.progress = process
                }
                cursor.close()
            }
        }, 0, 1000)
    }

    /**
     * From Android N a file Uri cannot be passed to another app, so the APK is shared through a
     * FileProvider content Uri with read access granted to the installer. NEW_TASK allows the
     * start from a non-Activity context.
     */
    fun installApk(context: Context, path: String) {
        val apkFile = File(path)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws.
            val contentUri = FileProvider.getUriForFile(context, "com.weltarix.shopmanager.FileProvider", apkFile)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }


    @JvmStatic
    fun destroy() {
        dialog = null
        downloadManager = null
        downloadId = null
        listener = null
    }

    /**
     * Returns false when the system download provider package is disabled, or when the lookup
     * throws, such as when that package is missing.
     */
    private fun canDownloadState(ctx: Context): Boolean {
        return try {
            val downloadProviderIsEnable = ctx.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            !(downloadProviderIsEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || downloadProviderIsEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || downloadProviderIsEnable == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }

    }
}
