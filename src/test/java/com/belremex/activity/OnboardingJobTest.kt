package com.belremex.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import com.alnoVo.activity.CameraListingActivity
import com.alnoVo.activity.OperatorLoginActivity
import com.alnoVo.utils.PrefrenceHelper
import com.belremex.JobSupport
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.WebService

/** Onboarding's skip gate: the web service's GetOnOff code hides or shows the skip to the operator screens. */
@RunWith(RobolectricTestRunner::class)
class OnboardingJobTest {
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        ws = WebService.start()
    }

    @After
    fun tearDown() = ws.stop()

    /**
     * Counts calls before opening so the wait only passes on a GetOnOff made by this screen.
     */
    private fun onboarding(code: String, skipShown: Int): android.app.Activity {
        ws.getOnOff = code
        val calls = ws.calls.size
        val a = open(Intent(RuntimeEnvironment.getApplication(), ActvityGetStrted::class.java))
        waitFor(what = "GetOnOff") { ws.calls.size > calls }
        waitFor(what = "skip visibility $skipShown") { a.findViewById<View>(R.id.card_skip).visibility == skipShown }
        return a
    }

    @Test
    fun codeZeroHidesSkipOtherwiseSkipLeadsToOperatorLoginOrTheBoothCameras() {
        // Code 0 must leave the skip card gone.
        onboarding("0", View.GONE)

        val a = onboarding("1", View.VISIBLE)
        val skip = a.findViewById<Button>(R.id.btn_getting_skiplogin)
        skip.performClick()
        // With no operator signed in, skip opens operator login.
        assertEquals(OperatorLoginActivity::class.java.name, nextStarted().component!!.className)

        // An operator already signed in goes to the booth's cameras.
        PrefrenceHelper(a).apply { setOperatorLoginSuccess(true); setBoothLatitude("23.02"); setBoothLongitude("72.57") }
        skip.performClick()
        val cams = nextStarted()
        assertEquals(CameraListingActivity::class.java.name, cams.component!!.className)
        // The booth latitude saved in prefs travels in the intent extra.
        assertEquals("23.02", cams.getStringExtra("latitude"))
        // Skip to the cameras also finishes onboarding.
        assertEquals(true, a.isFinishing)
    }
}
