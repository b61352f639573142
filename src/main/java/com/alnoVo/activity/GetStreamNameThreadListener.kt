/*
 * Reads the stream name from a reply of quoted assignments separated by semicolons and stores it
 * in the activity. The name goes into the header when cameraUid is "IP CAMERA", and a non-empty
 * name starts CallApiForStatusCameraHenry. If the request fails, it falls back to the
 * GetAKCameraStreamName task, whose listener repeats these steps from a JSON reply.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

internal class GetStreamNameThreadListener(private val thread: LocalPlayerActivity.GetStreamNameThread): StringRequestListener {
    override fun onResponse(response: String){
        Log.d("System out", "onResponse: GetStreamName $response")
        if (response != "fail") {
            try {
                val tempArr = response.replace("\"", "").split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var dataArr: Array<String>
                for (s in tempArr) {
                    dataArr = s.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Only a key equal to "\r\nvar cont_1", ignoring case, matches: \r\nvar
                    // cont_1="Cam A"; yields Cam A once the quotes are removed. A later match
                    // overwrites an earlier one.
                    if (dataArr[0].equals("\r\nvar cont_1", ignoreCase = true)) thread.activity.streamName = dataArr[1]
                }
                if (thread.activity.cameraUid.equals("IP CAMERA", ignoreCase = true)) {
                    thread.activity.findViewById<TextView>(R.id.tv_header_local_player).text = thread.activity.streamName
                    thread.activity.findViewById<TextView>(R.id.tv_header_local_player).visibility = View.VISIBLE
                }
                if (thread.activity.streamName != "") {
                    Log.d("System out", "CallApiForStatusCameraHenry : 3......")
                    thread.activity.CallApiForStatusCameraHenry(thread.activity.streamName)

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError GetStreamNameThread: $anError")
        thread.activity.GetAKCameraStreamName()
                .execute("123")
    }

}
