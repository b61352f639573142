package com.belremex.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import com.belremex.BeanClasses.NotificationBean
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.helper.DataBaseHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.WebService

/** The account page of the home screen (AccountFragment): alerts, logout, support links. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {
    private lateinit var ws: WebService
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        ws = WebService.start()
        val ann = ws.addAccount("ann@example.com", "secret1")
        ws.addCamera("ann@example.com", "CAM-A1", "Porch")
        // Gives the phone the same Android id as the registration added below, so that
        // registration belongs to this phone.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
        ws.registrations.add(WebService.Registration("phone-1", "token-1", ann.email, ann.clientId, "1"))
        JobSupport.signIn(ws, "ann@example.com", "secret1")
        // Turns alerts on so the toggle starts checked, as alertsToggleIsStored asserts before its
        // first click.
        BelremexApp.prefObj.accountAlert = true
    }

    @After
    fun tearDown() = ws.stop()

    /** The home screen with its cameras loaded, on the account tab. */
    private fun accountPage(): Activity {
        val home = open(Intent(app, MainActivity::class.java))
        // Switches tabs only once the camera list has loaded, so the home screen has finished its
        // first fetch.
        waitFor(what = "the cameras") { "Porch" in screenTexts(home) }
        home.findViewById<View>(R.id.tv_tab_account).performClick()
        JobSupport.settle(home) // the pager scrolls to the page
        waitFor(what = "the account page") { "Log out" in screenTexts(home) }
        return home
    }

    @Test
    fun alertsToggleIsStored() {
        val home = accountPage()
        val toggle = home.findViewById<ToggleButton>(R.id.tgl_alerts)
        assertTrue(toggle.isChecked)
        // Each read passes a default opposite to the expected value, so a missing "Acc_alert" key
        // fails the check instead of passing by default.
        val stored = app.getSharedPreferences("org.vmukti", Context.MODE_PRIVATE)
        toggle.performClick()
        assertEquals(false, stored.getBoolean("Acc_alert", true))
        toggle.performClick()
        assertEquals(true, stored.getBoolean("Acc_alert", false))
    }

    @Test
    fun logoutUnregistersClearsPrefsAndTablesAndReturnsToOnboarding() {
        val db = DataBaseHelper.getInstance(app)
        // Stores a notification before logout, so the empty fetch at the end shows logout cleared
        // the table rather than that it was never filled.
        db.insertNotification(NotificationBean("1001", "Motion at Porch", "1", "10:00", "Porch", "2024-05-01"))
        val home = accountPage()
        home.findViewById<View>(R.id.lay_logout).performClick()
        waitFor(what = "the logout question") { "Do you want to log out?" in screenTexts(home) }
        // The logout question is the latest dialog; its Yes button confirms the logout.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_yes).performClick()

        assertEquals(ActvityGetStrted::class.java.name, nextStarted().component!!.className)
        assertTrue(ws.registrations.isEmpty())
        assertEquals("", BelremexApp.prefObj.clientId)
        assertEquals("", BelremexApp.prefObj.email)
        assertTrue(db.fetchNotificationList("1001", "2024-05-01").isEmpty())
        assertTrue(home.isFinishing)
    }

    @Test
    fun supportCallEmailAndFaqOpenTheirIntents() {
        val home = accountPage()
        home.findViewById<View>(R.id.lay_contact_support).performClick()
        home.findViewById<View>(R.id.tv_call_support).performClick()
        nextStarted().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:" + Constants.phoneNumber, it.dataString) }
        home.findViewById<View>(R.id.tv_email_support).performClick()
        // The e-mail goes through a chooser, whose EXTRA_INTENT carries the actual SEND intent.
        val mail = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf(Constants.emaiContact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        home.findViewById<View>(R.id.tv_faq_support).performClick()
        nextStarted().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(Constants.urlFaq, it.dataString) }
    }
}
