package com.belremex.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.widget.ProgressBar

/**
 * Shared widgets: the one progress dialog that requests show and hide, the screen it was made
 * for, and the Wi-Fi dialog that the camera setup screens reopen.
 */
class CustomWidgets {
    companion object {
        /**
         * One dialog for the whole app. Each CustomProgressBar call replaces it.
         */
        private var progressDialog: Dialog? = null
        private var myActivityContext: Context? = null

        /** The Wi-Fi name and password dialog the current setup screen shows. */
        var changePasswordDailog: Dialog? = null

        /** Makes the shared progress dialog for context (hidden until CustomProgressBarVisibility(true)). */
        fun CustomProgressBar(context: Context) {
            onMain {
                // The old dialog is dismissed first, so it does not stay on screen with nothing
                // left to hide it.
                progressDialog?.let { if (it.isShowing) it.dismiss() }
                myActivityContext = context
                progressDialog = Dialog(context).apply {
                    requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
                    setContentView(ProgressBar(context))
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Not cancelable: Back cannot close it, only
                    // CustomProgressBarVisibility(false).
                    setCancelable(false)
                }
            }
        }

        /** Shows or hides the shared progress dialog; does nothing before CustomProgressBar. */
        fun CustomProgressBarVisibility(visible: Boolean) {
            onMain {
                try {
                    val dialog = progressDialog ?: return@onMain
                    if (visible && !dialog.isShowing) dialog.show()
                    else if (!visible && dialog.isShowing) dialog.dismiss()
                } catch (e: Exception) {
                    // The screen it belongs to is gone.
                    e.printStackTrace()
                }
            }
        }

        /**
         * Throws NullPointerException if CustomProgressBar has never been called.
         */
        fun getMyActivityContext(): Context = myActivityContext!!

        /** Shows the Wi-Fi dialog again, so the user can pick another network or key. */
        fun openWifiListDialog() {
            onMain { changePasswordDailog?.show() }
        }

        private fun onMain(block: () -> Unit) {
            // On the main thread the block runs at once. From another thread it is posted and runs
            // later, in posting order.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
        }
    }
}
