/*
 * Handles the GetAKCameraStreamName reply. Unless the body is "fail", it reads channelName from
 * the JSON into the activity's streamName and shows that name in the header when cameraUid is "IP
 * CAMERA", ignoring case. A non-empty name starts CallApiForStatusCameraHenry. A missing key or
 * malformed JSON is caught and printed, so no status call follows, and request errors are only
 * logged.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import org.json.JSONObject

internal class GetAKCameraStreamNameListener(private val task: LocalPlayerActivity.GetAKCameraStreamName) : StringRequestListener {
    override fun onResponse(response: String){
        Log.d("System out", "onResponse: GetAKCameraStreamName $response")
        if (response != "fail") {
            try {

                task.activity.streamName = (JSONObject(response)).getString("channelName")

                if (task.activity.cameraUid.equals("IP CAMERA", ignoreCase = true)) {
                    task.activity.findViewById<TextView>(R.id.tv_header_local_player).text = task.activity.streamName
                    task.activity.findViewById<TextView>(R.id.tv_header_local_player).visibility = View.VISIBLE
                }

                if (task.activity.streamName != "") {
                    Log.d("System out", "CallApiForStatusCameraHenry : 3......")
                    task.activity.CallApiForStatusCameraHenry(task.activity.streamName)

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError GetStreamNameThread: $anError")
    }

}
