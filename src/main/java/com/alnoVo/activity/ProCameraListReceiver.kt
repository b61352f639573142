/*
 * Handles a broadcast carrying a text message, pulls out an IPv4 address beginning with "192", and
 * records it once as a camera with the placeholder uuid "Camera". It then ends the search. The
 * progress bar is hidden and either the camera ListView or the "no camera" text is shown. Entries
 * with empty uuids are removed before a new CustomAdapter is attached, and the activity's
 * isRunning flag is cleared and its socket closed.
 */
package com.alnoVo.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belremex.R
import com.belremex.utils.CustomWidgets
import com.alnoVo.adapter.CustomAdapter
import com.alnoVo.beanClasses.Camerabean
import java.util.regex.Pattern

class ProCameraListReceiver(private val activity: CameraListingActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val value = intent.getStringExtra("some_msg")
        // Throws if the "some_msg" extra is missing, since the value is asserted non-null before
        // logging.
        Log.i("InchooTutorial", value!!)
        if (value.isNotEmpty()) {
            val matcher = Pattern.compile("(192.)(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){2}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)")
                .matcher(value)
            if (matcher.find()) {
                Log.d("System out", matcher.group())
                val camerabean = Camerabean()
                camerabean.ip = matcher.group()
                camerabean.uuid = "Camera"
                // ipList records addresses already added, so repeated broadcasts from one camera
                // add only one bean.
                if (!activity.ipList.contains(matcher.group())) {
                    activity.runOnUiThread {
                        CameraListingActivity.list.add(camerabean)
                    }
                    activity.ipList.add(matcher.group())
                }
            }


            Log.i("InchooTutorial", "list.size():" + CameraListingActivity.list.size)
            CustomWidgets.CustomProgressBarVisibility(false)
            // An empty list shows the "no camera" text instead of the list.
            if (CameraListingActivity.list.size == 0) {
                val lvObjectList = activity.findViewById(R.id.listView) as ListView
                lvObjectList.visibility = View.INVISIBLE
                val txtNoCam = activity.findViewById(R.id.txtNoCam) as TextView
                txtNoCam.visibility = View.VISIBLE
            } else {
                activity.runOnUiThread {
                    Log.d("System out", "6.................")


                    val lvObjectList = activity.findViewById(R.id.listView) as ListView
                    lvObjectList.visibility = View.VISIBLE
                    val txtNoCam = activity.findViewById(R.id.txtNoCam) as TextView
                    txtNoCam.visibility = View.INVISIBLE
                    // Beans added elsewhere without an id are dropped before display.
                    CameraListingActivity.list.removeIf { bean -> bean.uuid  =="" }
                    activity.findViewById<ListView>(R.id.listView).adapter =
                        CustomAdapter(activity, CameraListingActivity.list)


                }

            }

            // Runs for every non-empty message, even when no address matched, so any such
            // broadcast finishes the search.
            activity.isRunning = false
            if (!activity.socket.isClosed) {
                activity.socket.close()
            }
        }
    }
}
