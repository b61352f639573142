/*
 * Hides the progress bar, sets isCallApi to true, reopens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes the settings activity. Any exception stops the remaining
 * steps and is discarded without logging.
 */
package com.belremex.activity

import android.content.Intent

import com.belremex.utils.CustomWidgets

internal class ActivitySettingsSmartCamConfigAsyncThreadOnPostExecuteRunnable1 constructor (private val create: ActivitySettings.SmartCamConfigAsyncThread) : Runnable {
    override fun run() {
        try {
            CustomWidgets.CustomProgressBarVisibility(false)
            create.rawActivity.isCallApi = true
            val intent = Intent(create.rawActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            create.rawActivity.startActivity(intent)
            create.rawActivity.finish()
        } catch (e: Exception) {
        }
    }

}
