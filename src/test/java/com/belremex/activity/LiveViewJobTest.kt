// Job tests of issue 11, watching cameras live: a camera row of the home screen opens the live screen
// (cloud stream, local view through the address the camera reports over MQTT, a player error), the 360
// screen, thermal, picture-in-picture and snapshots, PTZ in landscape, siren and push-to-talk reaching the
// camera stand-in on mosquitto, and the multi-view tab.
package com.belremex.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.fragments.MultiScreenFragment2
import com.belremex.utils.VmuktiConfig
import com.fisheye.ui.MediaPlayerWrapper
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VMqttClient
import encoder.vmukti.provisioning.VMsg
import encoder.vmukti.provisioning.VUtil
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.Broker
import standin.CameraDevice
import standin.WebService
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class LiveViewJobTest {
    /**
     * The account that signs in and owns every camera the tests add.
     */
    private val owner = "owner@example.com"
    /**
     * Reads the application on every access instead of holding it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as BelremexApp
    private lateinit var ws: WebService
    /**
     * Nullable because only tests that call mqttCamera start a broker and camera; tearDown stops
     * them only if set.
     */
    private var broker: Broker? = null
    private var camera: CameraDevice? = null
    /**
     * Taken when the test instance is built so tearDown can put the global back after mqttCamera
     * overwrote it.
     */
    private val mqttAddr = VmuktiConfig.MQTT_ADDR
    /**
     * Every activity opened through open(), kept so tearDown can take each one down.
     */
    private val screens = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        JobSupport.freshHome()
        ws = WebService.start()
        ws.addAccount(owner, "secret1")
    }

    @After
    fun tearDown() {
        // Newest screen first; runCatching keeps one screen that fails to pause, stop or destroy
        // from blocking the rest or the shutdown of camera, broker and web service.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        camera?.stop()
        broker?.stop()
        ws.stop()
        // The static client, the MQTT address and the audio source outlive the test instance, so
        // all three are reset here.
        VMqttClient.mClient = null
        VmuktiConfig.MQTT_ADDR = mqttAddr
        ShadowAudioRecord.clearSource()
    }

    /**
     * Advances the main looper's virtual clock by ms, running whatever falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The activity class comes from the intent's component, which must be set or !! throws;
     * setup() creates, starts and resumes it.
     */
    private fun <T : Activity> open(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()
        screens += c
        return c.get()
    }

    /** Mosquitto with camera [id] on it, the app's broker: the login's mqttUrl and the cameras' default address. */
    private fun mqttCamera(id: String, settings: AppSettings.() -> Unit = {}): CameraDevice {
        // Kept in broker so tearDown stops it.
        val b = Broker.start().also { broker = it }
        ws.mqttUrl = b.url
        VmuktiConfig.MQTT_ADDR = b.url
        // The settings lambda runs on the camera's settings before start().
        return CameraDevice(b.url, id).also { it.settings.apply(settings); camera = it }.start()
    }

    private fun home(): MainActivity {
        JobSupport.signIn(ws, owner, "secret1")
        app.initMqttClient()
        return open(Intent(app, MainActivity::class.java))
    }

    /** Signs in, taps the home screen's row of the first camera and opens the screen it starts. */
    private fun <T : Activity> tapCamera(): T {
        // home() signs in first, so the camera rows come from the owner's cameras on the web
        // service.
        val main = home()
        JobSupport.cameraRow(main).rl_hoverClick.performClick()
        val intent = JobSupport.nextStarted()
        // The started intent must carry the first camera's deviceId as uuid.
        assertEquals(ws.cameras[0].deviceId, intent.getStringExtra("uuid"))
        return open(intent)
    }

    /** The address the live screen's player plays, once it plays. */
    private fun playing(live: LiveStreamActivity): String =
        waitFor(what = "the stream playing") { live.video_view.takeIf { it.isPlaying }?.videoPath }

    private fun label(a: Activity, id: Int = R.id.tv_live_lbl) = a.findViewById<TextView>(id).text.toString()

    private fun bottomSheet(live: LiveStreamActivity): Dialog {
        live.lay_bottom_menu.performClick()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * One A-law byte per 16-bit sample, the form the tests expect at the camera's talkback.
     */
    private fun alaw(pcm: ShortArray) = ByteArray(pcm.size).also { VUtil.getLinear2Alaw(pcm, it, 0, pcm.size) }

    @Test
    fun cloudCameraRowPlaysItsStreamFromTheCameraTable() {
        ws.addCamera(owner, "GATE1", "Gate")
        val live = tapCamera<LiveStreamActivity>()
        // The cloud address ends in the camera's device id, GATE1.
        assertEquals("rtmp://127.0.0.1:1935/live/GATE1", playing(live))
        assertEquals(live.getString(R.string.live_tv_cloud_view), label(live))
        waitFor(what = "the camera's name from the table") { live.tv_header.text.toString() == "Gate" }
        assertEquals(View.GONE, live.pb_livestreaming.visibility)
    }

    @Test
    fun localViewPlaysTheLanAddressTheCameraReportsOverMqtt() {
        ws.addCamera(owner, "GATE1", "Gate")
        val cam = mqttCamera("GATE1") { nwInfo.ip = "192.168.1.20" }
        BelremexApp.prefObj.setP2PMode(true, "GATE1") // the camera settings' local-viewing switch
        val live = tapCamera<LiveStreamActivity>()
        // Discovery finds no camera on this LAN; the camera's network settings give its address.
        waitFor(what = "the LAN stream") { live.video_view.videoPath == "rtsp://192.168.1.20/12" }
        assertEquals(live.getString(R.string.live_tv_local_view), label(live))
        assertTrue(cam.requests.contains(VMsg.MSG_TYPE_GET_CONFIG))
    }

    @Test
    fun aStreamThePlayerCannotOpenShowsCameraNotConnected() {
        ws.mediaHost = "" // no media server for the camera: rtmp:///live/GATE1
        ws.addCamera(owner, "GATE1", "Gate")
        val live = tapCamera<LiveStreamActivity>()
        val msg = live.findViewById<TextView>(R.id.tv_notConnect)
        waitFor(what = "the player's error") { msg.visibility == View.VISIBLE }
        assertEquals(View.GONE, live.pb_livestreaming.visibility)
        // The message text is read only after five more virtual seconds.
        idle(5000)
        assertEquals(live.getString(R.string.camnotconnected), msg.text.toString())
    }

    @Test
    fun a360CameraRowPlaysThroughTheFishEyePlayer() {
        ws.addFactoryDevice("FISH1", is360 = true)
        val hall = ws.addCamera(owner, "FISH1", "Hall")
        // Recording started 3 600 000 ms (one hour) ago and lasts 600 000 ms (ten minutes).
        val recorded = System.currentTimeMillis() - 3600000L
        ws.recordings.add(WebService.Recording(hall.cameraId, "FISH1", recorded, recorded + 600000L))
        val live = tapCamera<Live360StreamActivity>()
        // Reads the activity's private player wrapper by reflection.
        val player = ReflectionHelpers.getField<MediaPlayerWrapper>(live, "mMediaPlayerWrapper")
        waitFor(what = "the 360 stream playing") { live.findViewById<View>(R.id.pb_livestreaming_360_live).visibility == View.GONE }
        assertEquals("rtmp://127.0.0.1:1935/live/FISH1", player.url)
        assertTrue((player.player as IjkMediaPlayer).isPlaying)
        assertEquals(live.getString(R.string.live_tv_cloud_view), label(live, R.id.tv_live_lbl_360_live))
        // Its recorded day, from the web service's recording list.
        waitFor(what = "the recorded day") { live.findViewById<RecyclerView>(R.id.rv_history_list_360_live).adapter?.itemCount == 1 }
    }

    @Test
    fun thermalTurnedOnInTheSettingsSwitchesBetweenTheThermalAndTheNormalStream() {
        ws.addCamera(owner, "GATE1", "Gate")
        mqttCamera("GATE1") // the camera's own settings, as a new camera reports them
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        assertEquals(View.INVISIBLE, live.iv_thermal.visibility)
        // A camera with a thermal sensor: the user turns thermal on in its settings and refreshes the live view.
        bottomSheet(live).findViewById<View>(R.id.iv_settings).performClick()
        val settings = open<ActivitySettings>(JobSupport.nextStarted())
        // Settings load asynchronously; the wait holds until the thermal label reads off.
        waitFor(what = "the settings") { label(settings, R.id.tv_thermal) == settings.getString(R.string.off) }
        settings.findViewById<View>(R.id.bt_thermal).performClick()
        // The toggle sits in the dialog that the thermal button opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.togglebtn).performClick()
        assertEquals(settings.getString(R.string.on), label(settings, R.id.tv_thermal))
        settings.onBackPressed()
        // Refresh on the live screen brings back the changed setting; only then does the thermal
        // button show.
        bottomSheet(live).findViewById<View>(R.id.iv_refresh).performClick()
        assertEquals(View.VISIBLE, live.iv_thermal.visibility)
        live.iv_thermal.performClick()
        // The thermal stream is the normal path with -thermal appended, and a second tap returns
        // to the normal one.
        assertEquals("rtmp://127.0.0.1:1935/live/GATE1-thermal", playing(live))
        live.iv_thermal.performClick()
        assertEquals("rtmp://127.0.0.1:1935/live/GATE1", playing(live))
    }

    @Test
    fun pictureInPictureKeepsTheStreamAndRestartsItInFullView() {
        ws.addCamera(owner, "GATE1", "Gate")
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        live.btn_PIP.performClick()
        // Only the request is checked here; the calls below play the system's part.
        assertTrue(live.isInPictureInPictureMode)
        // The system shows the screen in a small window, paused but visible.
        live.onPictureInPictureModeChanged(true, live.resources.configuration)
        // Pausing the controller mimics the system's pause of a PIP window; the stream must keep
        // playing through it.
        screens.last().pause()
        assertEquals(View.GONE, live.btn_PIP.visibility)
        assertTrue(live.video_view.isPlaying)
        // Back to full view: the stream starts again.
        ReflectionHelpers.setField(shadowOf(live), "isInPictureInPictureMode", false)
        live.onPictureInPictureModeChanged(false, live.resources.configuration)
        screens.last().resume()
        assertEquals(View.VISIBLE, live.btn_PIP.visibility)
        assertEquals("rtmp://127.0.0.1:1935/live/GATE1", playing(live))
    }

    @Test
    fun thumbnailFiveSecondsIntoTheStreamAndSnapshotsInTheScreenshotFolder() {
        ws.addCamera(owner, "GATE1", "Gate")
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        // Thumbnail and snapshots go under Belremex on external storage.
        val folder = File(Environment.getExternalStorageDirectory(), "Belremex")
        assertFalse(File(folder, "GATE1.jpg").exists())
        // Five virtual seconds into playback bring the thumbnail; before that it must not exist.
        idle(5000)
        // PixelShot writes on its own thread: wait until the whole picture reads back.
        val thumb = waitFor(what = "the thumbnail") { runCatching { ImageIO.read(File(folder, "GATE1.jpg")) }.getOrNull() }
        // The thumbnail is as wide as the video view.
        assertEquals(live.video_view.width, thumb.width)
        bottomSheet(live).findViewById<View>(R.id.iv_screenshot).performClick()
        waitFor(what = "the snapshot saved") { ShadowToast.getTextOfLatestToast() == live.getString(R.string.lbl_snap_success) }
        val shot = waitFor(what = "the snapshot file") {
            // The single file in Screenshot/GATE1, once it reads back as an image.
            File(folder, "Screenshot/GATE1").listFiles()?.singleOrNull()?.takeIf { runCatching { ImageIO.read(it) }.getOrNull() != null }
        }
        // Snapshot names follow yyyy-MM-dd HH:mm:ss.jpg.
        assertTrue(shot.name, shot.name.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.jpg")))
        assertEquals(live.video_view.width, ImageIO.read(shot).width)
    }

    /** A touch of the fingers at [xs] (y 150) through the activity, as the screen delivers it. */
    private fun touch(a: Activity, action: Int, vararg xs: Float) {
        // Pointer ids follow the index, 0 to n-1, all fingers.
        val props = Array(xs.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Every pointer sits at y 150 with pressure and size 1.
        val coords = Array(xs.size) { MotionEvent.PointerCoords().apply { x = xs[it]; y = 150f; pressure = 1f; size = 1f } }
        val t = SystemClock.uptimeMillis()
        // Down time and event time are equal; the event goes through dispatchTouchEvent so the
        // activity's own touch handling sees it.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.size, props, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    @Test
    fun pinchAndDragInLandscapeMoveThePtzCamera() {
        ws.addFactoryDevice("DOME1", ptz = true)
        ws.addCamera(owner, "DOME1", "Dome")
        val cam = mqttCamera("DOME1")
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        waitFor(what = "the camera's settings") { app.mqttAppSettings } // a PTZ camera's settings are read on start
        Thread.sleep(100)
        idle(10)
        // Switches to landscape and applies it to the newest screen, the live one.
        RuntimeEnvironment.setQualifiers("+land")
        screens.last().configurationChange()
        // Pointer index 1 shifted into the action: 1 shl 8 = 256.
        val second = MotionEvent.ACTION_POINTER_INDEX_SHIFT.let { 1 shl it }
        touch(live, MotionEvent.ACTION_DOWN, 150f)
        // Two fingers 100 px apart, at 150 and 250.
        touch(live, MotionEvent.ACTION_POINTER_DOWN or second, 150f, 250f)
        touch(live, MotionEvent.ACTION_MOVE, 50f, 350f) // spread to three times as far apart
        touch(live, MotionEvent.ACTION_POINTER_UP or second, 50f, 350f)
        touch(live, MotionEvent.ACTION_UP, 50f)
        idle(1000) // the one-second poll
        // nearPos 200 at the camera goes with the 3.0 X label on screen.
        waitFor(what = "the zoom at the camera") { cam.settings.ptzCfg.nearPos == 200 }
        assertEquals("3.0 X", live.tv_land_zoom_per.text.toString())
        touch(live, MotionEvent.ACTION_DOWN, 200f)
        // A one-finger drag from 200 to 160, 40 px, matching the leftPos of 40 checked below.
        touch(live, MotionEvent.ACTION_MOVE, 160f)
        touch(live, MotionEvent.ACTION_UP, 160f)
        idle(1000)
        waitFor(what = "the pan at the camera") { cam.settings.ptzCfg.leftPos == 40 }
        // The pan leaves the zoom at 0 at the camera.
        assertEquals(0, cam.settings.ptzCfg.nearPos)
        assertEquals(2, cam.requests.count { it == VMsg.MSG_TYPE_SET_CONFIG }) // nothing moves it but the fingers
    }

    @Test
    fun sirenSendsTheSirenSoundToTheCameraUntilTurnedOff() {
        ws.addCamera(owner, "GATE1", "Gate")
        val cam = mqttCamera("GATE1")
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        val siren = bottomSheet(live).findViewById<View>(R.id.iv_sound)
        siren.performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(live.getString(R.string.live_sirenmsg1), ask.findViewById<TextView>(R.id.tv_title).text.toString())
        ask.findViewById<View>(R.id.tv_ok).performClick()
        // 4160 samples' worth of A-law bytes.
        waitFor(what = "the siren at the camera") { cam.talkbackAudio.size >= 4160 }
        // The first 4160 little-endian 16-bit samples, read from the start of the siren.wav asset.
        val wav = ShortArray(4160).also { ByteBuffer.wrap(live.assets.open("siren.wav").readBytes()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }
        assertArrayEquals(alaw(wav), cam.talkbackAudio.copyOf(4160))
        siren.performClick() // off: what was on its way arrives, then nothing more
        Thread.sleep(1000)
        // Real sleeps: the count one second after turning off must stay the same 700 ms later.
        val sent = cam.talkbackPackets
        Thread.sleep(700)
        assertEquals(sent, cam.talkbackPackets)
    }

    @Test
    fun holdingTheTalkButtonSendsTheMicrophoneToTheCamera() {
        ws.addCamera(owner, "GATE1", "Gate")
        val cam = mqttCamera("GATE1")
        // A repeating ramp from -1000 to 999: it*37 % 2000 lies in 0..1999, minus 1000.
        val voice = ShortArray(4160) { (it * 37 % 2000 - 1000).toShort() }
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size / 8L) // 8000 samples a second
                // Fills from the voice array, wrapping at 4160 by (offset + i) mod its size.
                for (i in 0 until size) a[offset + i] = voice[(offset + i) % voice.size]
                return size
            }
        })
        val live = tapCamera<LiveStreamActivity>()
        playing(live)
        val talk = bottomSheet(live).findViewById<View>(R.id.iv_mute)
        // A one-finger touch at (5, 5) on the talk button itself.
        fun press(action: Int) = SystemClock.uptimeMillis().let { talk.dispatchTouchEvent(MotionEvent.obtain(it, it, action, 5f, 5f, 0)) }
        press(MotionEvent.ACTION_DOWN)
        waitFor(what = "the voice at the camera") { cam.talkbackAudio.size >= 4160 }
        press(MotionEvent.ACTION_UP)
        // The button is disabled right after release and enabled again within 1.2 virtual seconds,
        // with audio off.
        assertFalse(talk.isEnabled)
        idle(1200)
        assertTrue(talk.isEnabled)
        assertFalse(live.mIsAudioActive)
        assertArrayEquals(alaw(voice), cam.talkbackAudio.copyOf(4160))
    }

    @Test
    fun multiViewPagesThroughOnlineCamerasMutedAndDoubleTapOpensTheLiveScreen() {
        (1..8).forEach { ws.addFactoryDevice("CAM$it", online = it != 3); ws.addCamera(owner, "CAM$it") }
        val main = home()
        JobSupport.cameraRow(main)
        main.findViewById<View>(R.id.tv_tab_multiscreen).performClick()
        JobSupport.settle(main)
        val multi = main.supportFragmentManager.fragments.filterIsInstance<MultiScreenFragment2>().single().requireView()
        val slots = listOf(R.id.playerview1, R.id.playerview2, R.id.playerview3, R.id.playerview4, R.id.playerview5, R.id.playerview6)
            .map { multi.findViewById<IjkVideoView>(it) }
        // Waits until the first n slots are both playing and shown.
        fun page(n: Int) = waitFor(what = "$n cameras playing") { slots.take(n).all { it.isPlaying && it.isShown } }
        page(6)
        // Page one holds the first six online cameras in order, CAM3 skipped.
        assertEquals(listOf(1, 2, 4, 5, 6, 7).map { "rtmp://127.0.0.1:1935/live/CAM$it" }, slots.map { it.videoPath })
        // Every slot plays muted.
        assertTrue(slots.all { it.volume == 0f })
        multi.findViewById<View>(R.id.ivnext).performClick()
        // The next page holds only CAM8, the seventh online camera, and the other slots hide.
        page(1)
        assertEquals("rtmp://127.0.0.1:1935/live/CAM8", slots[0].videoPath)
        assertTrue(slots.drop(1).none { it.isShown })
        // Two ACTION_DOWN events with the same time make a double tap on the first slot.
        SystemClock.uptimeMillis().let { t -> repeat(2) { slots[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0)) } }
        val intent = JobSupport.nextStarted()
        assertEquals("CAM8", intent.getStringExtra("uuid"))
        // The double tap's intent opens a live screen that plays CAM8's cloud stream.
        assertEquals("rtmp://127.0.0.1:1935/live/CAM8", playing(open(intent)))
    }
}
