/*
 * Drives the app's camera screens under Robolectric against a local WebService that holds two
 * accounts, checking both what each screen shows and what reaches the server. Each test seeds
 * cameras, demo cameras, recordings or shares on ws, signs in through JobSupport and opens
 * MainActivity. It then follows each started intent with open(nextStarted()), tapping views and
 * dialogs found by id or by text. rows waits until a RecyclerView has bound exactly the expected
 * number of rows, so assertions read settled views, and calls counts the requests the server
 * recorded under one method name.
 */
package com.belremex.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.boom
import com.belremex.JobSupport.dialogWith
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.VMqttClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Broker
import standin.CameraDevice
import standin.WebService
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The camera jobs on the web service: list and filter, add, delete, demo cameras, cameras shared with me, sharing. */
@RunWith(RobolectricTestRunner::class)
class CamerasJobTest {
    /**
     * Two separate accounts: the shared-camera test signs in as viewer to see a camera that only
     * owner added.
     */
    private val owner = "owner@example.com"
    private val viewer = "viewer@example.com"
    /**
     * Started before each test with only the two accounts and no cameras, and stopped after it, so
     * no test sees another's cameras or call counts.
     */
    private lateinit var ws: WebService

    @Before
    fun startStandIns() {
        JobSupport.freshHome()
        ws = WebService.start()
        ws.addAccount(owner, "secret1")
        ws.addAccount(viewer, "secret2")
    }

    @After
    fun stopStandIns() {
        ws.stop()
        // The client is static; the delete test creates one through initMqttClient, and clearing
        // it here keeps it from carrying over into later tests in the same process.
        VMqttClient.mClient = null
    }

