package com.alnoVo.activity

import android.os.Handler

/**
 * Handler() binds to the calling thread's looper, so this must run on the UI thread.
 */
class SearchCameraDelayRunnable(internal var searchCameraRunnable: SearchCameraRunnable) : Runnable {
    override fun run() {
        // Give the search ten seconds before checking the results
        Handler().postDelayed(SearchCameraListCheckRunnable(this), 10000)
    }
}
