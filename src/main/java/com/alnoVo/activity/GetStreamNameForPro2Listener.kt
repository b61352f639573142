/*
 * Pulls the stream name from a Pro2 camera reply by splitting text rather than parsing JSON. It
 * always writes the name into the header, and it starts CallApiForStatusCameraHenry when the name
 * is non-empty. Request errors are only logged.
 */
package com.alnoVo.activity

import android.util.Log
import android.view.View
import android.widget.TextView
import com.belremex.R
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

internal class GetStreamNameForPro2Listener(private val pro: LocalPlayerActivity.GetStreamNameForPro2): StringRequestListener {
    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: GetStreamName $response")
        var response = response

        // With braces removed and the text split on commas, each element is a "key":"value" pair,
        // and the name is expected in the 13th pair, index 12.
        response = response.replace("{", "")
        response = response.replace("}", "")
        val tempArr = response.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (tempArr.size > 12) {
            Log.d("System out", "onResponse: for loop: " + tempArr[12])
            val dataArr = tempArr[12].split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // A pair "text_1":"Cam A" gives Cam A once the quotes are stripped. Otherwise
            // streamName keeps its earlier value.
            if (dataArr[0].equals("\"text_1\"", ignoreCase = true)) pro.activity.streamName = dataArr[1].replace("\"".toRegex(), "")

        }
        Log.d("System out", "streamName................: " + pro.activity.streamName)
        pro.activity.findViewById<TextView>(R.id.tv_header_local_player).text = pro.activity.streamName
        pro.activity.findViewById<TextView>(R.id.tv_header_local_player).visibility = View.VISIBLE
        if (pro.activity.streamName != "") {
            Log.d("System out", "CallApiForStatusCameraHenry : 1......")
            pro.activity.CallApiForStatusCameraHenry(pro.activity.streamName)
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError of GetStreamNameForPro2 : $anError")
    }

}
