/*
 * Click listener that dismisses the dialog given at construction and swallows any exception
 * dismiss throws.
 */
package com.belremex.fragments

import android.app.Dialog
import android.view.View

internal class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        try {
            dialog.dismiss()
        } catch (e: Exception) {

        }

    }
}
