/*
 * Sets the SD card indicator from a parsed HTML element. When the element's text contains
 * "[DIRECTORY]", the card counts as mounted, the icon and a blue label say so, and SDcardStatus
 * becomes true. Otherwise the label turns red, the not-mounted icon shows, and SDcardStatus
 * becomes false. It changes views, so it must run on the UI thread.
 */
package com.alnoVo.activity

import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.belremex.R
import org.jsoup.nodes.Element

internal class GetCameraStatusRunnable(private val status: LocalPlayerActivity.getCameraStatus, private val element: Element) : Runnable {

    override fun run() {
        status.activity.SDcardStatus = if (element.toString().contains("[DIRECTORY]")) {
            Log.d("System out", "doInBackground: Mounted.....!")
            status.activity.findViewById<ImageView>(R.id.iv_sdcard_status).setImageResource(R.drawable.ic_sd_mounted)
            status.activity.findViewById<TextView>(R.id.sdcardstatus).setTextColor(status.activity.resources.getColor(R.color.color_blue))
            status.activity.findViewById<TextView>(R.id.sdcardstatus).text = "SD card mounted."
            true
        } else {
            Log.d("System out", "doInBackground: Not Mounted.....!")
            status.activity.findViewById<TextView>(R.id.sdcardstatus).setTextColor(status.activity.resources.getColor(R.color.color_red))
            status.activity.findViewById<TextView>(R.id.sdcardstatus).text = "SD card not mounted."
            status.activity.findViewById<ImageView>(R.id.iv_sdcard_status).setImageResource(R.drawable.ic_sd_not_mounted)
            false
        }
    }
}
