package com.belremex.FTP

import android.Manifest
import android.app.Application
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belremex.BeanClasses.CameraBean
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.activity.ActivitySettings
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.VmuktiObject
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.TransferRatePermission
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.Broker
import standin.CameraDevice
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Camera recordings over FTP: from the settings screen to the FTP list, download, downloaded list and player. */
@RunWith(RobolectricTestRunner::class)
class FTPJobTest {
    private val dev = "FTPCAM0001"
    /**
     * Downloads from the FTP list land in this folder named after dev; setUp and tearDown both
     * delete it so each test starts with no downloaded files.
     */
    private val local = File("/sdcard/Belremex/FTP/$dev")
    private lateinit var root: File
    /**
     * Null until startFtp runs, so tearDown stops a server only where one was started; the last
     * test taps FTP before any server exists.
     */
    private var ftpServer: FtpServer? = null
    private lateinit var broker: Broker
    private lateinit var camera: CameraDevice
    /**
     * Kept so a test can close the FTP list mid-download through its lifecycle controller.
     */
    private var ftpList: ActivityController<FTPListActivity>? = null
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        root = Files.createTempDirectory("ftproot").toFile()
        local.deleteRecursively()
        broker = Broker.start()
        // What a camera reports and ActivitySettings shows; its LAN ip is this machine, where the FTP server runs.
        camera = CameraDevice(broker.url, dev).also {
            // With 6 the FTP tap goes on to connect; the last test sets 5 and gets the
            // not-available message instead.
            it.settings.devInfo.swVer = 6
            // The FTP host reaches FTPListActivity as the ftpip extra, which openFtpList checks is
            // this address.
            it.settings.nwInfo.ip = "127.0.0.1"
            it.settings.nwInfo.networktype = "HomeWiFi"
            it.settings.osdCfg.cont_1 = "Door"
            it.settings.timeCfg.timeZone = "GMT+05:30"
            it.settings.streamCfg.publishUrl = ""
            it.settings.emailCfg.to = ""
            it.settings.displayCfg.ircutmode = 1
        }.start()
        val pref = BelremexApp.prefObj
        // Set before initMqttClient below, so the client it starts uses this test's broker and
        // login.
        pref.mqttUrl = broker.url
        pref.email = "ftp@example.com"
        pref.password = "secret"
        BelremexApp.app!!.initMqttClient()
        DataBaseHelper.getInstance(app) // opened by MainActivity, the screen before
        VmuktiObject.boj = null
        VmuktiObject.getInstance(null).beanCamera = CameraBean("Door", "1", arrayListOf("live/$dev"), "Basic",
            pref.email, "127.0.0.1:1935/", dev, true, false, 0, "", 30, false, false, "")
        // Granted so the app can write downloads under the external storage folder in local.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() {
        ftpServer?.stop()
        camera.stop()
        broker.stop()
        root.deleteRecursively()
        local.deleteRecursively()
    }

    /** The camera's SD card over FTP on 127.0.0.1:21 (Constants.FTP_PORT), user admin with the given password. */
    private fun startFtp(password: String = "admin", bytesPerSecond: Int = 0) {
        // A single user, admin, whose home is root, so paths made by file() are what the app sees
        // from the FTP root.
        val users = PropertiesUserManagerFactory().createUserManager()
        users.save(BaseUser().apply {
            name = "admin"; this.password = password; homeDirectory = root.path
            // Caps the download rate at bytesPerSecond, with no upload cap; the closing test uses
            // 100_000, so its 400_000-byte file takes about four seconds, long enough to close the
            // screen mid-transfer.
            authorities = listOf(TransferRatePermission(bytesPerSecond, 0))
        })
        val factory = FtpServerFactory()
        factory.addListener("default", ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 21 }.createListener())
        factory.userManager = users
        ftpServer = factory.createServer().also { it.start() }
    }

    /**
     * Creates missing parent folders so nested paths such as 20240101/a.264 work.
     */
    private fun file(path: String, size: Int) = File(root, path).apply { parentFile.mkdirs(); writeBytes(ByteArray(size) { (it % 251).toByte() }) }

    /** Opens the camera's settings, waits for them over MQTT and taps FTP; returns the screen started, if any. */
    private fun tapFtpInSettings(): Intent? {
        val settings = Robolectric.buildActivity(ActivitySettings::class.java).setup().get()
        // The software version shows the camera's swVer only after its settings arrive over MQTT;
        // tapping FTP earlier would take the no-settings path.
        waitFor(what = "settings from the camera") {
            settings.findViewById<TextView>(R.id.tv_software_version).text.toString() == "${camera.settings.devInfo.swVer}"
        }
        // The count before the tap lets the wait below tell a new failure toast from older ones.
        val toasts = ShadowToast.shownToastCount()
        settings.findViewById<View>(R.id.iv_refresh_ftp).performClick()
        // Runs two seconds of main-looper time so work the tap posted can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // peek leaves the intent queued, so nextStartedActivity below still returns it; the result
        // is null when only a toast appeared.
        waitFor(what = "the FTP connection's outcome") { shadowOf(settings).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts }
        return shadowOf(settings).nextStartedActivity
    }

    private fun openFtpList(): FTPListActivity {
        val intent = tapFtpInSettings()!!
        assertEquals(FTPListActivity::class.java.name, intent.component!!.className)
        assertEquals("127.0.0.1", intent.getStringExtra("ftpip"))
        return Robolectric.buildActivity(FTPListActivity::class.java, intent).setup().also { ftpList = it }.get()
    }

    /**
     * Sorted so assertions do not depend on the order the server lists entries in.
     */
    private fun ListView.names() = (0 until adapter.count).map { adapter.getItem(it) as String }.sorted()

    private fun ListView.tap(name: String) {
        // first throws if the name is not listed, failing the test at this point.
        val pos = (0 until adapter.count).first { adapter.getItem(it) == name }
        performItemClick(adapter.getView(pos, null, this), pos, 0)
    }

    @Test
    fun browseListsRootAndSubfolderHidingFilesWithIdx() {
        startFtp()
        // rec1.264 and a.264 each have a matching .idx; the expected lists below leave out those
        // .264 files and every .idx, while clip.264 and b.mp4 stay.
        file("clip.264", 10); file("rec1.264", 10); file("rec1.idx", 2); file("20240101/a.264", 10); file("20240101/a.idx", 2)
        file("20240101/b.mp4", 10)
        val list = openFtpList().findViewById<ListView>(R.id.listViewDetailsOnline)
        assertEquals(listOf("20240101", "clip.264"), list.names())
        // Tapping a folder row replaces the list with that folder's contents.
        list.tap("20240101")
        assertEquals(listOf("b.mp4"), list.names())
    }

    /** Taps name in the FTP list and waits for its download, running the app meanwhile; returns the progress shown. */
    private fun download(list: ListView, name: String): List<Int> {
        list.tap(name)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals(list.context.getString(R.string.ftp_downmsg), shadowOf(dialog).message.toString())
        val seen = mutableListOf<Int>()
        val looper = shadowOf(Looper.getMainLooper())
        // A 15-second wall-clock limit, so a stuck download ends the loop and the assertion below
        // fails.
        val end = System.currentTimeMillis() + 15000
        while (dialog.isShowing && System.currentTimeMillis() < end) {
            // The transfer posts to the main looper from another thread: with nothing queued the
            // loop sleeps 5 ms, else it runs one task and records the progress that task left.
            if (looper.isIdle) Thread.sleep(5) else { looper.runOneTask(); seen += dialog.progress }
        }
        assertFalse(dialog.isShowing)
        return seen
    }

    @Test
    fun downloadShowsProgressAndConvertsThe264IntoAnMp4() {
        startFtp()
        JobSupport.h264(File(root, "clip.264"))
        val list = openFtpList().findViewById<ListView>(R.id.listViewDetailsOnline)
        val seen = download(list, "clip.264")
        // A value strictly between 0 and 100 shows progress was reported during the transfer, not
        // only at its end.
        assertTrue("progress $seen", seen.any { it in 1..99 } && seen.max() == 100)
        val row = list.adapter.getView(0, null, list).findViewById<ImageView>(R.id.downloadStatus)
        assertEquals(R.drawable.success_download, shadowOf(row.drawable).createdFromResId)
        // The converter splits it into video and audio, FFmpeg joins them into clip.mp4 and the parts are removed.
        val saving = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals("Saving the file...", shadowOf(saving).message.toString())
        // Only clip.mp4 left in the folder means the downloaded .264 and the split parts are gone.
        waitFor(what = "the converted clip") { local.list()!!.toList() == listOf("clip.mp4") && !saving.isShowing }
        assertTrue(JobSupport.isMp4WithVideoAndAudio(File(local, "clip.mp4")))
    }

    @Test
    fun closingTheScreenDuringADownloadRemovesThePartFile() {
        startFtp(bytesPerSecond = 100_000)
        file("long.mp4", 400_000)
        openFtpList().findViewById<ListView>(R.id.listViewDetailsOnline).tap("long.mp4")
        val part = File(local, "long.mp4")
        // Waits until the transfer has written bytes before closing the screen.
        waitFor(what = "part of the file") { part.length() > 0 }
        ftpList!!.pause().stop().destroy()
        // Idles the looper on each poll so cleanup the closing screen posted gets to run.
        waitFor(what = "the part removed") { shadowOf(Looper.getMainLooper()).idle(); !part.exists() }
    }

    @Test
    fun downloadedFilePlaysFromTheFtpListAndTheDownloadedList() {
        startFtp()
        file("clip.mp4", 10); file("night.mp4", 10)
        val activity = openFtpList()
        val online = activity.findViewById<ListView>(R.id.listViewDetailsOnline)
        download(online, "night.mp4")
        // Builds the player from the intent and returns the path its video view plays.
        fun played(intent: Intent): String {
            assertEquals(FragmentFTPStreamPlayer::class.java.name, intent.component!!.className)
            val player = Robolectric.buildActivity(FragmentFTPStreamPlayer::class.java, intent).setup().get()
            return player.findViewById<tv.danmaku.ijk.media.player.widget.media.IjkVideoView>(R.id.ftp_player_view).videoPath
        }
        // Tapped again, the downloaded file plays.
        online.tap("night.mp4")
        // The path is the downloaded local file.
        assertEquals("$local/night.mp4", played(shadowOf(activity).nextStartedActivity))

        activity.findViewById<View>(R.id.btnftppagedownloadView).performClick()
        JobSupport.settle(activity)
        // The button moves the pager to page 1, the downloaded list.
        assertEquals(1, FTPListActivity.mViewPager.currentItem)
        val list = activity.findViewById<ListView>(R.id.listViewDetailsOffline)
        assertEquals(listOf("night.mp4"), list.names())
        list.tap("night.mp4")
        val choice = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("night.mp4", choice.findViewById<TextView>(R.id.tv_dlg_title_ftp).text.toString())
        choice.findViewById<TextView>(R.id.tv_dlg_play_ftp).performClick()
        assertEquals("$local/night.mp4", played(shadowOf(activity).nextStartedActivity))
    }

    @Test
    fun unreachableServerRefusedLoginAndOldFirmwareShowMessages() {
        val failed = app.getString(R.string.ftp_failtoConnect)
        // No server yet: the connection fails, no screen starts and the failure toast shows.
        assertNull(tapFtpInSettings())
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // The server now expects a different password, so the app's login is refused and the same
        // failure toast shows.
        startFtp(password = "other")
        // After the reset, the latest-toast text can only come from the next attempt.
        ShadowToast.reset()
        assertNull(tapFtpInSettings())
        assertEquals(failed, ShadowToast.getTextOfLatestToast())
        // The settings screen now waits for 5, and with that firmware the tap shows
        // ftp_noavailable even though a server runs.
        camera.settings.devInfo.swVer = 5
        assertNull(tapFtpInSettings())
        assertEquals(app.getString(R.string.ftp_noavailable), ShadowToast.getTextOfLatestToast())
    }
}
