/*
 * Runs LocationUpdateService under Robolectric with a WebService that records each distance
 * report. The test hands the service locations directly and advances the main looper in 5-minute
 * steps to bring on reports. setUp stores the operator's login details, which each report must
 * echo alongside the latitude, longitude and three distance slots.
 */
package com.alnoVo.services

import android.content.Intent
import android.location.Location
import android.os.Looper
import com.alnoVo.utils.PrefrenceHelper
import com.belremex.JobSupport.waitFor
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
import java.time.Duration

/** GPS tracking of a booth operator: location fixes, the 15-minute slots, UpdateDistance every 5 minutes. */
@RunWith(RobolectricTestRunner::class)
class LocationTrackingJobTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        ws = WebService.start()
        // What the operator's login stored (OperatorLoginActivity.goAhead).
        PrefrenceHelper(app).apply {
            operatorMobile = "9876543210"; operatorCameraId = "BOOTH112"; operatorACNumber = "AC-41"
            operatorPSNumber = "PS-112"; operatorDistrict = "Ahmedabad"; boothLatitude = "23.0225"; boothLongitude = "72.5714"
        }
    }

    @After
    fun tearDown() = ws.stop()

    /**
     * The three distance slot values of the report at zero-based index n, in slot order.
     */
    private fun distances(n: Int) = ws.distances[n].let { listOf(it["distance1"], it["distance2"], it["distance3"]) }

    @Test
    fun fixesFillTheSlotsAndTheDistancesReachTheServiceEveryFiveMinutes() {
        // Started as the login and the booth's camera list start it.
        val controller = Robolectric.buildService(LocationUpdateService::class.java,
            Intent(app, LocationUpdateService::class.java)).create().startCommand(0, 1)
        // get() returns the running service, so locations can be handed straight to it.
        val service = controller.get()
        // Play services' fused provider is not on this machine (the client's connect fails): the test hands
        // its fixes to the LocationListener the service registers with it.
        fun fix(lat: Double) = service.onLocationChanged(Location("fused").apply { latitude = lat; longitude = 72.5714 })

        fix(23.0325)
        waitFor(what = "the first report") { ws.distances.size == 1 }
        assertEquals(mapOf("mobile" to "9876543210", "cameraid" to "BOOTH112", "acnum" to "AC-41", "psnum" to "PS-112",
            "district" to "Ahmedabad", "latitude" to "23.0325", "longitude" to "72.5714"),
            ws.distances[0].filterKeys { !it.startsWith("distance") })
        // The first location is 0.01° of latitude north of the booth and gives 1.11; the two slots
        // not yet filled read 0.
        assertEquals(listOf("0", "0", "1.11"), distances(0))

        fix(23.0425)
        for (n in 2..7) {
            // Each 5-minute advance must add exactly one report, which the wait checks by the
            // count reaching n.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            waitFor(what = "report $n") { ws.distances.size == n }
        }
        // Until the three slots (t = 0, 15, 30 min) are full, only the latest distance is sent.
        assertEquals(listOf("0", "0", "2.21"), distances(5))
        assertEquals(listOf("1.11", "2.21", "2.21"), distances(6))
        // The latest location's latitude is also kept in the preferences.
        assertEquals("23.0425", PrefrenceHelper(app).latitude)

        // At t = 45 min the slots move on: the 30-minute slot takes the t = 15 reading, the 15-minute one the t = 30 one.
        fix(23.0525)
        for (n in 8..11) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
            waitFor(what = "report $n") { ws.distances.size == n }
        }
        // Index 10 is the t = 50 report, after the slots moved on at t = 45.
        assertEquals(listOf("2.21", "2.21"), distances(10).take(2))
        controller.destroy()
    }
}
