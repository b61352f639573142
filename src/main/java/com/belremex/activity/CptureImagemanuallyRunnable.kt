/*
 * Hides the shared custom progress bar when run, through CustomWidgets.
 */
package com.belremex.activity

import com.belremex.utils.CustomWidgets

internal object CptureImagemanuallyRunnable : Runnable {
    override fun run() {
        CustomWidgets.CustomProgressBarVisibility(false)
    }
}
