package com.belremex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belremex.adapter.AdapterCameraList
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.SharedPrefObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.WebService
import java.time.Duration
import java.util.SimpleTimeZone
import java.util.TimeZone

/** What the job tests share: waiting for the app while stand-ins answer on other threads, and a signed-in user. */
object JobSupport {

    /** Runs the main looper until [done] gives a value other than null or false, or fails after [timeoutMs]. */
    fun <T> waitFor(timeoutMs: Long = 15000, what: String = "condition", done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = done()
            if (v != null && v != false) return v
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** Stores what a login leaves behind (ActivityLogin.moveON), for an account the web service keeps. */
    fun signIn(ws: WebService, email: String, password: String, mqttUrl: String? = ws.mqttUrl) {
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
        SharedPrefObject.prefObject = null
        BelremexApp.prefObj = SharedPrefObject.newInstance(RuntimeEnvironment.getApplication())
        return BelremexApp.prefObj
    }

    /** The next activity the app started, waiting for it. */
    fun nextStarted(): Intent = waitFor(what = "a started activity") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

    /** Opens the activity intent names as the system would (created, started, resumed, visible). */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val c = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(c, intent).setup().get()
    }

    /** The texts a user sees in view's tree: shown TextViews on screen (buttons, fields' text as shown, or hint). */
    fun texts(view: View): List<String> = when {
        !view.isShown || !view.getGlobalVisibleRect(Rect()) -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOfNotNull((view.text?.takeIf { it.isNotEmpty() }
            ?.let { view.transformationMethod?.getTransformation(it, view) ?: it } ?: view.hint)?.toString())
        else -> emptyList()
    }

    /** Lets [ms] of the app's time pass, then draws activity's window once as the screen would: scrolls (a pager
     *  moving to a page) advance only while drawn, which Robolectric doesn't do on its own. */
    fun settle(activity: Activity, ms: Long = 1000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of activity's window and of the dialogs shown over it. */
    fun screenTexts(activity: Activity): List<String> =
        texts(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    /** Sets the phone's time zone so that its clock reads about [hour]:00 now; returns the zone it replaced. */
    fun clockAt(hour: Int): TimeZone {
        val before = TimeZone.getDefault()
        TimeZone.setDefault(SimpleTimeZone((hour * 3_600_000L - System.currentTimeMillis() % 86_400_000L).toInt(), "Test"))
        return before
    }

    /** The home screen's row (AdapterCameraList) of the camera at [position], once MainActivity shows the web service's list. */
    fun cameraRow(main: Activity, position: Int = 0): AdapterCameraList.camListViewHolder = waitFor(what = "camera row $position") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        main.findViewById<RecyclerView>(R.id.rv_allVideoList)?.findViewHolderForAdapterPosition(position) as AdapterCameraList.camListViewHolder?
    }

    /** Keeps a camera in the camera table as MainActivity does with the list it loads (opening the database). */
    fun saveCamera(deviceId: String, name: String) {
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDataInCamList(deviceId, "Basic",
            "user@example.com", name, deviceId, "127.0.0.1:1935/live/", deviceId, "true", "0", "", "30", "false", "false", "")
    }
}
