/*
 * Reads the SD card state from a semicolon-separated reply. If the request fails, it falls back to
 * the activity's getCameraStatus task, run on the shared thread pool. Malformed replies are caught
 * and leave the views and the flag untouched.
 */
package com.alnoVo.activity

import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

/**
 * Handles the camera's SD card status reply and updates the card icon, label colour, label text
 * and the activity's SDcardStatus flag.
 */
internal class SdCardStatusListener(private val task: LocalPlayerActivity.getCardStatusofIPCamera) : StringRequestListener {

    override fun onResponse(response: String) {
        Log.d("System out", "SD Card Status onResponse: $response")
        try {
            // Third ';'-separated entry is "key=value"; the value holds the card state
            val extract1 = response.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // extract1[2] and extract2[1] throw ArrayIndexOutOfBoundsException when the reply has
            // fewer than three entries or the third has no '='. The catch below then leaves the
            // screen unchanged.
            val extract2 = extract1[2].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // trim strips only outer whitespace and control characters, so a space inside the
            // quotes survives; for example, the entry x="0 " yields "0 " with its quotes and
            // space.
            val status = extract2[1].trim { it <= ' ' }
            // The match is literal: quote, zero, space, quote. "0" without the space, or any other
            // value, is treated as mounted.
            if (status.equals("\"0 \"", ignoreCase = true)) {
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
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        }

    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError getCardStatusofIPCamera: $anError")
        task.activity.getCameraStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }
}