    private fun home(): MainActivity = open(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)) as MainActivity

    /** The camera rows (item_cameras) the list shows, once it shows [count] of them. */
    private fun rows(a: Activity, id: Int, count: Int): List<View> {
        // The lambda yields a list only when the adapter count equals count, every position has a
        // bound holder and the RecyclerView has exactly that many children; otherwise it yields
        // null, which waitFor takes as not yet.
        val rv = a.findViewById<RecyclerView>(id)
        return waitFor(what = "$count camera rows") {
            // With no adapter, n is -1, which never equals a count of 0 or more, so a list not yet
            // set up is never taken for an empty one.
            val n = rv.adapter?.itemCount ?: -1
            (0 until n).map { rv.findViewHolderForAdapterPosition(it)?.itemView }
                .takeIf { n == count && null !in it && rv.childCount == n }?.map { it!! }
        }
    }

    /**
     * Names come back in adapter order, so comparing with a list checks the order as well as the
     * names.
     */
    private fun names(rows: List<View>) = rows.map { it.findViewById<TextView>(R.id.tv_cam_name).text.toString() }
    private fun image(row: View, id: Int) = row.findViewById<ImageView>(id)
    /** Taps the row's picture (rl_hoverClick, whose id the adapter replaces with the position). */
    private fun tap(row: View) = (row as ViewGroup).getChildAt(0).performClick()

    /**
     * The 37×23 width is the mark the list test looks for to prove the row shows this file rather
     * than the placeholder; mkdirs runs first so the Belremex folder exists before ImageIO writes
     * into it.
     */
    private fun thumbnail(deviceId: String) = File(Environment.getExternalStorageDirectory(), "Belremex/$deviceId.jpg").also {
        it.parentFile!!.mkdirs()
        ImageIO.write(BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }

    /**
     * Counts every recorded request of that method in the test, refused ones included.
     */
    private fun calls(method: String) = ws.calls.count { it.method == method }

    @Test
    fun listShowsNameStateAndThumbnailAndSearchFiltersByName() {
        ws.addCamera(owner, "GATE1", "Gate")
        // YARD2 exists as an offline device before it is added, so its row must show the offline
        // status without blinking.
        ws.addFactoryDevice("YARD2", online = false)
        ws.addCamera(owner, "YARD2", "Yard")
        // Only GATE1 gets a snapshot, so Yard's row has to fall back to the placeholder.
        thumbnail("GATE1")
        JobSupport.signIn(ws, owner, "secret1")
        val main = home()
        val (gate, yard) = rows(main, R.id.rv_allVideoList, 2)
        assertEquals(listOf("Gate", "Yard"), names(listOf(gate, yard)))
        assertEquals(R.drawable.online_status, shadowOf(image(gate, R.id.iv_status).drawable).createdFromResId)
        assertNotNull(image(gate, R.id.iv_status).animation) // online blinks
        assertEquals(R.drawable.offline_status, shadowOf(image(yard, R.id.iv_status).drawable).createdFromResId)
        assertNull(image(yard, R.id.iv_status).animation)
        // The snapshot saved as <device id>.jpg is the row's picture; a camera without one shows the placeholder.
        assertEquals(37, (image(gate, R.id.iv_img_cam).drawable as BitmapDrawable).bitmap.width)
        assertEquals(R.drawable.ic_cam_placeholde, shadowOf(image(yard, R.id.iv_img_cam).drawable).createdFromResId)

        boom(main, "Find Camera")
        val search = main.findViewById<EditText>(R.id.edt_searchCamera)
        assertTrue(search.isShown)
        // "YA" keeps Yard and drops Gate, so the filter matches names regardless of case.
        search.setText("YA")
        assertEquals(listOf("Yard"), names(rows(main, R.id.rv_allVideoList, 1)))
        search.setText("")
        assertEquals(listOf("Gate", "Yard"), names(rows(main, R.id.rv_allVideoList, 2)))
    }

    @Test
    fun addCameraByScannedIdThenSkipWifiShowsItInTheList() {
        ws.addCamera(owner, "GATE1", "Gate")
        // NEW-01 is known to the server as a device, so adding it can succeed, unlike the
        // duplicate GATE1.
        ws.addFactoryDevice("NEW-01")
        JobSupport.signIn(ws, owner, "secret1")
        val main = home()
        rows(main, R.id.rv_allVideoList, 1)
        boom(main, "Add Camera")
        val sheet = dialogWith(R.id.edt_CameraId)
        // The name is typed once and survives both refusals; the camera finally added must carry
        // "Porch".
        sheet.findViewById<EditText>(R.id.edt_camName).setText("Porch")
        // An empty id is refused by the dialog itself.
        sheet.findViewById<View>(R.id.add_cam_continue).performClick()
        assertEquals(main.getString(R.string.add_lbl_validcamid), ShadowToast.getTextOfLatestToast())
        // A camera already on the account is refused by the server.
        sheet.findViewById<EditText>(R.id.edt_CameraId).setText("gate1")
        sheet.findViewById<View>(R.id.add_cam_continue).performClick()
        dialogWith(main.getString(R.string.add_msg_addCam)).findViewById<View>(R.id.txt_ok_dialog).performClick()
        dialogWith("This camera is already added to your account")
        // Exactly one request: the empty-id attempt was stopped before any call, and the duplicate
        // attempt was answered by the server.
        assertEquals(1, calls("AddCamera"))

        // The id scanned by zxing comes back through MainActivity into the dialog.
        sheet.findViewById<View>(R.id.iv_scan_cam_id).performClick()
        // The scanner is started for a result from MainActivity; the SCAN_RESULT extra sent back
        // must end up in the sheet's id field.
        val scan = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "new-01"))
        assertEquals("new-01", sheet.findViewById<EditText>(R.id.edt_CameraId).text.toString())
        sheet.findViewById<View>(R.id.add_cam_continue).performClick()
        dialogWith(main.getString(R.string.add_msg_addCam)).findViewById<View>(R.id.txt_ok_dialog).performClick()
        val wifi = dialogWith(main.getString(R.string.wifi_lbl_skip_setup_text2))
        // The camera scanned as "new-01" is stored as device NEW-01 under the name from the sheet.
        assertEquals("Porch", ws.cameras.single { it.deviceId == "NEW-01" }.name)
        assertFalse(sheet.isShowing)
        wifi.findViewById<TextView>(R.id.tv_dlg_cancel_skip).also { assertEquals("Skip", it.text) }.performClick()
        // Skip starts a new MainActivity whose list is reloaded, now with both cameras.
        val again = open(nextStarted())
        assertEquals(MainActivity::class.java, again.javaClass)
        assertEquals(listOf("Gate", "Porch"), names(rows(again, R.id.rv_allVideoList, 2)))
    }

    @Test
    fun deleteCameraFromItsSettingsRemovesItEverywhere() {
        // An MQTT broker plus a camera device reporting these settings back the settings screen;
        // the finally block stops both even when an assertion fails.
        val broker = Broker.start()
        val device = CameraDevice(broker.url, "GATE1").also {
            it.settings = AppSettings("GATE1").apply {
                osdCfg.cont_1 = "Gate"
                displayCfg.ircutmode = 1
                emailCfg.to = owner
                streamCfg.publishUrl = "rtmp://127.0.0.1:1935/live/GATE1"
            }
        }.start()
        try {
            ws.addCamera(owner, "GATE1", "Gate")
            ws.addCamera(owner, "YARD2", "Yard")
            // Passing broker.url makes initMqttClient build a client for this broker before the
            // live screen opens.
            JobSupport.signIn(ws, owner, "secret1", broker.url)
            BelremexApp.app!!.initMqttClient()
            val main = home()
            tap(rows(main, R.id.rv_allVideoList, 2)[0])
            val live = open(nextStarted()) as LiveStreamActivity
            // The snapshot is written only now, so the later check that it is gone can only be met
            // by the delete itself.
            val shot = thumbnail("GATE1")
            live.findViewById<View>(R.id.lay_bottom_menu).performClick()
            dialogWith(R.id.iv_settings).findViewById<View>(R.id.iv_settings).performClick()
            val settings = open(nextStarted())
            assertEquals(ActivitySettings::class.java, settings.javaClass)

            settings.findViewById<View>(R.id.tv_del_cam).performClick()
            dialogWith(settings.getString(R.string.setting_delcam)).findViewById<View>(R.id.bt_ok).performClick()
            val back = nextStarted()
            assertEquals(MainActivity::class.java.name, back.component!!.className)
            // The app returns to an existing MainActivity with CLEAR_TOP, and the settings screen
            // finishes rather than staying on the stack.
            assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && settings.isFinishing)
            assertEquals(listOf("YARD2"), ws.cameras.map { it.deviceId })
            // The local database keeps YARD2's row and holds none for GATE1.
            val db = DataBaseHelper.getInstance(settings)
            assertEquals(0, db.fetchCamraData("GATE1")!!.count)
            assertEquals(1, db.fetchCamraData("YARD2")!!.count)
            assertFalse(shot.exists())
            // Opening the returned intent shows only Yard, reloaded after the delete.
            assertEquals(listOf("Yard"), names(rows(open(back), R.id.rv_allVideoList, 1)))
        } finally {
            device.stop()
            broker.stop()
        }
    }

    @Test
    fun demoCameraOpensTheLiveScreenInDemoMode() {
        val lobby = ws.addDemoCamera("Lobby", "DEMO-LOBBY", "lobby")
        // The recording started one hour ago (3,600,000 ms) and lasts ten minutes (600,000 ms),
        // giving the live screen one recorded day.
        val recorded = System.currentTimeMillis() - 3600000L
        ws.recordings.add(WebService.Recording(lobby.cameraId, "lobby", recorded, recorded + 600000L))
        JobSupport.signIn(ws, owner, "secret1")
        val main = home()
        main.findViewById<View>(R.id.lay_demos).performClick()
        val demo = open(nextStarted())
        assertEquals(ActivityDemo::class.java, demo.javaClass)
        val row = rows(demo, R.id.rv_demo, 1).single()
        assertEquals(listOf("Lobby"), names(listOf(row)))
        tap(row)
        val live = open(nextStarted()) as LiveStreamActivity
        // The demo plays the stream named "lobby" given to addDemoCamera and hides the owner's
        // bottom menu.
        assertEquals("rtmp://127.0.0.1:1935/live/lobby", live.findViewById<IjkVideoView>(R.id.simple_player).videoPath)
        assertEquals(View.GONE, live.findViewById<View>(R.id.lay_bottom_menu).visibility)
        // Its recorded day, from the recording list the web service keeps for demo cameras too.
        waitFor(what = "the recorded day") { live.rv_history_list.adapter?.itemCount == 1 }
    }

    @Test
    fun camerasSharedWithMePlayFromTheSharedList() {
        val gate = ws.addCamera(owner, "GATE1", "Gate")
        // The share gives viewer access to owner's GATE1, which is the only way it appears in the
        // shared list.
        ws.addShare(gate.cameraId, viewer)
        JobSupport.signIn(ws, viewer, "secret2")
        val main = home()
        main.findViewById<View>(R.id.lay_shared).performClick()
        val shared = open(nextStarted())
        assertEquals(ActivityShared::class.java, shared.javaClass)
        val row = rows(shared, R.id.rv_shared, 1).single()
        assertEquals(listOf("Gate"), names(listOf(row)))
        tap(row)
        val player = open(nextStarted())
        assertEquals(ActivitySharedPlayer::class.java, player.javaClass)
        assertEquals("Gate", player.findViewById<TextView>(R.id.tv_header_sharedplayer).text.toString())
        // The shared player's path is built from the device id GATE1, not the camera's name.
        assertEquals("rtmp://127.0.0.1:1935/live/GATE1", player.findViewById<IjkVideoView>(R.id.shared_video_view).videoPath)
    }

    @Test
    fun shareFromTheLiveScreenReachesTheInviteeAndCanBeRemoved() {
        ws.addCamera(owner, "GATE1", "Gate")
        JobSupport.signIn(ws, owner, "secret1")
        val main = home()
        tap(rows(main, R.id.rv_allVideoList, 1)[0])
        val live = open(nextStarted()) as LiveStreamActivity
        live.findViewById<View>(R.id.lay_bottom_menu).performClick()
        dialogWith(R.id.iv_shareCam).findViewById<View>(R.id.iv_shareCam).performClick()
        // A share dialog with txt_empty is the one shown while the camera has no invitees.
        var share = dialogWith(R.id.txt_empty)
        share.findViewById<EditText>(R.id.edt_personal_msg).setText("Have a look")
        // An address the app's rule refuses never reaches the server.
        share.findViewById<EditText>(R.id.edt_cust_email).setText("bob@example.c")
        share.findViewById<View>(R.id.tvOk).performClick()
        assertEquals(live.getString(R.string.invite_validemail1), ShadowToast.getTextOfLatestToast())
        // Nothing reached the server, so the refusal happened in the app.
        assertEquals(0, calls("AddSharingCamera"))

        share.findViewById<EditText>(R.id.edt_cust_email).setText("bob@example.com")
        share.findViewById<View>(R.id.tvOk).performClick()
        // After a successful share, the dialog listing invitees takes the place of the empty one.
        share = dialogWith(R.id.lst_availableShareCam)
        assertEquals("Camera shared with bob@example.com", ShadowToast.getTextOfLatestToast())
        val list = share.findViewById<ListView>(R.id.lst_availableShareCam)
        val invitee = waitFor(what = "the invitee's row") { list.getChildAt(0) }
        assertEquals("bob@example.com", invitee.findViewById<TextView>(R.id.lst_item_cam).text.toString())

        // The invitee finds the camera in the list of cameras shared with them.
        ws.addAccount("bob@example.com", "secret3")
        // The session switches to bob, who must see Gate among the cameras shared with him.
        JobSupport.signIn(ws, "bob@example.com", "secret3")
        val shared = open(Intent(live, ActivityShared::class.java))
        assertEquals(listOf("Gate"), names(rows(shared, R.id.rv_shared, 1)))

        // The session switches back to owner before the removal, because the delete icon still
        // sits in the owner's live-screen dialog.
        JobSupport.signIn(ws, owner, "secret1")
        invitee.findViewById<View>(R.id.lst_del_icon).performClick()
        dialogWith(live.getString(R.string.invite_deletemsg)).findViewById<View>(R.id.tv_dlg_ok).performClick()
        // Once the only invitee is removed, the empty share dialog comes back, and the server
        // holds no shares.
        dialogWith(R.id.txt_empty)
        assertTrue(ws.shares.isEmpty())
    }
}
