package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean

/**
 * On the UI thread, adds camera number index of the native discovery, unless its address is
 * listed already.
 */
class CameraAddRunnable(private val task: CameraListingActivity.AsyncGetListForCameraIp, private val index: Int, private val al: Camerabean) : Runnable {
    override fun run() {
        Log.d("System out", "Discovered camera $index: " + al.ip)
        // Keeps one entry per address, so repeated discoveries of a camera add nothing.
        if (CameraListingActivity.list.none { it.ip == al.ip }) {
            CameraListingActivity.list.add(al)
        }
    }
}
