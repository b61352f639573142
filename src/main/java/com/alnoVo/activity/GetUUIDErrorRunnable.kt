/*
 * Fallback posted when the UID request fails. It sends a GET to the host's getosdattr.cgi with
 * -encode and hands the reply to GetStreamNameListener.
 */
package com.alnoVo.activity

import com.androidnetworking.AndroidNetworking
import kotlin.jvm.internal.Ref

class GetUUIDErrorRunnable(val listener: GetUUIDListener) : Runnable {
    override fun run() {
        try {
            val streamName: Ref.ObjectRef<String> = Ref.ObjectRef()
            // Starting empty lets GetStreamNameListener tell whether a cont_1 value was found.
            streamName.element = ""
            val url = "http://" + listener.hostName + "/web/cgi-bin/hi3510/getosdattr.cgi?-encode"
            AndroidNetworking.get(url)
                .build()
                .getAsString(GetStreamNameListener(this,streamName))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
