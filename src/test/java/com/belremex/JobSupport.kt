/*
 * Helpers the job tests share for driving the app under Robolectric. They wait on the main looper
 * while other threads answer, store a signed-in state, clear statics left by earlier tests, open
 * screens and read what they show, and make test media. Nearly every wait goes through waitFor,
 * which the dialog, row and started-activity helpers wrap with their own conditions. The fresh
 * helpers reset cached singletons and must run before the screens that read them.
 */
package com.belremex

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.activity.ActivityLogin
import com.belremex.activity.LiveStreamActivity
import com.belremex.activity.MainActivity
import com.belremex.adapter.AdapterCameraList
import com.belremex.fcm.MyFirebaseMessagingService
import androidx.core.content.FileProvider
import com.belremex.fragments.HomeFragment
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.VmuktiObject
import com.google.firebase.messaging.RemoteMessage
import com.nightonke.boommenu.BoomButtons.BoomButton
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.WebService
import java.io.File
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

/** What the job tests share: waiting for the app while stand-ins answer on other threads, and a signed-in user. */
object JobSupport {

    /** Runs the main looper until [done] gives a value other than null or false, or fails after [timeoutMs]. */
    fun <T> waitFor(timeoutMs: Long = 15000, what: String = "condition", done: () -> T?): T {
        // The deadline is in wall-clock time, because the awaited work runs on real threads while
        // the main looper stays paused.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs everything already posted to the main looper, so results posted by other
            // threads reach the views before done looks.
            shadowOf(Looper.getMainLooper()).idle()
            val v = done()
            // Any value other than null or false ends the wait, so done may return a Boolean or
            // the object it found.
            if (v != null && v != false) return v
            // Checked after done, so a condition that is already met still returns even with a
            // timeout of 0.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // Sleeping between polls gives the other threads time to work.
            Thread.sleep(50)
        }
    }

    /** Stores what a login leaves behind (ActivityLogin.moveON), for an account the web service keeps. */
    fun signIn(ws: WebService, email: String, password: String, mqttUrl: String? = ws.mqttUrl) {
        // Throws NoSuchElementException if the web service keeps no account with that email.
        val account = ws.accounts.first { it.email == email }
        val pref = BelremexApp.prefObj
        pref.mainUrl = ws.url
        pref.mqttUrl = mqttUrl
        pref.SetClientId(account.clientId)
        pref.email = email
        pref.password = password
    }

    /** Points the app's preferences at this test's application (SharedPrefObject keeps the first one it made). */
    fun freshPrefs(): SharedPrefObject {
        // Cleared first, because newInstance would otherwise hand back the one made for an earlier
        // test's application.
        SharedPrefObject.prefObject = null
        BelremexApp.prefObj = SharedPrefObject.newInstance(RuntimeEnvironment.getApplication())
        return BelremexApp.prefObj
    }

    /** Robolectric gives each test its own storage folder, FileProvider keeps the first one it was asked about. */
    fun freshFileProvider() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** [freshPrefs], and none of what earlier tests' home and camera screens left in statics (the picked camera,
     *  the loaded list and its position, the thermal stream). */
    fun freshHome(): SharedPrefObject {
        VmuktiObject.boj = null
        MainActivity.listCamera = ArrayList()
        HomeFragment.selectedPosition = 0
        LiveStreamActivity.isThermalRunning = false
        return freshPrefs()
    }

    /** Starts the app from its launcher intent, the permissions its first screens ask for granted. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        // Granted before opening, so the first screens find them already given instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
        return open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    /** Opens the login screen (ActivityLogin), types [email] and [password] and taps its login button. */
    fun logIn(email: String, password: String): Activity {
        val a = open(Intent(RuntimeEnvironment.getApplication(), ActivityLogin::class.java))
        a.findViewById<EditText>(R.id.edt_username).setText(email)
        a.findViewById<EditText>(R.id.edt_psw).setText(password)
        // Only taps; the caller waits for whatever the login leads to.
        a.findViewById<Button>(R.id.btn_login).performClick()
        return a
    }

    /** Firebase handing the app's MyFirebaseMessagingService a message with [data]. */
    fun push(vararg data: Pair<String, String>) = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        .onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(*data)).build())

    /** The next activity the app started, waiting for it. */
    fun nextStarted(): Intent = waitFor(what = "a started activity") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** Opens the activity intent names as the system would (created, started, resumed, visible). */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val c = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start, post-create, resume and visible in turn.
        return Robolectric.buildActivity(c, intent).setup().get()
    }

    /** The texts a user sees in view's tree: shown TextViews on screen (buttons, fields' text as shown, or hint). */
    fun texts(view: View): List<String> = when {
        // Hidden views and those wholly off screen contribute nothing, and neither do their
        // children.
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Shown text goes through the view's transformation, so a password field gives its masked
        // form. Empty text falls back to the hint, and a view with neither is dropped.
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotEmpty() }
            ?.let { view.transformationMethod?.getTransformation(it, view) ?: it } ?: view.hint)?.toString())
        else -> emptyList()
    }

    /** Lets [ms] of the app's time pass, then draws activity's window once as the screen would: scrolls (a pager
     *  moving to a page) advance only while drawn, which Robolectric doesn't do on its own. */
    fun settle(activity: Activity, ms: Long = 1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Drawing onto a 1×1 bitmap is enough to run the draw pass over the whole window.
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        // Idled again for work posted while drawing.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The last dialog shown whose view [id] is shown, waiting for it. */
    fun dialogWith(id: Int): Dialog = waitFor(what = "a dialog") {
        // The null-safe isShown check skips dialogs that lack a view with that id.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id)?.isShown == true }
    }

    /** The last dialog shown that says [text], waiting for it. */
    fun dialogWith(text: String): Dialog = waitFor(what = "a dialog saying $text") {
        // Matches against texts, so only text the user could see counts.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && text in texts(it.window!!.decorView) }
    }

    /** Opens the home screen's boom menu and picks the entry showing [entry]. */
    fun boom(a: Activity, entry: String) {
        a.findViewById<View>(R.id.bmb).performClick()
        // Flattens a tree into the view itself followed by all its descendants.
        fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        waitFor(what = "the boom menu's $entry") {
            // A BoomButton counts when any view inside it shows exactly entry.
            ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { all(it.window!!.decorView) }
                .firstOrNull { b -> b is BoomButton && all(b).any { (it as? TextView)?.text == entry } }
        }.performClick()
    }

    /** The first row [list] shows once laid out on a screen 1080 px wide, waiting for it. */
    fun firstRow(list: ViewGroup): View = waitFor(what = "a row") {
        // Measured exactly 1080 px wide and at most 1920 px tall, then laid out at that size so
        // the list creates its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Null until a row exists, which keeps waitFor polling.
        list.getChildAt(0)
    }

    /** The texts of activity's window and of the dialogs shown over it. */
    fun screenTexts(activity: Activity): List<String> =
        texts(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /** Sets the phone's time zone so that its clock reads about [hour]:00 now; returns the zone it replaced. */
    fun clockAt(hour: Int): TimeZone {
        val before = TimeZone.getDefault()
        // The offset is the wanted hour minus the time since UTC midnight. At 14:30 UTC
        // (52,200,000 ms into the day) with hour 9, it is 32,400,000 − 52,200,000 = −19,800,000
        // ms. That makes a zone 5.5 h behind UTC whose clock reads 09:00.
        TimeZone.setDefault(SimpleTimeZone((hour * 3_600_000L - System.currentTimeMillis() % 86_400_000L).toInt(), "Test"))
        // The caller restores this zone with TimeZone.setDefault when done.
        return before
    }

    /** The home screen's row (AdapterCameraList) of the camera at [position], once MainActivity shows the web service's list. */
    fun cameraRow(main: Activity, position: Int = 0): AdapterCameraList.camListViewHolder = waitFor(what = "camera row $position") {
        // Each poll lets 20 ms of app time pass, so delayed list updates run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // Null while the list is not in the layout yet or the row is not bound, so the wait goes
        // on.
        main.findViewById<RecyclerView>(R.id.rv_allVideoList)?.findViewHolderForAdapterPosition(position) as AdapterCameraList.camListViewHolder?
    }

    /** A camera's raw H.264 recording (Annex B, no B-frames, about 24 kB a second), made with Debian's ffmpeg. */
    fun h264(file: File, seconds: Int = 1): File {
        file.parentFile.mkdirs()
        // A 320×240, 10 fps lavfi test pattern of the given length, encoded with libx264 and
        // written as a bare H.264 stream instead of a container.
        val ffmpeg = ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
            "testsrc=size=320x240:rate=10", "-t", "$seconds", "-c:v", "libx264", "-bf", "0", "-qp", "0", "-f", "h264", file.path)
        // ffmpeg's output goes to the test's console, and a non-zero exit fails the test.
        check(ffmpeg.inheritIO().start().waitFor() == 0) { "ffmpeg could not make $file" }
        return file
    }

    /** Whether file is an MP4 holding H.264 video and AAC audio (their sample entries, avc1 and mp4a). */
    fun isMp4WithVideoAndAudio(file: File): Boolean = file.readBytes().toString(Charsets.ISO_8859_1).let {
        // ISO-8859-1 maps each byte to one char, so offsets 4 to 8 are the type of the file's
        // first box. The sample entry names are then searched for anywhere in the file. A file
        // shorter than 8 bytes throws here.
        it.substring(4, 8) == "ftyp" && "avc1" in it && "mp4a" in it
    }

    /** Keeps a camera in the camera table as MainActivity does with the list it loads (opening the database). */
    fun saveCamera(deviceId: String, name: String) {
        // deviceId fills three of the fields; the rest are the same fixed values for every camera
        // saved this way.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDataInCamList(deviceId, "Basic",
            "user@example.com", name, deviceId, "127.0.0.1:1935/live/", deviceId, "true", "0", "", "30", "false", "false", "")
    }
}
