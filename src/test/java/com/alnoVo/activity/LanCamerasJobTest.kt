package com.alnoVo.activity

import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.alnoVo.utils.PrefrenceHelper
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.texts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.CameraLocal
import java.time.Duration

/** The booth's camera list: the search on the LAN (subnet scan and CGI uuid pages, else the UDP probe), a tap to
 *  the player, and the settings options (booth map, hotspot). */
@RunWith(RobolectricTestRunner::class)
class LanCamerasJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private var cam: CameraLocal? = null
    private val screens = ArrayList<ActivityController<CameraListingActivity>>()

    @Before
    fun setUp() {
        CameraListingActivity.list.clear()
        // The phone's Wi-Fi: this machine alone, so the probe's broadcast address is 127.0.0.1.
        shadowOf(app.getSystemService(WifiManager::class.java)).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007f; netmask = -1 })
    }

    @After
    fun tearDown() {
        cam?.stop()
        screens.forEach { c -> runCatching { c.get().socket.close() } }
    }

    private fun openListing() = Robolectric.buildActivity(CameraListingActivity::class.java, Intent(app, CameraListingActivity::class.java))
        .setup().also { screens.add(it) }.get()

    /** The probe answer receivers registered. */
    private fun probeReceivers() = shadowOf(app).getReceiversForIntent(Intent(Intent.ACTION_MAIN)).count { it is ProCameraListReceiver }

    /** The rows the list shows. */
    private fun rows(a: CameraListingActivity): List<String> {
        val lv = a.findViewById<ListView>(R.id.listView)
        val adapter = lv.adapter ?: return emptyList()
        return (0 until adapter.count).map { adapter.getView(it, null, lv).findViewById<TextView>(R.id.textuid).text.toString() }
    }

    /** Taps row [i]; returns the player's intent. */
    private fun tap(a: CameraListingActivity, i: Int): Intent {
        val lv = a.findViewById<ListView>(R.id.listView)
        lv.performItemClick(lv.adapter.getView(i, null, lv), i, i.toLong())
        return nextStarted().also { assertEquals(LocalPlayerActivity::class.java.name, it.component!!.className) }
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun subnetScanListsTheCamerasByTheirP2pUidAndATapOpensThePlayer() {
        cam = CameraLocal.start("BELR-000123-ABCDE")
        val a = openListing()
        waitFor(what = "the camera found") { CameraListingActivity.list.isNotEmpty() }
        // The list shows once the search's 30 s and 10 s have passed.
        idle(41)
        assertEquals(listOf("BELR-000123-ABCDE"), rows(a))
        assertFalse(a.findViewById<View>(R.id.txtNoCam).isShown)
        val player = tap(a, 0)
        assertEquals(listOf("BELR-000123-ABCDE", "127.0.0.1", "Normal"),
            listOf("cameraUid", "cameraIp", "cameraType").map { player.getStringExtra(it) })

        // A V-series camera has no hip2p uid: its xqp2p uid lists it, as a VType camera.
        cam!!.vSeries = true
        a.findViewById<View>(R.id.refresh_camera_list).performClick()
        waitFor(what = "the V-series camera") { CameraListingActivity.list.isNotEmpty() }
        idle(41)
        assertEquals(listOf("BELR-000123-ABCDE"), rows(a))
        assertEquals("VType", tap(a, 0).getStringExtra("cameraType"))
    }

    @Test
    fun withNoCgiPagesAnsweringTheUdpProbeListsTheProCamera() {
        // A camera whose pages are not on port 80; its probe answer names its LAN address (the receiver takes 192.x.y.z).
        cam = CameraLocal.start("BELR-000777-PROCM", port = 8081).apply { ip = "192.168.1.64" }
        val a = openListing()
        idle(41)
        waitFor(what = "the probe's answer") { rows(a).isNotEmpty() }
        assertEquals(listOf("Camera"), rows(a))
        assertFalse(a.findViewById<View>(R.id.txtNoCam).isShown)
        val player = tap(a, 0)
        assertEquals(listOf("Camera", "192.168.1.64"), listOf("cameraUid", "cameraIp").map { player.getStringExtra(it) })

        // A refresh probes again with a receiver that replaces the first; the answer closes the probe's port.
        a.findViewById<View>(R.id.refresh_camera_list).performClick()
        idle(41)
        waitFor(what = "the second answer") { rows(a).isNotEmpty() }
        assertEquals(1, probeReceivers())
        // The screen closed and opened again: its refresh binds the probe's port anew and lists the camera.
        screens.first().pause().stop().destroy()
        assertEquals(0, probeReceivers())
        val b = openListing()
        idle(41) // its first search ends on the list kept from the last screen
        b.findViewById<View>(R.id.refresh_camera_list).performClick()
        idle(41)
        waitFor(what = "the answer on the new screen") { rows(b).isNotEmpty() }
        assertEquals(listOf("Camera"), rows(b))
        // Closed during a search: its timers run on and probe no more.
        b.findViewById<View>(R.id.refresh_camera_list).performClick()
        screens.last().pause().stop().destroy()
        idle(41)
        assertEquals(0, probeReceivers())
    }

    @Test
    fun settingsOptionsShowTheBoothMapOfferTheHotspotAndStartTheCamera() {
        PrefrenceHelper(app).apply {
            boothLatitude = "23.0225"; boothLongitude = "72.5714"; boothLocation = "Booth 112, Naranpura"
            latitude = "23.0325"; longitude = "72.5714"
        }
        val a = openListing()
        assertEquals("Booth 112, Naranpura", a.findViewById<TextView>(R.id.tvLocation).text.toString())
        val found = ArrayList<View>()
        a.window.decorView.findViewsWithText(found, "Settings", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        found.single().performClick()
        val options = open(nextStarted())
        assertEquals(SettingOptionActivity::class.java, options.javaClass)

        options.findViewById<Button>(R.id.bMapViewopt).performClick()
        val map = open(nextStarted())
        assertEquals(ActivityBoothMap::class.java, map.javaClass)
        // No directions service here: the straight-line distance from the operator's last position.
        waitFor(what = "the route") { "No route found. Distance: 1.11 km" in texts(map.window.decorView) }
        assertEquals(listOf("Booth 112, Naranpura", "23.0225, 72.5714"), texts(map.window.decorView).take(2))

        options.findViewById<Button>(R.id.hotspotCreateopt).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assert(sheet.isShowing)
        sheet.findViewById<Button>(R.id.bYeshotspot).performClick()
        assertEquals("com.android.settings.TetherSettings", nextStarted().component!!.className)
        assertFalse(sheet.isShowing)

        options.findViewById<Button>(R.id.startCamBtnopt).performClick()
        assertEquals(MainActivityStreaming::class.java.name, nextStarted().component!!.className)
    }
}
