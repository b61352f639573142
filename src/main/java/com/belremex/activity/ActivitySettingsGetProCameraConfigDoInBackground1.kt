/*
 * Handles the string reply of a network request. The reply is stripped of braces and split on
 * commas, and only the second field is examined. When that field is "ret_code" with the value "1",
 * the screen waits 15 seconds and then returns to MainActivity. Otherwise the progress bar is
 * hidden and a cannot-reach-server dialog is shown. Each outcome that ends the wait sets isCallApi
 * on the settings activity back to true.
 */
package com.belremex.activity

import android.content.Intent
import android.os.Handler
import android.util.Log

import com.belremex.R
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

class ActivitySettingsGetProCameraConfigDoInBackground1 internal constructor (private val config: ActivitySettings.getProCameraConfig) : StringRequestListener {
    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: getProCameraConfig $response")
        // Example: {"a":"x","ret_code":"1","b":"y"} gives three comma-separated fields with
        // "ret_code":"1" at index 1.
        val withoutIndent = response.replace("{", "").replace("}", "")
        val responseStr = withoutIndent.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // With two or fewer fields nothing happens: the progress bar stays visible and isCallApi
        // is unchanged.
        if (responseStr.size > 2) {
            Log.d("System out", "onResponse: for loop: " + responseStr[1])
            val responseValue = responseStr[1].split(":".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (responseValue[0].equals("\"ret_code\"", ignoreCase = true) &&
                responseValue[1].equals("\"1\"", ignoreCase = true)
            ) {
                // The no-argument Handler posts to the calling thread's Looper. After 15000 ms
                // MainActivity is reopened with CLEAR_TOP and this screen is finished.
                Handler().postDelayed({
                    CustomWidgets.CustomProgressBarVisibility(false)
                    config.activity.isCallApi = true
                    val intent = Intent(config.activity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    config.activity.startActivity(intent)
                    config.activity.finish()
                }, 15000)
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                config.activity.isCallApi = true
                val msg = config.activity.resources.getString(R.string.alert_msg_notConnect_server)
                Utility.createDialog(msg, config.activity)
            }
        }
    }

    /**
     * Errors are logged, the progress bar is hidden and the user is told the server could not be reached.
     */
    override fun onError(anError: ANError) {
        Log.d("System out", "onError: $anError")
        CustomWidgets.CustomProgressBarVisibility(false)
        config.activity.isCallApi = true
        val msg = config.activity.resources.getString(R.string.alert_msg_notConnect_server)
        Utility.createDialog(msg, config.activity)
    }
}
