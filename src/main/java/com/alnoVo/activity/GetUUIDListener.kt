/*
 * Parses a camera's script-style reply for the hip2p_uid entry. Each match builds a Normal camera
 * bean with that UID and the host IP, which is posted to the UI thread to be added to the list. A
 * matching entry with an empty value clears the UID and hands the host to getVSeriesUUID instead.
 * A failed request posts GetUUIDErrorRunnable.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import kotlin.jvm.internal.Ref

class GetUUIDListener(val activity: CameraListingActivity, private val uuidRef: Ref.ObjectRef<String>, val hostName: String) : StringRequestListener {
    override fun onResponse(response: String) {
        Log.d("System out", "onResponse: GetStreamName $response")
        var str = response.replace("\"", "")
        val lines = str.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in lines.indices) {
            val data = lines[i].split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
            // After quotes are removed and the text is split on semicolons, the key keeps its
            // leading CRLF; for example, \r\nvar hip2p_uid=ABC gives data of [\r\nvar hip2p_uid,
            // ABC].
            if (data[0].equals("\r\nvar hip2p_uid", ignoreCase = true)) {
                try {
                    uuidRef.element = data[1]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Reached when the empty value was dropped by dropLastWhile, leaving data with
                    // only the key.
                    uuidRef.element = ""
                    activity.getVSeriesUUID(hostName)
                    return
                }
                val camerabean = Camerabean()
                camerabean.uuid = uuidRef.element
                camerabean.ip = hostName
                camerabean.cameraType = "Normal"
                activity.runOnUiThread(GetUUIDAddRunnable(this,camerabean))
            }
        }
    }

    override fun onError(anError: ANError) {
        Log.d("System out", "onError normal camera: $anError : ip: $hostName")
        val camera = Camerabean()
        activity.runOnUiThread(GetUUIDErrorRunnable(this))

    }

}
