package com.belremex

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The app starts under Robolectric with its own resource package, R and assets. */
@RunWith(RobolectricTestRunner::class)
class AppResourcesTest {

    @Test
    fun applicationLoadsItsResourcesAndCopiesTheRootCertificate() {
        val app = RuntimeEnvironment.getApplication() as BelremexApp
        assertEquals("Belremex", app.getString(R.string.app_name))
        // BelremexApp copies the asset RootCa.crt to its files folder for the MQTT client.
        val ca = File(app.filesDir, "RootCa.crt")
        assertTrue(ca.readText().startsWith("-----BEGIN CERTIFICATE-----"))
    }
}
