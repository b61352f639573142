package com.belremex.activity

import android.app.Dialog
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belremex.JobSupport
import com.belremex.JobSupport.boom
import com.belremex.JobSupport.dialogWith
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CameraLocal
import standin.WebService
import java.time.Duration

/** Setting up a camera's Wi-Fi: the instruction sheet, the scan for the camera's hotspot, the home network form, the camera's setup pages. */
@RunWith(RobolectricTestRunner::class)
class WifiSetupJobTest {
    private val uuid = "BELR-000123-ABCDE"
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(WifiManager::class.java)
    private lateinit var cam: CameraLocal

    @Before
    fun setUp() {
        JobSupport.freshHome()
        cam = CameraLocal.start(uuid)
    }

    @After
    fun tearDown() = cam.stop()

    private fun scan(ssid: String, caps: String) = ScanResult().apply { SSID = ssid; capabilities = caps }

    /** The phone is on [ssid] (as after the platform joined it). */
    private fun connectedTo(ssid: String) =
        shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid(ssid.toByteArray()).build())

    /** The app's message dialog saying [text], closed with its OK as the user would. */
    private fun refused(text: String) = dialogWith(text).findViewById<View>(R.id.tv_ok).performClick()

    /** Continues from the instruction sheet; the scan finds the hotspot, the app joins it and shows the form. */
    private fun continueToForm(): Dialog {
        dialogWith(R.id.instContinuebtn).findViewById<View>(R.id.instContinuebtn).performClick()
        val form = dialogWith(R.id.btn_ssid_go)
        val hotspot = wifi.configuredNetworks.single { it.SSID == "\"${cam.hotspotSsid}\"" }
        assertTrue(shadowOf(wifi).isNetworkEnabled(hotspot.networkId))
        connectedTo(cam.hotspotSsid)
        return form
    }

    @Test
    fun addedCameraJoinsTheHomeNetworkThroughNetinfo() {
        val ws = WebService.start()
        try {
            ws.addAccount("owner@example.com", "secret1")
            ws.addCamera("owner@example.com", "GATE1", "Gate")
            ws.addFactoryDevice(uuid)
            JobSupport.signIn(ws, "owner@example.com", "secret1")
            shadowOf(wifi).setScanResults(listOf(scan("Home Net 5G", "[WPA2-PSK-CCMP][ESS]"), scan(cam.hotspotSsid, "[ESS]")))
            connectedTo("Home Net 5G")
            // HomeFragment: add a camera, then "Setup" on the Wi-Fi sheet opens the instruction screen.
            val main = open(Intent(app, MainActivity::class.java))
            waitFor(what = "the camera list") { main.findViewById<RecyclerView>(R.id.rv_allVideoList).adapter?.itemCount == 1 }
            boom(main, "Add Camera")
            val sheet = dialogWith(R.id.edt_CameraId)
            sheet.findViewById<EditText>(R.id.edt_camName).setText("Porch")
            sheet.findViewById<EditText>(R.id.edt_CameraId).setText(uuid.lowercase())
            sheet.findViewById<View>(R.id.add_cam_continue).performClick()
            dialogWith(R.id.txt_ok_dialog).findViewById<View>(R.id.txt_ok_dialog).performClick()
            dialogWith(R.id.tv_dlg_ok_skip).findViewById<View>(R.id.tv_dlg_ok_skip).performClick()
            val setup = open(nextStarted())
            assertEquals(ActivityWifiInstruction::class.java, setup.javaClass)

            val form = continueToForm()
            val ssid = form.findViewById<EditText>(R.id.smartSSID)
            assertEquals("Home Net 5G", ssid.text.toString())
            assertTrue(form.findViewById<View>(R.id.lay_pass).isShown)
            val go = form.findViewById<View>(R.id.btn_ssid_go)
            ssid.setText(" ")
            form.findViewById<EditText>(R.id.smartSSIDPassword).setText("sesame 42")
            go.performClick()
            refused(app.getString(R.string.wifi_msg_validaiton_ssid))
            ssid.setText("Home Net 5G")
            form.findViewById<EditText>(R.id.smartSSIDPassword).setText("")
            go.performClick()
            refused(app.getString(R.string.wifi_msg_validaiton_ssid))
            assertTrue(cam.requests.isEmpty())

            form.findViewById<EditText>(R.id.smartSSIDPassword).setText("sesame 42")
            // A camera that refuses the app's login: its MAC can't be read, and the user is told.
            cam.password = "changed"
            go.performClick()
            refused(app.getString(R.string.alert_msg_notConnect_server))
            assertFalse(setup.isFinishing)
            cam.password = "admin"
            cam.requests.clear()
            go.performClick()
            waitFor(what = "the screen to finish") { setup.isFinishing }
            assertEquals(1, shadowOf(setup).resultCode)
            assertEquals(listOf("GET", "POST"), cam.requests.map { it.substringBefore(' ') })
            assertEquals("Home Net 5G", cam.wifiSsid)
            assertEquals("sesame 42", cam.wifiKey)
            assertEquals(cam.mac, cam.wifiMacAddr)
        } finally {
            ws.stop()
        }
    }

    @Test
    fun otherCameraJoinsAnOpenNetworkThroughSetwifi() {
        cam.hotspotSsid = "SmartCam_ABCDE"
        shadowOf(wifi).setScanResults(listOf(scan("Open Home", "[ESS]"), scan(cam.hotspotSsid, "[ESS]")))
        connectedTo("Open Home")
        // ActivitySettings' installing guide opens the screen for the camera it shows.
        val setup = open(Intent(app, ActivityWifiInstruction::class.java).putExtra("uuidSmartCam", uuid))
        val form = continueToForm()
        // An open network needs no password: its row is hidden and only an empty name is refused.
        assertFalse(form.findViewById<View>(R.id.lay_pass).isShown)
        val ssid = form.findViewById<EditText>(R.id.smartSSID)
        ssid.setText("")
        form.findViewById<View>(R.id.btn_ssid_go).performClick()
        refused(app.getString(R.string.wifi_msg_validaiton_ssid_only))
        ssid.setText("Open Home")
        form.findViewById<View>(R.id.btn_ssid_go).performClick()
        // The screen gives the camera 20 s to join (on the looper's clock) before it finishes.
        waitFor(what = "the screen to finish") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); setup.isFinishing }
        assertEquals(1, shadowOf(setup).resultCode)
        assertEquals(listOf("Open Home", "", "1"), listOf(cam.wifiSsid, cam.wifiKey, cam.wifiAuthType))
    }
}
