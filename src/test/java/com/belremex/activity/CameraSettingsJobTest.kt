package com.belremex.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BeanClasses.CameraBean
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.activityzone.DreamPinTableFragment
import com.belremex.activityzone.PinImageView
import com.belremex.activityzone.PinsTableView
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.DownloadedFileListActivity
import com.belremex.utils.VmuktiObject
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VMqttClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.Broker
import standin.CameraDevice
import java.io.File
import java.nio.file.Files

/**
 * A camera's settings over MQTT (issue 10): ActivitySettings as the camera list opens it, against Debian's
 * mosquitto and the camera stand-in; the activity-zone grid, the SD-card screen and a broker redirect.
 */
@RunWith(RobolectricTestRunner::class)
class CameraSettingsJobTest {
    private val id = "AMAR-CAM-0042"
    private val email = "owner@example.com"
    private val app get() = RuntimeEnvironment.getApplication() as BelremexApp
    private lateinit var broker: Broker
    private lateinit var camera: CameraDevice
    private val open = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        // Robolectric shows its first window and dialog slowly; warmed up here, the settings screen registers its
        // receiver (onStart) before the camera's answer comes back, as on a device.
        Robolectric.buildActivity(Activity::class.java).setup().get().let { Dialog(it).apply { setContentView(ProgressBar(it)) }.show() }
        broker = Broker.start()
        camera = CameraDevice(broker.url, id).also { it.settings = cameraSettings() }.start()
        val pref = JobSupport.freshPrefs()
        JobSupport.freshFileProvider()
        pref.mqttUrl = broker.url
        pref.email = email
        pref.password = "secret1"
        app.initMqttClient()
        DataBaseHelper.getInstance(app) // MainActivity opens the database before any camera screen
        BelremexApp.activityZoneArr16 = false
        Activity_sdcard_setting.progressDoalog = null
        Activity_sdcard_setting.progressDoalogDownloading = null
        Activity_sdcard_setting.totalFilePath = StringBuilder()
        // What the camera list leaves behind when a camera is tapped (AdapterCameraList).
        VmuktiObject.boj = null
        VmuktiObject.getInstance(null).beanCamera = CameraBean("Porch", "17", arrayListOf("/live/porch"), "Gold 30 days",
            email, "media.example:1935", id, true, false, 0, "", 30, false, false, "")
    }

    @After
    fun stop() {
        open.forEach { runCatching { it.pause().stop().destroy() } }
        camera.stop()
        broker.stop()
        VMqttClient.mClient = null
    }

    private fun cameraSettings() = AppSettings(id).apply {
        osdCfg.cont_1 = "Belremex Porch"
        streamCfg.isHd = 0
        streamCfg.publishUrl = "rtmp://media.example:1935/live/porch"
        videoCfg.ch012.bps = 250
        videoCfg.ch012.fps = 15
        recordCfg.ch1.enable = 1
        displayCfg.ircutmode = 3
        mdCfg.MdSensitiValue = 3
        mdCfg.MdbEnable = 1
        mdCfg.md_emailsnap_switch = 0
        mdCfg.MdRegion[0] = 1 // the top-left cell of the activity zone
        timeCfg.timeZone = "America/Chicago"
        emailCfg.to = email
        nwInfo.networktype = "HomeNet"
        nwInfo.ip = "192.168.1.20"
        devInfo.swVer = 5
        devInfo.sdStatus = "Ready"
        devInfo.sdSize = 7600
        devInfo.sdleftSize = 5100
    }

    /** Opens the settings screen as the live screen's settings entry does and waits for its first answer. */
    private fun openSettings(loaded: Boolean = true): ActivitySettings {
        val c = Robolectric.buildActivity(ActivitySettings::class.java, Intent(app, ActivitySettings::class.java)).setup()
        open.add(c)
        if (loaded) waitFor(what = "the camera's settings") { text(c.get(), R.id.tv_cam_id) == id }
        return c.get()
    }

    private fun close(a: Activity) = open.first { it.get() === a }.pause().stop().destroy()

    private fun <A : Activity> openStarted(from: Activity, type: Class<A>): A {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().also { open.add(it) }.get()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())

    /** Flips the On/Off switch of the bottom sheet a row or its Change button opened. */
    private fun flipSwitch(a: Activity, button: Int) {
        click(a, button)
        ShadowDialog.getLatestDialog().findViewById<ToggleButton>(R.id.togglebtn).performClick()
    }

    private fun shows(a: Activity, message: Int) = screenTexts(a).contains(a.getString(message))

    @Test
    fun settingsScreenShowsTheCamerasValues() {
        val s = openSettings()
        assertEquals("Porch", text(s, R.id.tv_cam_name))
        assertEquals("SD", text(s, R.id.tv_quality))
        assertEquals("Medium (250 kbps, 15 fps)", text(s, R.id.tv_quality_edit))
        assertEquals("On", text(s, R.id.tv_local_recording))
        assertEquals("Night", text(s, R.id.tv_ircut))
        assertEquals("High", text(s, R.id.tv_motion_sensitivity))
        assertEquals("(GMT-06:00) Chicago", text(s, R.id.tv_time_zone))
        assertEquals("On", text(s, R.id.tv_motion_detected))
        assertEquals("Off", text(s, R.id.tv_email_notification))
        assertEquals("HomeNet", text(s, R.id.tv_wifi_name))
        assertEquals("Gold 30 days", text(s, R.id.tv_subscription))
        click(s, R.id.tb_quality) // opening the quality editor keeps the camera's SD
        assertEquals("SD", text(s, R.id.tv_quality))
        assertEquals(listOf(1), camera.requests) // a get, and no set: the publish URL and e-mail already match
    }

    @Test
    fun savedChangesReachTheCameraAndShowOnReopening() {
        val s = openSettings()
        flipSwitch(s, R.id.bt_local_recording)
        flipSwitch(s, R.id.lay_motion_detection) // the row itself, not its Change button
        click(s, R.id.bt_cam_nm_edit)
        s.findViewById<EditText>(R.id.ed_cam_name).setText("belremex Garden")
        click(s, R.id.bt_cam_nm_save)
        waitFor(what = "the saved message") { shows(s, R.string.setting_lbl_setting_success) }
        with(camera.settings) {
            assertEquals("belremex Garden", osdCfg.cont_1) // the brand in front is kept as typed
            assertEquals(0, recordCfg.ch1.enable)
            assertEquals(0, mdCfg.MdbEnable)
            assertEquals("America/Chicago", timeCfg.timeZone)
            assertEquals(3, displayCfg.ircutmode)
            assertEquals(0, streamCfg.isHd) // the quality shown, SD, untouched
        }
        close(s)
        camera.settings.streamCfg.isHd = 1
        val again = openSettings()
        assertEquals("Garden", text(again, R.id.tv_cam_name))
        assertEquals("Off", text(again, R.id.tv_local_recording))
        assertEquals("Off", text(again, R.id.tv_motion_detected))
        // An HD camera turned SD in the quality editor.
        assertEquals("HD", text(again, R.id.tv_quality))
        click(again, R.id.tb_quality)
        again.findViewById<View>(R.id.radioHdSD).performClick()
        assertEquals("SD", text(again, R.id.tv_quality))
        click(again, R.id.btn_save_settings)
        waitFor(what = "the saved quality") { camera.settings.streamCfg.isHd == 0 }
        click(again, R.id.iv_back_settings)
        assertTrue(again.isFinishing)
    }

    @Test
    fun unansweredRequestShowsTheServerMessage() {
        // An unplugged camera: the get waits VMqttClient's fixed twenty one-second polls, then times out (-1).
        camera.online = false
        val s = openSettings(loaded = false)
        waitFor(30000, "the timeout") { shows(s, R.string.alert_msg_notConnect_server) }
        assertTrue(ShadowLog.getLogsForTag("BelremexApp").any { it.msg == "Connection Failed Or Timeout" })
        assertEquals("", text(s, R.id.tv_cam_name))
        // With no settings, FTP and the SD card say so instead of reading them.
        click(s, R.id.iv_refresh_ftp)
        assertEquals(s.getString(R.string.ftp_noavailable), ShadowToast.getTextOfLatestToast())
        click(s, R.id.iv_sdcard)
        assertEquals(s.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(s).nextStartedActivity)
    }

    /** The pin of the grid's cell (row, col), 20 cells a row. */
    private fun pin(grid: DreamPinTableFragment, row: Int, col: Int) =
        grid.findViewById<PinsTableView>(R.id.pinsTable).getChildAt(row * DreamPinTableFragment.TABLE_ROW + col) as PinImageView

    private fun selected(p: PinImageView) = p.drawable.constantState == DreamPinTableFragment.drBlue.constantState

    @Test
    fun activityZoneDrawnOnTheGridIsSavedToTheCameraAndReopens() {
        val s = openSettings()
        click(s, R.id.iv_dream_zone)
        val grid = openStarted(s, DreamPinTableFragment::class.java)
        assertTrue(selected(pin(grid, 0, 0)))
        assertFalse(selected(pin(grid, 1, 2)))
        // The user touches the cell in row 1, column 2, and saves the grid.
        val cellW = grid.screenWidth / DreamPinTableFragment.TABLE_ROW
        val cellH = (grid.screenHeight - grid.screenHeight / 7) / DreamPinTableFragment.TABLE_COL
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2.5f * cellW, 1.5f * cellH, 0)
        grid.findViewById<View>(R.id.pinsTable).dispatchTouchEvent(touch)
        click(grid, R.id.saveActivityZone)
        assertTrue(grid.isFinishing)
        // The next save sends the zone as MdRegion: cells 0 and 22 are bits 0 of word 0 and 6 of word 2.
        click(s, R.id.bt_cam_nm_save)
        waitFor(what = "the zone on the camera") { camera.settings.mdCfg.MdRegion[2] != 0 }
        assertArrayEquals(intArrayOf(1, 0, 64, 0), camera.settings.mdCfg.MdRegion.copyOf(4))
        assertEquals("Belremex Porch", camera.settings.osdCfg.cont_1) // the name as shown, with the brand put back
        click(s, R.id.iv_dream_zone)
        val reopened = openStarted(s, DreamPinTableFragment::class.java)
        assertTrue(selected(pin(reopened, 0, 0)))
        assertTrue(selected(pin(reopened, 1, 2)))
    }

    /** The SD-card screen's rows, laid out as the list shows them. */
    private fun rows(sd: Activity): Map<String, View> {
        val list = sd.findViewById<RecyclerView>(R.id.rvFiles)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }.associateBy { it.findViewById<TextView>(R.id.tvFileName).text.toString() }
    }

    /** Taps a file of the listing and answers Yes to the download question. */
    private fun download(sd: Activity, name: String) {
        rows(sd).getValue(name).findViewById<View>(R.id.llTop).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands its button clicks on through the looper
    }

    @Test
    fun sdCardIsListedAndItsFilesDownloadedOrCancelled() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val card = Files.createTempDirectory("sdcard").toFile()
        val recording = JobSupport.h264(File(card, "rec.264")).length()
        File(card, "big.mp4").writeBytes(ByteArray(200000))
        File(card, "clips").mkdir()
        camera.sdCard = card
        camera.packetSize = 8192
        camera.packetDelayMs = 300
        val s = openSettings()
        click(s, R.id.iv_sdcard)
        val sd = openStarted(s, Activity_sdcard_setting::class.java)
        assertEquals("Ready", text(sd, R.id.tvSdStatus))
        click(sd, R.id.bGetList)
        waitFor(what = "the card's listing") { rows(sd).keys == setOf("big.mp4", "clips", "rec.264") }
        assertEquals(View.GONE, rows(sd).getValue("clips").findViewById<View>(R.id.tvFileSize).visibility)

        // A .264 recording: saved under the app's folder for the camera, with progress, then converted into an .mp4.
        download(sd, "rec.264")
        val progress = Activity_sdcard_setting.progressDoalog!!
        assertTrue(progress.isShowing)
        val folder = File(Environment.getExternalStorageDirectory(), "Belremex/$id")
        waitFor(what = "the converted recording") { folder.list()?.toList() == listOf("rec.mp4") }
        assertEquals((recording + 8191) / 8192, progress.progress.toLong()) // packets of at most 8192 bytes after the count
        assertFalse(progress.isShowing)
        assertFalse(Activity_sdcard_setting.progressDoalogDownloading!!.isShowing)
        assertTrue(JobSupport.isMp4WithVideoAndAudio(File(folder, "rec.mp4")))

        // A long download cancelled from its progress dialog: the camera stops sending it.
        download(sd, "big.mp4")
        val big = Activity_sdcard_setting.progressDoalog!!
        waitFor(what = "a first packet") { big.progress > 0 }
        big.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitFor(what = "the camera's cancel") { camera.cancelledFiles.contains("big.mp4") }
        assertFalse(big.isShowing)
        assertFalse(File(folder, "big.mp4").exists())
        card.deleteRecursively()

        // The files saved from this camera's card, one opened in a viewer.
        click(sd, R.id.bBrowse)
        val files = openStarted(sd, DownloadedFileListActivity::class.java)
        assertEquals(listOf("rec.mp4"), (0 until files.listAdapter.count).map { files.listAdapter.getItem(it) })
        files.listView.performItemClick(null, 0, 0)
        val view = shadowOf(files).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("content://com.belremex.fileprovider/belremex/$id/rec.mp4" to "video/mp4", view.data.toString() to view.type)
    }

    @Test
    fun redirectedCameraIsReachedOnItsNewBroker() {
        val home = Broker.start()
        try {
            camera.redirectTo(home.url)
            // The first get is answered with the camera's broker: the app stores it, reconnects there and says so.
            val first = openSettings(loaded = false)
            waitFor(what = "the redirect message") { shows(first, R.string.alert_msg_notConnect_server) }
            assertEquals(home.url, BelremexApp.prefObj.getRedirectMqttUrlUUIDWise(id))
            close(first)
            // Opened again, the request goes to the new broker and succeeds there.
            val s = openSettings()
            assertEquals("Porch", text(s, R.id.tv_cam_name))
            assertEquals(listOf(1, 1), camera.requests)
        } finally {
            home.stop()
        }
    }
}
