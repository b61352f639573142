package com.alnoVo.activity

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.alnoVo.services.LocationUpdateService
import com.alnoVo.utils.PrefrenceHelper
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.WebService
import java.time.Duration

/** A booth operator signs in: the state list, the operator's mobile number, the booth details kept, on to the cameras. */
@RunWith(RobolectricTestRunner::class)
class OperatorLoginJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        ws = WebService.start()
        ws.addState("1", "Delhi")
        // Only Gujarat tracks location, which decides whether the GPS service starts after
        // sign-in.
        ws.addState("7", "Gujarat", supportNo = "07911111111", location = true)
        ws.addOperator("9876543210", "7", "Ravi Patel", acName = "AC-41", psNumber = "PS-112", district = "Ahmedabad",
            latitude = "23.0225", longitude = "72.5714", location = "Booth 112, Naranpura", streamName = "BOOTH112")
        // Granted beforehand; the sign-in case expects the location service to start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The spinner tells its listener of a selection after laying out the chosen row, as on a phone.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    @After
    fun tearDown() {
        // Restored so other tests get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection")
        ws.stop()
    }

    /** The login screen with the states loaded and [state] picked. */
    private fun loginIn(state: String): OperatorLoginActivity {
        val a = open(Intent(app, OperatorLoginActivity::class.java)) as OperatorLoginActivity
        val spinner = a.findViewById<Spinner>(R.id.spState)
        waitFor(what = "the states") { spinner.adapter.count == 2 }
        val names = (0 until 2).map { spinner.adapter.getView(it, null, spinner).findViewById<TextView>(R.id.etName).text.toString() }
        assertEquals(listOf("Delhi", "Gujarat"), names)
        spinner.setSelection(names.indexOf(state))
        // Each check idles the looper 20 ms so the spinner lays out and reports the selection.
        waitFor(what = "$state picked") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); a.state == state }
        return a
    }

    private fun submit(a: OperatorLoginActivity, mobile: String) {
        a.findViewById<EditText>(R.id.etMobileNo).setText(mobile)
        a.findViewById<Button>(R.id.btn_submit).performClick()
    }

    private fun shows(a: OperatorLoginActivity, text: String) = waitFor(what = "\"$text\"") { text in screenTexts(a) }

    @Test
    fun operatorOfTheStateSignsInAndReachesTheBoothCameras() {
        val a = loginIn("Gujarat")
        // Five digits are refused before any call to the web service.
        submit(a, "98765")
        shows(a, "Given mobile number is not valid.")
        assertTrue(ws.calls.none { it.method == "getoperator" })

        // A leading 0 is accepted: the operator registered as 9876543210 is found, and the number
        // is kept as typed.
        submit(a, "09876543210")
        val next = nextStarted()
        assertEquals(CameraListingActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("23.0225", "72.5714", "Booth 112, Naranpura"),
            listOf("latitude", "longitude", "location").map { next.getStringExtra(it) })
        assertTrue(a.isFinishing)
        // Gujarat tracks its operators: the GPS service is started.
        assertEquals(LocationUpdateService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val p = PrefrenceHelper(app)
        assertEquals(listOf("Ravi Patel", "09876543210", "Gujarat", "7", "AC-41", "PS-112", "Ahmedabad", "BOOTH112"),
            listOf(p.operatorName, p.operatorMobile, p.operatorState, p.operatorStateId, p.operatorACNumber,
                p.operatorPSNumber, p.operatorDistrict, p.operatorCameraId))
        assertTrue(p.isOperatorLoginSuccess)
        assertEquals(listOf("Ravi Patel" to "09876543210"), ws.users.map { it.username to it.mobile })
    }

    @Test
    fun numberOfAnotherStateIsRefusedAndAnUnknownNumberGoesOnWithoutBoothDetails() {
        val a = loginIn("Delhi")
        // The operator belongs to state 7, not Delhi, so the number is refused and no user is
        // created.
        submit(a, "9876543210")
        shows(a, "This mobile number is registered in another state")
        assertTrue(ws.users.isEmpty())

        // An unknown number still goes on, with empty booth details and an empty user name.
        submit(a, "9812345678")
        val next = nextStarted()
        assertEquals(CameraListingActivity::class.java.name, next.component!!.className)
        assertEquals("", next.getStringExtra("location"))
        assertEquals(listOf("" to "9812345678"), ws.users.map { it.username to it.mobile })
        assertEquals("Delhi", PrefrenceHelper(app).operatorState)
        // Delhi doesn't track location, so no service is started.
        assertNull(shadowOf(app).nextStartedService)
    }
}
