package com.belremex

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.WebService

/** What the job tests share: waiting for the app while stand-ins answer on other threads, and a signed-in user. */
object JobSupport {

    /** Runs the main looper until [done] gives a value other than null or false, or fails after [timeoutMs]. */
    fun <T> waitFor(timeoutMs: Long = 15000, what: String = "condition", done: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val v = done()
            if (v != null && v != false) return v
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(50)
        }
    }

    /** Stores what a login leaves behind (ActivityLogin.moveON), for an account the web service keeps. */
    fun signIn(ws: WebService, email: String, password: String, mqttUrl: String? = ws.mqttUrl) {
        val account = ws.accounts.first { it.email == email }
        val pref = BelremexApp.prefObj
        pref.mainUrl = ws.url
        pref.mqttUrl = mqttUrl
        pref.SetClientId(account.clientId)
        pref.email = email
        pref.password = password
    }
}
