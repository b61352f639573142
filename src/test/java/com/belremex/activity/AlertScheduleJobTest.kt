/*
 * Robolectric tests that drive CamAlertSettings through its views and then push a motion message
 * to see whether a notification gets posted for a camera. setUp resets the preferences with
 * account alerts on, sets the clock to noon, saves two cameras and leaves the front camera in
 * VmuktiObject as the screen's subject. Each test opens the screen, turns days on or off or adds
 * and deletes slots, and then calls motionNotifies. motionNotifies clears all notifications before
 * its push, so each answer reflects that push alone. Day rows are found through the list views,
 * row buttons by content description, and time pickers and messages through the latest dialog.
 */
package com.belremex.activity

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import com.belremex.BelremexApp
import com.belremex.BeanClasses.AlertSlotsBean
import com.belremex.BeanClasses.CameraBean
import com.belremex.JobSupport
import com.belremex.JobSupport.firstRow
import com.belremex.JobSupport.open
import com.belremex.JobSupport.texts
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.VmuktiObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone

/**
 * A camera's alert schedule: CamAlertSettings (opened with the intent ActivitySettings' bt_notification_setting
 * builds; ActivitySettings itself needs the camera on MQTT) keeps days and time slots, and the push service obeys them.
 */
@RunWith(RobolectricTestRunner::class)
class AlertScheduleJobTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var zone: TimeZone
    /**
     * Calendar numbers Sunday as 1, so the index is shifted down by one: on a Sunday this reads
     * element 0 of arrayWeekdays, the label the day strip shows for today.
     */
    private val today get() = app.resources.getStringArray(R.array.arrayWeekdays)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]

    @Before
    fun setUp() {
        // Account alerts are switched on, so the schedule each test sets is what decides the
        // outcome of motionNotifies.
        JobSupport.freshPrefs().accountAlert = true
        // The zone clockAt returns is kept so that tearDown can restore it as the default; the
        // pushes' "12:00 PM" is compared against this noon clock.
        zone = JobSupport.clockAt(12)
        JobSupport.saveCamera("CAM-FRONT", "Front door")
        JobSupport.saveCamera("CAM-BACK", "Back yard")
        // The camera the settings screen is about, as the camera list's tap leaves it.
        VmuktiObject.boj = null
        // Schedule rows are stored under this camera's ID, CAM-FRONT; CAM-BACK only gets slots
        // through the apply-to-all box.
        VmuktiObject.getInstance(null).beanCamera = CameraBean("Front door", "1", arrayListOf("CAM-FRONT"), "Basic",
            "user@example.com", "127.0.0.1:1935/live/", "CAM-FRONT", true, false, 0, "", 30, false, false, "")
    }

    @After
    fun tearDown() = TimeZone.setDefault(zone)

    /**
     * The intent carries no extras; the screen learns which camera it is for from the beanCamera
     * set in setUp.
     */
    private fun openSchedule() = open(Intent(app, CamAlertSettings::class.java)) as CamAlertSettings

    /** Motion on camId now (noon); true when a notification was posted for it. */
    private fun motionNotifies(camId: String): Boolean {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clearing first means any notification found afterwards came from this push.
        nm.cancelAll()
        // msgflag "1" is a motion alert, and 12:00 PM falls inside the slots the tests set, such
        // as 10 AM to 2 PM.
        JobSupport.push("camera_id" to camId, "time" to "12:00 PM", "msgflag" to "1", "camera_name" to camId, "camera_index" to "5")
        return shadowOf(nm).allNotifications.isNotEmpty()
    }

    /**
     * ll_days holds one TextView per weekday; single() fails the test if no label, or more than
     * one, matches the day.
     */
    private fun dayLabel(a: CamAlertSettings, day: String) =
        (a.findViewById<LinearLayout>(R.id.ll_days).let { ll -> (0 until ll.childCount).map { ll.getChildAt(it) as TextView } }).single { it.text == day }

    /** The row's buttons carry their position as id, so they are found by what they say to a reader. */
    private fun described(v: View, what: String): View = ArrayList<View>().also { v.findViewsWithText(it, what, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.single()

    /**
     * Asserting that the dialog is showing catches the case where a tap opened nothing and an
     * older dialog would be read instead.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertEquals(true, it.isShowing) }

    /**
     * Called twice per slot: the first pick sets the start, the second the end, so pick(10) then
     * pick(14) gives "10:00 AM - 02:00 PM".
     */
    private fun pick(hour: Int) = dialog().run {
        findViewById<TimePicker>(R.id.timePicker1).apply { this.hour = hour; minute = 0 }
        findViewById<View>(R.id.timedateok).performClick()
    }

    @Test
    fun slotsChosenForTodayAndAppliedToAllCamerasDecideTheAlerts() {
        val screen = openSchedule()
        // Before any day or slot is chosen, motion at noon posts nothing.
        assertEquals(false, motionNotifies("CAM-FRONT"))
        // Tapping today's label adds a row for today to lsSelectedDays.
        dayLabel(screen, today).performClick()
        val day = firstRow(screen.findViewById<ListView>(R.id.lsSelectedDays))
        assertEquals(today, day.findViewById<TextView>(R.id.tvDaysName).text)
        described(day, "Add slot").performClick()
        pick(10)
        pick(14)
        assertEquals(listOf("10:00 AM - 02:00 PM"), texts(firstRow(day.findViewById<GridView>(R.id.gridTimeSlots))))
        // Noon lies between 10 AM and 2 PM, so the front camera now alerts.
        assertEquals(true, motionNotifies("CAM-FRONT"))
        // The slot belongs to CAM-FRONT only, so the back camera stays silent until the box below
        // is ticked.
        assertEquals(false, motionNotifies("CAM-BACK"))

        // Ticking apply-all copies the schedule to every saved camera, which is why CAM-BACK
        // alerts afterwards.
        screen.findViewById<CheckBox>(R.id.iv_applyAllCam).performClick()
        assertEquals(true, motionNotifies("CAM-BACK"))

        // Reopened, the screen shows what it stored.
        val again = openSchedule()
        val stored = firstRow(again.findViewById<ListView>(R.id.lsSelectedDays))
        assertEquals(listOf(today, "10:00 AM - 02:00 PM"), texts(stored))
    }

    @Test
    fun aDayTurnedOffOrASlotDeletedStopsTheAlerts() {
        // A slot from 11 AM to 1 PM, which covers noon, is written straight to the database before
        // the screen opens.
        DataBaseHelper.getInstance(app).createDaysList(AlertSlotsBean().apply { camID = "CAM-FRONT"; selectedDay = today; timeSlot = "11:00 AM - 01:00 PM" })
        val screen = openSchedule()
        val label = dayLabel(screen, today)
        // The first tap turns today off, which stops the alert; the second turns it on again and
        // the stored slot applies once more.
        label.performClick()
        assertEquals(false, motionNotifies("CAM-FRONT"))
        label.performClick()
        assertEquals(true, motionNotifies("CAM-FRONT"))

        val slot = firstRow(firstRow(screen.findViewById<ListView>(R.id.lsSelectedDays)).findViewById<GridView>(R.id.gridTimeSlots))
        described(slot, "Delete").performClick()
        // Deleting asks for confirmation, and the slot is removed only after tv_ok is tapped.
        dialog().findViewById<View>(R.id.tv_ok).performClick()
        assertEquals(false, motionNotifies("CAM-FRONT"))
    }

    @Test
    fun overlappingOrBackwardSlotsAreRefused() {
        DataBaseHelper.getInstance(app).createDaysList(AlertSlotsBean().apply { camID = "CAM-FRONT"; selectedDay = today; timeSlot = "11:00 AM - 01:00 PM" })
        val day = firstRow(openSchedule().findViewById<ListView>(R.id.lsSelectedDays))
        // Against the stored 11 AM to 1 PM slot: 12 to 14 starts inside it, 10 to 14 encloses it,
        // and 9 to 8 ends before it starts; each case gets its own message.
        for ((from, to, why) in listOf(Triple(12, 14, "Please select a valid time slot."), Triple(10, 14, "Please select a valid time slot."), Triple(9, 8, "The start time must be before the end time."))) {
            described(day, "Add slot").performClick()
            pick(from)
            pick(to)
            assertEquals(why, dialog().findViewById<TextView>(R.id.message).text.toString())
            // The message is dismissed so the next round's dialog() finds the next dialog.
            dialog().findViewById<View>(R.id.ok).performClick()
        }
        // Only the seeded slot is left, so none of the three refused slots was stored.
        assertEquals(1, DataBaseHelper.getInstance(app).fetchSlotsByDay("CAM-FRONT", today).count)
    }
}
