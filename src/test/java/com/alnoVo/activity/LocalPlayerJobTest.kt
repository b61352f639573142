/*
 * Drives LocalPlayerActivity and LocalSettingActivity under Robolectric against a WebService and a
 * CameraLocal started fresh for each test, then checks what the screens show and which requests
 * reached the camera. setUp registers the camera's uuid with the web service under an account and
 * stores an operator state id. Each test opens the player with intent extras, then waits on the
 * main looper for results that arrive from other threads. Time syncs are counted from the camera's
 * request log, so the order of the waits matters.
 */
package com.alnoVo.activity

import android.content.Intent
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.ToggleButton
import com.alnoVo.utils.PrefrenceHelper
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.CameraLocal
import standin.WebService
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView
import java.io.File
import java.time.Duration
import java.time.LocalDateTime

/** A LAN camera's player (stream by camera type, online state, time sync, snapshot) and its local settings. */
@RunWith(RobolectricTestRunner::class)
class LocalPlayerJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private val uuid = "BELR-000123-ABCDE"
    private lateinit var ws: WebService
    private lateinit var cam: CameraLocal

    @Before
    fun setUp() {
        ws = WebService.start()
        // The overlay name is what both the first and second tests expect the player's header to
        // show.
        cam = CameraLocal.start(uuid).apply { overlayName = "BOOTH112" }
        ws.addFactoryDevice(uuid, streams = listOf("BOOTH112"))
        ws.addCamera("booths@example.com", uuid)
        // A signed-in operator: the player polls the camera's state for the operator's state.
        PrefrenceHelper(app).operatorStateId = "7"
    }

    @After
    fun tearDown() {
        cam.stop()
        ws.stop()
    }

    /** The player as a tap on the camera list opens it. */
    private fun play(uid: String, type: String) = open(Intent(app, LocalPlayerActivity::class.java)
        .putExtra("cameraUid", uid).putExtra("cameraIp", "127.0.0.1").putExtra("cameraType", type))

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Counts every setservertime.cgi request the camera received, whether from the player or from
     * the settings screen.
     */
    private fun syncs() = cam.requests.count { "setservertime.cgi" in it }

    @Test
    fun playerPlaysTheCameraShowsItsStateAndSyncsItsClockAndTakesASnapshot() {
        val a = play(uuid, "Normal")
        // For a "Normal" camera the video path is an RTSP URL on the given IP, already set when
        // the activity is created, before any wait.
        assertEquals("rtsp://127.0.0.1/12", a.findViewById<IjkVideoView>(R.id.local_player).videoPath)
        waitFor(what = "playing") { !a.findViewById<View>(R.id.pb_localstreaming).isShown }
        waitFor(what = "online") { text(a, R.id.tv_header_local_player) == "BOOTH112" && text(a, R.id.onlinestatus) == "Online" }
        waitFor(what = "the SD card") { text(a, R.id.sdcardstatus) == "SD card mounted." }
        waitFor(what = "the time sync") { cam.time != null }
        // Once the sync request arrives, the camera's clock must be within a minute of the test
        // machine's, on either side.
        assertTrue(Duration.between(cam.clock(), LocalDateTime.now()).abs() < Duration.ofMinutes(1))

        // Polled every 10 s.
        ws.cameras.single().online = false
        // Advancing the paused main looper by 10 s makes the next poll run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor(what = "offline") { text(a, R.id.onlinestatus) == "Offline" }

        a.findViewById<View>(R.id.iv_screenshot).performClick()
        waitFor(what = "the snapshot") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.lbl_snap_success) }
        val dir = File(Environment.getExternalStorageDirectory(), "Belremex/belremex_screenshot")
        // Exactly one non-empty image file must land in the screenshot folder.
        assertEquals(1, dir.listFiles()!!.count { it.length() > 0 })
    }

    @Test
    fun proCameraIsNamedByItsOsdPageAndReportsItsCardThroughDeviceInfo() {
        cam.sdMounted = false
        val a = play(uuid, "Camera")
        // A "Camera" type switches to an RTMP URL with ":admin:admin" appended.
        assertEquals("rtmp://127.0.0.1/flash/12:admin:admin", a.findViewById<IjkVideoView>(R.id.local_player).videoPath)
        waitFor(what = "online") { text(a, R.id.tv_header_local_player) == "BOOTH112" && text(a, R.id.onlinestatus) == "Online" }
        waitFor(what = "the SD card") { text(a, R.id.sdcardstatus) == "SD card not mounted." }
        // Checked on the camera's request log, in any order.
        assertTrue(listOf("setosd.cgi", "getdeviceinfo.cgi").all { page -> cam.requests.any { page in it } })
    }

    @Test
    fun localSettingsShowTheNetworkWarnOfAForeignDnsSyncTheTimeAndTurnOnHd() {
        shadowOf(app.getSystemService(WifiManager::class.java))
            .setConnectionInfo(WifiInfo.Builder().setSsid("Booth WiFi".toByteArray()).build())
        cam.fdnsip = "10.20.0.1"
        val player = play(uuid, "Normal")
        // Waiting for the player's own sync first means the count of 2 below can come only from
        // the settings screen's Yes.
        waitFor(what = "the player's time sync") { syncs() == 1 }
        player.findViewById<View>(R.id.iv_clip).performClick()
        // nextStarted takes the screen the clip icon started off the started-activity queue, and
        // open then creates it.
        val s = open(nextStarted())
        assertEquals(LocalSettingActivity::class.java, s.javaClass)
        // The SSID comes from the shadowed WifiManager; the uuid and IP come from the player's
        // intent extras.
        assertEquals(listOf("Booth WiFi", uuid, "127.0.0.1"), listOf(R.id.textssid, R.id.textUDID, R.id.textCamIp).map { text(s, it) })
        waitFor(what = "the DNS") { text(s, R.id.textCamDns) == "10.20.0.1" }
        assertTrue(s.findViewById<View>(R.id.textDnsError).isShown)
        assertEquals("The camera DNS is neither your router nor a public DNS (8.8.8.8): the camera may not reach the cloud.", text(s, R.id.textDnsError))

        s.findViewById<View>(R.id.llSetTime).performClick()
        // Setting the time asks for confirmation first, and the latest dialog is that
        // confirmation.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.bYes).performClick()
        waitFor(what = "the time sync") { syncs() == 2 }

        s.findViewById<ToggleButton>(R.id.btnChangeResolution).performClick()
        // Checked on the camera's videoMode, not on the toggle's own state.
        waitFor(what = "HD") { cam.videoMode == "41" }
    }
}
