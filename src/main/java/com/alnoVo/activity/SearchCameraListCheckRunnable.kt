/*
 * Checks the shared camera list after the search delay: if it is empty, getProCameraList is called
 * again, otherwise SearchListRunnable is posted to the activity's UI thread.
 */
package com.alnoVo.activity

import com.belremex.utils.CustomWidgets

class SearchCameraListCheckRunnable(internal var delayRunnable: SearchCameraDelayRunnable) : Runnable {
    override fun run() {
        if (CameraListingActivity.list.size == 0)
            delayRunnable.searchCameraRunnable.activity.getProCameraList()
        else {
            CustomWidgets.CustomProgressBarVisibility(false)
            delayRunnable.searchCameraRunnable.activity.runOnUiThread(SearchListRunnable(this))
        }
    }
}
