/*
 * Fetches the P2P id of one camera host and, if one is found, adds the camera to
 * CameraListingActivity.list. run sends a GET to the host's p2p.cgi with no credentials, and the
 * response is parsed later in the listener. The duplicate check and the list add are posted
 * together to the UI thread. A "fail" body, an error callback or a body with no p2p_id adds
 * nothing.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

class PatanUuidTask(private val activity: CameraListingActivity, private val hostName: String) : Runnable {
    override fun run() {
        // This outer catch only covers building and sending the request; the response is handled
        // later in the listener.
        try {
            // Captured and written by the callbacks; it holds the last p2p_id seen in the
            // response.
            var uuid = ""
            AndroidNetworking.get("http://$hostName/cgi-bin/p2p.cgi?cmd=p2p.cgi&-action=get")
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        Log.d("System out", "onResponse: GetStreamName PATANG Camera $response")
                        // The exact body "fail" means the camera could not report an id.
                        if (response == "fail") {

                            //unable to get
                        } else {
                            // Any parse failure, such as a matching name with no value after "=",
                            // is caught and printed, so a malformed body adds nothing.
                            try {
                                // Quotes are stripped first, so a statement like var p2p_id ="ABC"
                                // yields the value ABC after the split at "=".
                                for (inputString in response.replace("\"", "").split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                                    val word = inputString.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    // The expected name keeps the CRLF prefix and a trailing space
                                    // before "="; if several statements match, the last one wins.
                                    if (word[0].equals("\r\nvar p2p_id ", ignoreCase = true)) {
                                        uuid = word[1]

                                    }
                                }

                                if (uuid.isNotEmpty()) {
                                    val camerabean = Camerabean()
                                    camerabean.uuid = uuid
                                    camerabean.ip = hostName
                                    camerabean.cameraType = "Normal"
                                    // checkExist and the add run in one UI-thread block, so no
                                    // other UI-thread add can fall between them.
                                    activity.runOnUiThread {
                                        Log.d(
                                            "SyStem out",
                                            " CheckExist: Sucess of stream name ${activity.checkExist(hostName)}"
                                        )
                                        if (!activity.checkExist(hostName)) {
                                            CameraListingActivity.list.add(
                                                camerabean
                                            )
                                            // Clears the captured id only after a successful add.
                                            uuid = ""
                                        }
                                    }

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                    override fun onError(anError: ANError) {
                        Log.d("System out", "onError GetStreamNameThread: $anError")
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
