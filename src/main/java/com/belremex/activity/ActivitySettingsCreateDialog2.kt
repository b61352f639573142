/*
 * Click listener that dismisses the given dialog whichever view, even a null one, was clicked.
 */
package com.belremex.activity

import android.app.Dialog
import android.view.View

class ActivitySettingsCreateDialog2 constructor (private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
