/*
 * Runs a native camera search and turns its text result into uuid/ip entries. The companion init
 * must load the library before the external searchCamera call can link.
 */
package org.belremex.discovery

import android.util.Log

class Discovery {

    companion object {
        init {
            System.loadLibrary("discovery")
        }

        private const val TAG = "Belremex_Discovery"
    }

    fun searchBelremex(timeoutSec: Int): MutableList<BelremexList?>? {
        val cameraList = mutableListOf<BelremexList?>()
        val resultString = searchCamera(timeoutSec) ?: return null
        // The native result is "uuid:ip" entries separated by '@'
        val deviceStrings = resultString.split("@").toTypedArray()
        for (i in deviceStrings.indices) {
            // An entry with no colon, or with more than one (an IPv6 address, for example), is
            // logged and skipped.
            val uuid_ip = deviceStrings[i].split(":").toTypedArray()
            if (2 == uuid_ip.size) {
                val data = BelremexList()
                data.uuid = uuid_ip[0]
                data.ip = uuid_ip[1]
                cameraList.add(data)
            } else {
                Log.e(TAG, "Invalid Device String : " + deviceStrings[i])
            }
        }

        // A null native result and a result with no parsable entries both return null, never an
        // empty list.
        if (cameraList.size == 0) {
            return null
        }

        return cameraList
    }

    inner class BelremexList {
        var uuid: String? = null
        var ip: String? = null
    }

    private external fun searchCamera(timeoutSec: Int): String?
}
