package com.alnoVo.activity

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import java.util.regex.Pattern

/**
 * Reads the device list of the Jio router and asks each address in it that is not listed yet for
 * its camera id.
 */
class JioRouterListener(private val activity: CameraListingActivity, private val uuid: String, private val hostName: String) :
    StringRequestListener {

    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: Jio router device list $response")
        val matcher = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b")
            .matcher(response)
        val seen = HashSet<String>()
        while (matcher.find()) {
            val ip = matcher.group()
            // seen limits each address to one id request per response, even when the page repeats
            // it.
            if (seen.add(ip) && !activity.checkExist(ip)) {
                activity.getUUID(ip)
            }
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError Jio router: $anError : host: $hostName")
    }
}
