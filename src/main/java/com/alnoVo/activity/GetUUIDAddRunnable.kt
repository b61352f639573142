/*
 * Posted to the UI thread by GetUUIDListener, it adds the parsed camera to the shared
 * CameraListingActivity list only when checkExist reports its host as absent.
 */
package com.alnoVo.activity

import android.util.Log
import com.alnoVo.beanClasses.Camerabean

class GetUUIDAddRunnable(private val listener: GetUUIDListener, private val al: Camerabean) : Runnable {
    override fun run() {
        Log.d("SyStem out", " CheckExist: Sucess of stream name " + listener.activity.checkExist(listener.hostName))
        if (!listener.activity.checkExist(listener.hostName)) {
            CameraListingActivity.list.add(al)
        }
    }
}
