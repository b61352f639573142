package com.belremex.activity

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belremex.JobSupport
import com.belremex.JobSupport.nextStarted
import com.belremex.JobSupport.open
import com.belremex.JobSupport.screenTexts
import com.belremex.JobSupport.waitFor
import com.belremex.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.WebService

/** Registering an account (ActivityRegistration, opened from the onboarding pages). */
@RunWith(RobolectricTestRunner::class)
class RegistrationJobTest {
    private lateinit var ws: WebService

    @Before
    fun setUp() {
        JobSupport.freshPrefs()
        ws = WebService.start()
        ws.addAccount("ann@example.com", "secret1")
    }

    @After
    fun tearDown() = ws.stop()

    /**
     * Fills the email and password fields and presses btn_login, the form's submit button.
     */
    private fun register(a: android.app.Activity, email: String, password: String) {
        a.findViewById<EditText>(R.id.edt_username).setText(email)
        a.findViewById<EditText>(R.id.edt_psw).setText(password)
        a.findViewById<Button>(R.id.btn_login).performClick()
    }

    /**
     * Waits until the text appears anywhere among the screen's texts, dialogs included.
     */
    private fun dialogText(a: android.app.Activity, text: String) = waitFor(what = "dialog '$text'") { text in screenTexts(a) }

    @Test
    fun newAccountFromOnboardingThenSuccessDialogLeadsToLogin() {
        val onboarding = open(Intent(RuntimeEnvironment.getApplication(), ActvityGetStrted::class.java))
        // The register button sits on the second onboarding page, index 1.
        onboarding.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        onboarding.findViewById<Button>(R.id.btn_reg1).performClick()
        val reg = open(nextStarted())
        assertEquals(ActivityRegistration::class.java, reg.javaClass)

        register(reg, "new@example.com", "newpass1")
        dialogText(reg, "Registration successful. Please log in.")
        // The service stored the new account with the password typed.
        assertEquals("newpass1", ws.accounts.single { it.email == "new@example.com" }.password)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        assertEquals(ActivityLogin::class.java.name, nextStarted().component!!.className)
        // The dialog's OK opens login and finishes the registration screen.
        assertEquals(true, reg.isFinishing)
    }

    @Test
    fun badEmailsAreCaughtBeforeSendingAndAKnownOneGetsTheServersError() {
        val reg = open(Intent(RuntimeEnvironment.getApplication(), ActivityRegistration::class.java))
        // A blank email is rejected with the general email-and-password message.
        register(reg, "  ", "secret9")
        dialogText(reg, "Please enter a valid email and password.")
        // An email with no dot in the domain gets the address message.
        register(reg, "ann@example", "secret9")
        dialogText(reg, "Please enter a valid email address.")
        // Neither bad email reached the service.
        assertFalse(ws.calls.any { it.method == "Register" })

        register(reg, "ann@example.com", "secret9")
        dialogText(reg, "This email address is already registered")
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_ok).performClick()
        // OK closes the error dialog without leaving the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // The known account keeps its old password.
        assertEquals("secret1", ws.accounts.single().password)
    }
}
