/*
 * Posted by VSeriesUUIDListener when the request fails. It adds the fallback bean only when
 * checkExist reports its host as absent.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean

class VSeriesErrorRunnable(private val listener: VSeriesUUIDListener, private val al: Camerabean) : Runnable {
    override fun run() {
        Log.d("SyStem out", " CheckExist: fail of Vstream name " + listener.activity.checkExist(listener.hostName))
        if (!listener.activity.checkExist(listener.hostName)) {
            CameraListingActivity.list.add(al)
        }
    }
}
