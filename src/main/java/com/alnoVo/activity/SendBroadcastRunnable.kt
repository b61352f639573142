/*
 * Finishes a camera search on the activity by clearing isRunning and then showing either the
 * no-camera text or the list view, depending on whether the shared list is empty when this runs.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.belremex.R
import com.belremex.utils.CustomWidgets
import com.alnoVo.adapter.CustomAdapter

class SendBroadcastRunnable(private val activity: CameraListingActivity) : Runnable {
    override fun run() {
        CustomWidgets.CustomProgressBarVisibility(false)
        activity.isRunning = false
        if (CameraListingActivity.list.size == 0) {
            activity.findViewById<ListView>(R.id.listView).visibility = View.INVISIBLE
            val tv = activity.findViewById<TextView>(R.id.txtNoCam)
            tv.visibility = View.VISIBLE
        } else {
            activity.runOnUiThread {
                Log.d("System out", "7.................")
                activity.findViewById<ListView>(R.id.listView).visibility = View.VISIBLE
                val tv = activity.findViewById<TextView>(R.id.txtNoCam)
                tv.visibility = View.INVISIBLE
                // Entries with an empty uuid are removed from the shared list itself, before the
                // adapter is built from it.
                CameraListingActivity.list.removeIf { cam -> cam.uuid == "" }
                activity.findViewById<ListView>(R.id.listView).adapter = CustomAdapter(activity, CameraListingActivity.list)
            }
        }
        // Cancels any proRunnable posts still pending on proHandler, in both the empty and the
        // non-empty case.
        activity.proHandler.removeCallbacks(activity.proRunnable)
    }
}
