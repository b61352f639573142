package com.belremex.activity

import android.content.Intent
import android.provider.Settings
import android.widget.Button
import com.belremex.BelremexApp
import com.belremex.JobSupport
import com.belremex.JobSupport.logIn
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import com.belremex.activities.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.WebService

/** Logging in (ActivityLogin): client info, login, push registration, then the home screen. */
@RunWith(RobolectricTestRunner::class)
class LoginJobTest {
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        ws = WebService.start()
        ws.mqttUrl = "tcp://127.0.0.1:18830"
        // The query suffix makes the stored mainUrl tell apart from the bare service URL.
        ws.mainUrl = ws.url + "?client=ann"
        ws.addAccount("ann@example.com", "secret1")
    }

    @After
    fun tearDown() = ws.stop()

    @Test
    fun loginStoresTheServiceAddressesAndClientIdRegistersForPushAndOpensHome() {
        val app = RuntimeEnvironment.getApplication()
        // A known ANDROID_ID lets the push registration's secureId be checked.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "phone-1")
        logIn("ann@example.com", "secret1")
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)

        val pref = BelremexApp.prefObj
        val ann = ws.accounts.single()
        assertEquals(ws.url + "?client=ann", pref.mainUrl)
        assertEquals("tcp://127.0.0.1:18830", pref.mqttUrl)
        assertEquals(ann.clientId, pref.clientId)
        assertEquals("ann@example.com", pref.email)
        assertEquals(listOf("GetcliInfo", "Login", "AndroidRegisterSubscribeId"), ws.calls.map { it.method })
        val reg = ws.registrations.single()
        // Registration carries the device id, the account's client id and alert flag 1.
        assertEquals(listOf("phone-1", ann.clientId, "1"), listOf(reg.secureId, reg.clientId, reg.alertFlag))
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndForgotPasswordOpensItsPageAndAnUnknownEmailIsToldSo() {
        val a = logIn("ann@example.com", "wrong")
        waitFor(what = "the login error") { "Invalid email or password" in screenTexts(a) }
        a.findViewById<Button>(R.id.btn_forgetpsw).performClick()
        // The started intent wraps the VIEW intent in EXTRA_INTENT.
        val page = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(Constants.atHost("https://home.portal.example/forgotpassword.aspx"), page.dataString)
        logIn("nobody@example.com", "secret1")
        // An unknown email fails at GetcliInfo and is reported by toast.
        waitFor(what = "the client-info error") { ShadowToast.getTextOfLatestToast() == "Invalid email or Password" }

        // After both failures clientId stays empty and no further screen was started.
        assertEquals("", BelremexApp.prefObj.clientId)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The unknown email stops after GetcliInfo, so Login is not called a second time.
        assertEquals(listOf("GetcliInfo", "Login", "GetcliInfo"), ws.calls.map { it.method })
    }
}
