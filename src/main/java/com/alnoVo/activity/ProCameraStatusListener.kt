/*
 * Parses the camera status reply by hand rather than as JSON. Braces are stripped and the text is
 * split on commas. When the eighth field is the sdstatus pair, it sets the SD card icon, the label
 * and the activity's SDcardStatus flag. The header then shows the activity's streamName whatever
 * the parse found.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

internal class ProCameraStatusListener(private val task: LocalPlayerActivity.getProCameraStatus) : StringRequestListener {

    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: GetStreamName $response")
        val jsonData = response.replace("{", "").replace("}", "")
        // dropLastWhile removes trailing empty fields before they are counted. Replies with fewer
        // than eight fields leave the SD views and the flag unchanged.
        val args = jsonData.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The eighth field carries the "sdstatus" key/value pair
        if (args.size > 7) {
            Log.d("System out", "onResponse: for loop: ${args[7]}")
            val newInner = args[7].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The key still carries its quotes, so the match is against "sdstatus" with quotes,
            // ignoring case. For example, "sdstatus":"0" splits into that key and "0", which
            // becomes 0 once its quotes are removed.
            if (newInner[0].equals("\"sdstatus\"", ignoreCase = true)) {
                val secure_string = newInner[1].replace("\"".toRegex(), "")
                Log.d("System out", "sdStatus................: $secure_string")
                // Only exactly 0 means not mounted; any other value counts as mounted.
                if (secure_string.equals("0", ignoreCase = true)) {
                    task.activity.findViewById<ImageView>(R.id.iv_sdcard_status).setImageResource(R.drawable.ic_sd_not_mounted)
                    task.activity.findViewById<TextView>(R.id.sdcardstatus).setTextColor(task.activity.resources.getColor(R.color.color_red))
                    task.activity.findViewById<TextView>(R.id.sdcardstatus).text = "SD card not mounted."
                    task.activity.SDcardStatus = false
                } else {
                    task.activity.findViewById<ImageView>(R.id.iv_sdcard_status).setImageResource(R.drawable.ic_sd_mounted)
                    task.activity.findViewById<TextView>(R.id.sdcardstatus).setTextColor(task.activity.resources.getColor(R.color.color_blue))
                    task.activity.findViewById<TextView>(R.id.sdcardstatus).text = "SD card mounted."
                    task.activity.SDcardStatus = true
                }
            }
        }
        task.activity.findViewById<TextView>(R.id.tv_header_local_player).text = task.activity.streamName
        task.activity.findViewById<TextView>(R.id.tv_header_local_player).visibility = View.VISIBLE
    }

    /**
     * Errors are only logged, so the SD views and the header stay as they were.
     */
    override fun onError(anError: ANError) {
        Log.d("System out", "onError getProCameraStatus: $anError")
    }
}
