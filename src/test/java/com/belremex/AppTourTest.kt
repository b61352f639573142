package com.belremex

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.belremex.JobSupport.launch
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.activity.ActivityLogin
import com.belremex.activity.ActvityGetStrted
import com.belremex.activity.MainActivity
import com.belremex.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.MediaHost
import standin.WebService
import java.io.File

/**
 * The README's start command (mvn -q test -Dtest=AppTourTest): starts the web service (seeded with an account and
 * two cameras) and the media host, starts the app from its launcher intent, walks onboarding, login (typing the
 * seeded account) and the home screen, and prints each screen reached with its visible texts.
 * It is also the start job's test: with no client id stored the app goes through onboarding to the cameras.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough to show two cameras
class AppTourTest {
    private lateinit var ws: WebService
    private lateinit var media: MediaHost

    @Before
    fun startStandIns() {
        JobSupport.freshPrefs()
        ws = WebService.start()
        ws.addAccount("tour@example.com", "secret1")
        ws.addCamera("tour@example.com", "CAM-FRONT-01", "Front door")
        ws.addCamera("tour@example.com", "CAM-GARAGE-02", "Garage")
        media = MediaHost.start(File("target/tour-media"))
    }

    @After
    fun stopStandIns() {
        ws.stop()
        media.stop()
    }

    private fun show(a: Activity): List<String> {
        val texts = screenTexts(a)
        println("== ${a.javaClass.name}\n   " + texts.joinToString(" | "))
        return texts
    }

    @Test
    fun launcherThroughOnboardingAndLoginToTheCameras() {
        val splash = launch()
        assertEquals(SplashActivity::class.java, splash.javaClass)
        show(splash)

        val onboarding = open(nextStarted())
        assertEquals(ActvityGetStrted::class.java, onboarding.javaClass)
        waitFor(what = "GetOnOff") { ws.calls.any { it.method == "GetOnOff" } }
        show(onboarding)

        onboarding.findViewById<Button>(R.id.btn_getting_login).performClick()
        val login = open(nextStarted())
        assertEquals(ActivityLogin::class.java, login.javaClass)
        login.findViewById<EditText>(R.id.edt_username).setText("tour@example.com")
        login.findViewById<EditText>(R.id.edt_psw).setText("secret1")
        show(login)
        login.findViewById<Button>(R.id.btn_login).performClick()

        val home = open(nextStarted())
        assertEquals(MainActivity::class.java, home.javaClass)
        val texts = waitFor(what = "the cameras on the home screen") {
            screenTexts(home).takeIf { "Front door" in it && "Garage" in it }
        }
        show(home)
        assertEquals(listOf("Front door", "Garage"), texts.filter { it == "Front door" || it == "Garage" })
    }
}
