/*
 * Stateless singleton Runnable; each run passes false to
 * CustomWidgets.CustomProgressBarVisibility.
 */
package com.belremex.activity

import com.belremex.utils.CustomWidgets

internal object CaptureImageManuallyRunnable : Runnable {
    override fun run() {
        CustomWidgets.CustomProgressBarVisibility(false)
    }
}
