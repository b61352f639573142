/*
 * Hides the custom progress bar each time it runs.
 */
package com.alnoVo.activity

import com.belremex.utils.CustomWidgets

internal object CptureImagemanuallyRunnable : Runnable{
    override fun run() {
        CustomWidgets.CustomProgressBarVisibility(false)
    }
}
