/*
 * Parses a camera's reply for the xqp2p_uid entry and posts a bean with the host IP to the UI
 * thread, where it is added to the list. An entry with a value yields type VType with that UID. An
 * entry whose value is empty yields both UID and type Camera. On request failure the UID comes
 * from activity.updateUUID, falling back to the IP when that is empty.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import kotlin.jvm.internal.Ref

class VSeriesUUIDListener(internal val activity : CameraListingActivity,val uuidRef : Ref.ObjectRef<String>, val hostName: String):
     StringRequestListener {
    override fun onResponse(response: String) {

        Log.d("System out", "onResponse: GetStreamName $response")
        var str = response.replace("\"", "")


        val lines = str.split(";").dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in lines.indices) {
            val data = lines[i].split("=").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (data[0].equals("\r\nvar xqp2p_uid", ignoreCase = true)) {
                val camerabean = Camerabean()
                try {

                    uuidRef.element = data[1]
                    camerabean.cameraType = "VType"
                }catch (e : ArrayIndexOutOfBoundsException){
                    // An empty value is removed by dropLastWhile, so data[1] throws; the bean is
                    // still added, with Camera as both UID and type.
                    uuidRef.element = "Camera"
                    camerabean.cameraType = "Camera"
                }
                camerabean.uuid = uuidRef.element
                camerabean.ip = hostName

                activity.runOnUiThread(VSeriesAddRunnable(this,camerabean))

            }



        }


    }


    override fun onError(anError: ANError) {
        Log.d("System out", "onError: $anError")
        val camerabean = Camerabean()
        camerabean.ip = hostName
        camerabean.uuid = activity.updateUUID(camerabean)
        // For example, when updateUUID returns empty for a host, the uuid becomes the hostName
        // itself, so it is never left empty.
        if (camerabean.uuid.isEmpty()) {
            camerabean.uuid = camerabean.ip
        }

        activity.runOnUiThread(VSeriesErrorRunnable(this,camerabean))

    }

}
