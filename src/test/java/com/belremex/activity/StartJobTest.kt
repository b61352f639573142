package com.belremex.activity

import com.belremex.JobSupport
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.helper.DataBaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.WebService

/** The start of a signed-in user: the launcher goes straight to the home screen with the user's cameras
 *  (the start with no client id, through onboarding, is com.belremex.AppTourTest). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show two cameras
class StartJobTest {
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        ws = WebService.start()
        ws.addAccount("ann@example.com", "secret1")
        // Bob's account and camera exist so the test can show that another user's cameras stay off
        // Ann's home screen.
        ws.addAccount("bob@example.com", "secret2")
        ws.addCamera("ann@example.com", "CAM-A1", "Porch")
        ws.addCamera("ann@example.com", "CAM-A2", "Yard")
        ws.addCamera("bob@example.com", "CAM-B1", "Office")
    }

    @After
    fun tearDown() = ws.stop()

    @Test
    fun signedInUserStartsOnTheHomeScreenWithTheirCameras() {
        JobSupport.signIn(ws, "ann@example.com", "secret1")
        JobSupport.launch()

        val home = open(nextStarted())
        assertEquals(MainActivity::class.java, home.javaClass)
        // The check goes through waitFor because the camera names may appear some time after the
        // screen opens.
        waitFor(what = "Ann's cameras") { screenTexts(home).containsAll(listOf("Porch", "Yard")) }
        assertEquals(false, "Office" in screenTexts(home))
        // The live screens read the cameras from the camera table.
        DataBaseHelper.getInstance(home).fetchAllCameraList()!!.use { assertEquals(2, it.count) }
    }
}
