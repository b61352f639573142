package com.alnoVo.activity

import com.belremex.utils.CustomWidgets

/**
 * Shows the shared progress bar while the hotspot's connected devices are read.
 */
class ConnectedDeviceRunnable : Runnable {
    override fun run() {
        // Changes a view, so this must run on the UI thread.
        CustomWidgets.CustomProgressBarVisibility(true)
    }
}
