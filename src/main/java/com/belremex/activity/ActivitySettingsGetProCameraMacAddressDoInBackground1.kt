package com.belremex.activity

import android.util.Log

import com.belremex.R
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

/**
 * Reads the MAC address from the reply, then always starts the config request; an error tells the user the camera
 * could not be reached.
 */
class ActivitySettingsGetProCameraMacAddressDoInBackground1 internal constructor (private val address: ActivitySettings.getProCameraMacAddress) : StringRequestListener {
    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: getProCameraConfig $response")
        val withoutIndent = response.replace("{", "").replace("}", "")
        val responseStr = withoutIndent.split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // This guard makes sure field 14 exists before it is read.
        if (responseStr.size > 14) {
            Log.d("System out", "onResponse: for loop: " + responseStr[14])
            val responseValue = responseStr[14].split(":".toRegex(), 2).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // Field 14 must be the "macaddress" key; otherwise macaddress is left unchanged.
            if (responseValue[0].equals("\"macaddress\"", ignoreCase = true)) {
                address.activity.macaddress = responseValue[1].replace("\"", "")
            }
        }
        // This runs whether or not a MAC was found, but not on error.
        address.activity.getProCameraConfig().execute()
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError: $anError")
        CustomWidgets.CustomProgressBarVisibility(false)
        address.activity.isCallApi = true
        Utility.createDialog(address.activity.resources.getString(R.string.alert_msg_notConnect_server), address.activity)
    }
}
