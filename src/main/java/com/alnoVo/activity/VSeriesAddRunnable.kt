/*
 * Posted by VSeriesUUIDListener after a successful reply. It adds the bean to the shared list only
 * when checkExist reports its host as absent.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean

class VSeriesAddRunnable(private val listener: VSeriesUUIDListener, val al: Camerabean) : Runnable {

    override fun run() {
        Log.d("SyStem out", " CheckExist: Sucess of Vstream name " + listener.activity.checkExist(listener.hostName))
        if (!listener.activity.checkExist(listener.hostName)) {
            CameraListingActivity.list.add(al)
        }
    }

}
