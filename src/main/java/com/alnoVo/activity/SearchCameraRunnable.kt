/*
 * Starts the search chain by running SearchCameraDelayRunnable on the activity's UI thread.
 */
package com.alnoVo.activity

class SearchCameraRunnable(internal var activity: CameraListingActivity) : Runnable {
    override fun run() {
        activity.runOnUiThread(SearchCameraDelayRunnable(this))
    }
}
