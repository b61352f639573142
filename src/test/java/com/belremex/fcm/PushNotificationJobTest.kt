/*
 * Checks the Firebase messaging path under Robolectric. push(...) hands the app a data message
 * made of key/value pairs, and the test then reads back three things: the notifications posted in
 * the shadow NotificationManager, where tapping each one leads, and the rows written to the
 * notificationList table. Each test starts from fresh preferences, a clock set by
 * JobSupport.clockAt and one saved camera, CAM-FRONT. Whether a message is posted depends on the
 * accountAlert preference and, for motion messages, on the alert slots stored for its camera. The
 * token test instead runs a WebService and checks that a login after onNewToken registers that
 * token.
 */
package com.belremex.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.push
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.activity.BroadcastNotification
import com.belremex.activity.LiveStreamActivity
import com.belremex.activity.MainActivity
import com.belremex.activity.SplashActivity
import com.belremex.helper.DataBaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.WebService
import java.util.Calendar
import java.util.TimeZone

/** Firebase hands MyFirebaseMessagingService messages and tokens; the app stores, notifies and registers them. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationJobTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var zone: TimeZone

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        // tearDown sets the zone that clockAt returns back as the JVM default time zone after each
        // test.
        zone = JobSupport.clockAt(12)
        JobSupport.saveCamera("CAM-FRONT", "Front door")
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Stores one alert slot for camId on today's weekday, or dayOffset days later.
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). So on a Saturday day is 6, and
     * dayOffset 1 gives (6 + 1) % 7 = 0, the first name in arrayWeekdays.
     */
    private fun slotToday(camId: String, slot: String, dayOffset: Int = 0) {
        val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        DataBaseHelper.getInstance(app).createDaysList(AlertSlotsBean().apply {
            camID = camId; selectedDay = app.resources.getStringArray(R.array.arrayWeekdays)[(day + dayOffset) % 7]; timeSlot = slot })
    }

    /**
     * The shadow lists only the notifications still posted, so a cancelled one no longer counts.
     */
    private fun posted(): List<Notification> =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** The one notification a message posts (ids of kinds 3 and 4 are random, so earlier ones are cleared). */
    private fun notified(vararg data: Pair<String, String>): Notification {
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // cancelAll above empties the shadow's list first, so single() sees only what this push
        // posted. It fails if the push posted none or several.
        push(*data)
        return posted().single()
    }

    /**
     * getCharSequence gives null for a missing key, and Kotlin's toString on null yields "null".
     * An absent extra therefore fails the comparison instead of throwing.
     */
    private fun text(n: Notification, key: String) = n.extras.getCharSequence(key).toString()
    /**
     * Reads the Intent wrapped in the notification's PendingIntent without sending it, so the test
     * can check its target and start it itself.
     */
    private fun tap(n: Notification): Intent = shadowOf(n.contentIntent).savedIntent

    /**
     * Returns every stored message as typeId:notificationText in id order. generateSequence stops
     * at the first null, which comes once moveToNext returns false, and use closes the cursor.
     */
    private fun stored(): List<String> = DataBaseHelper.getInstance(app).readableDatabase
        .rawQuery("select typeId, notificationText from notificationList order by id", null)
        .use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)}:${c.getString(1)}" else null }.toList() }

    @Test
    fun eachKindIsStoredAndItsNotificationOpensItsScreen() {
        BelremexApp.prefObj.accountAlert = true
        // Alerts are on and CAM-FRONT has a slot today from 10:00 AM to 02:00 PM, so the motion
        // message below is posted and not only stored.
        slotToday("CAM-FRONT", "10:00 AM - 02:00 PM")

        val motion = notified("camera_id" to "CAM-FRONT", "time" to "03:15 PM", "msgflag" to "1", "camera_name" to "Front door", "camera_index" to "7")
        assertEquals("Motion alert", text(motion, Notification.EXTRA_TITLE))
        assertEquals("Motion detected in the Front door at 03:15 PM", text(motion, Notification.EXTRA_TEXT))
        assertEquals(LiveStreamActivity::class.java.name, tap(motion).component!!.className)
        // Opening the tap intent shows the live screen, headed with the camera name from the
        // message.
        val live = open(tap(motion))
        waitFor(what = "the camera on the live screen") { live.findViewById<TextView>(R.id.tv_header).text.toString() == "Front door" }

        val offline = notified("camera_id" to "CAM-FRONT", "time" to "03:20 PM", "msgflag" to "2", "camera_name" to "Front door", "camera_index" to "8")
        assertEquals("Your camera Front door is offline.", text(offline, Notification.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, tap(offline).component!!.className)

        // A kind-3 message shows its msg field as the text, and tapping it leads to the splash
        // screen.
        val message = notified("camera_id" to "CAM-FRONT", "time" to "03:25 PM", "msgflag" to "3", "camera_name" to "Front door", "msg" to "Storage almost full")
        assertEquals("Storage almost full", text(message, Notification.EXTRA_TEXT))
        assertEquals(SplashActivity::class.java.name, tap(message).component!!.className)

        // For kind 4, camera_id carries the headline and camera_name the title. The text joins
        // camera_id and time with "at", and the tap loads http_link in BroadcastNotification's web
        // view.
        val news = notified("camera_id" to "New plans", "time" to "09:00", "msgflag" to "4", "camera_name" to "Belremex news", "http_link" to "https://news.example.com/plans")
        assertEquals("Belremex news", text(news, Notification.EXTRA_TITLE))
        assertEquals("New plans at 09:00", text(news, Notification.EXTRA_TEXT))
        val page = open(tap(news)) as BroadcastNotification
        assertEquals("https://news.example.com/plans", shadowOf(page.findViewById<android.webkit.WebView>(R.id.broacastWebview)).lastLoadedUrl)

        // With an empty http_link, the tap leads to the splash screen instead.
        val hello = notified("camera_id" to "Hello", "time" to "09:05", "msgflag" to "4", "camera_name" to "Belremex news", "http_link" to "")
        assertEquals(SplashActivity::class.java.name, tap(hello).component!!.className)

        // For kind 1 the table keeps a fixed "Motion Detected", not the text shown. Kinds 2 and 3
        // keep the shown text, and kind 4 keeps camera_id.
        assertEquals(listOf("1:Motion Detected", "2:Your camera Front door is offline.", "3:Storage almost full", "4:New plans", "4:Hello"), stored())
    }

    @Test
    fun outsideTodaysSlotsOrWithAlertsOffMessagesAreOnlyStored() {
        BelremexApp.prefObj.accountAlert = true
        // CAM-FRONT's slots are today until 09:00 AM and tomorrow. CAM-BACK's slot today covers
        // the 12:00 PM message time, so only the accountAlert switch can keep its alert off the
        // screen.
        slotToday("CAM-FRONT", "08:00 AM - 09:00 AM")
        slotToday("CAM-FRONT", "10:00 AM - 02:00 PM", dayOffset = 1)
        slotToday("CAM-BACK", "10:00 AM - 02:00 PM")
        val motion = { cam: String -> push("camera_id" to cam, "time" to "12:00 PM", "msgflag" to "1", "camera_name" to cam, "camera_index" to "3") }
        val news = { push("camera_id" to "Hello", "time" to "12:00", "msgflag" to "4", "camera_name" to "News", "http_link" to "") }

        motion("CAM-FRONT")
        // No slot covers CAM-FRONT's motion message, so nothing is posted. The news message below
        // is posted all the same.
        assertEquals(0, posted().size)
        news()
        assertEquals(1, posted().size)

        // With accountAlert off, neither message is posted, not even CAM-BACK's inside its slot.
        // The count stays at the earlier news notification.
        BelremexApp.prefObj.accountAlert = false
        motion("CAM-BACK")
        news()
        assertEquals(1, posted().size)
        // Every message is stored, whether or not it was posted.
        assertEquals(listOf("1:Motion Detected", "4:Hello", "1:Motion Detected", "4:Hello"), stored())
        // Stored rows are looked up by camera and by today's date in dd-MM-yyyy form; CAM-BACK has
        // one.
        assertEquals(1, DataBaseHelper.getInstance(app).fetchNotificationList("CAM-BACK",
            java.text.SimpleDateFormat("dd-MM-yyyy").format(java.util.Date())).size)
    }

    @Test
    fun aNewTokenIsTheOneTheLoginRegisters() {
        val ws = WebService.start()
        try {
            ws.addAccount("token@example.com", "secret1")
            // create() runs the service's onCreate, so onNewToken gets the token before any login
            // happens.
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-42")
            JobSupport.logIn("token@example.com", "secret1")
            assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
            // The login sent the stored token to the web service together with the account's
            // email, and RegID returns the same token afterwards.
            assertEquals("fcm-token-42", ws.registrations.single().token)
            assertEquals("token@example.com", ws.registrations.single().email)
            assertEquals("fcm-token-42", BelremexApp.prefObj.RegID())
        } finally {
            ws.stop()
        }
    }
}
