package com.belremex.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.open
import com.belremex.JobSupport.waitFor
import com.belremex.R
import encoder.vmukti.provisioning.VMqttClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.Broker
import standin.CameraDevice
import java.io.File
import java.time.Duration

/** A download from the camera's SD card that goes silent: VMqttClient's idle timer → ConnectionLostBroadcastReciever. */
@RunWith(RobolectricTestRunner::class)
class ConnectionLostJobTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var broker: Broker
    private lateinit var camera: CameraDevice

    @Before
    fun setUp() {
        broker = Broker.start()
        // The camera announces its packets, then stalls a minute before the first one.
        camera = CameraDevice(broker.url, "CAM-SD-01").apply {
            // One 64-byte file cut into 16-byte packets gives four packets.
            sdCard = tmp.newFolder("sd").also { File(it, "clip.mp4").writeBytes(ByteArray(64)) }
            packetSize = 16
            // 60 000 ms is far longer than the 20 seconds the test advances the clock, so no
            // packet can end the wait before the idle timeout does.
            packetDelayMs = 60_000
        }.start()
        JobSupport.freshPrefs().apply { mqttUrl = broker.url; email = "sd@example.com"; password = "secret1" }
        (RuntimeEnvironment.getApplication() as BelremexApp).initMqttClient()
        // Set to true here so the test can see the flag turn false once the download is under way.
        VMqttClient.isCancelManually = true
    }

    @After
    fun tearDown() {
        // Any failure to disconnect is swallowed so camera and broker still stop; a null client
        // skips the call.
        try {
            VMqttClient.mClient?.disconnectForcibly(100)
        } catch (e: Exception) {
        }
        camera.stop()
        broker.stop()
    }

    @Test
    fun aDownloadThatGoesSilentForTwentySecondsShowsConnectionLost() {
        val screen = open(Intent(RuntimeEnvironment.getApplication(), Activity_sdcard_setting::class.java)
            .putExtra("rSize", "100").putExtra("size", "200").putExtra("status", "Available").putExtra("uuid", "CAM-SD-01"))
        screen.findViewById<View>(R.id.bGetList).performClick()
        val row = JobSupport.firstRow(screen.findViewById<RecyclerView>(R.id.rvFiles))
        assertEquals("clip.mp4", row.findViewById<TextView>(R.id.tvFileName).text.toString())
        row.performClick()
        // Confirms the download in the dialog that the row tap opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The false flag is taken as the packet count having arrived, so the progress dialog must
        // be showing by now.
        waitFor(what = "the packet count") { !VMqttClient.isCancelManually }
        assertEquals(true, Activity_sdcard_setting.progressDoalog!!.isShowing)

        // Moves the main looper's virtual clock 20 seconds without real waiting, well short of the
        // camera's first packet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        val lost = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(true, lost.isShowing)
        assertEquals("Connection lost, please try again.", shadowOf(lost).message.toString())
        // progressDoalog is static on Activity_sdcard_setting; the lost alert must have dismissed
        // it.
        assertEquals(false, Activity_sdcard_setting.progressDoalog!!.isShowing)
    }
}
