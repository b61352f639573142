package com.alnoVo.activity

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

/**
 * Reads "var ip" from the camera's network settings and puts it into the listed camera at
 * position, so an entry found under a host name gets its address.
 */
class IpListener(private var ip: String, private val position: Int) : StringRequestListener {

    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: getIp $response")
        for (line in response.replace("\"", "").split(";").dropLastWhile { it.isEmpty() }) {
            val word = line.split("=").dropLastWhile { it.isEmpty() }
            if (word.size > 1 && word[0].trim().equals("var ip", ignoreCase = true)) {
                ip = word[1].trim()
            }
        }
        // The list may have shrunk since the request; an out-of-range position is ignored.
        if (ip.isNotEmpty() && position < CameraListingActivity.list.size) {
            CameraListingActivity.list[position].ip = ip
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError getIp: $anError")
    }
}
