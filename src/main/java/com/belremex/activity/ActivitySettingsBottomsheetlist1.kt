/*
 * Click listener that dismisses its bottom sheet dialog whichever view was clicked.
 */
package com.belremex.activity

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

class ActivitySettingsBottomsheetlist1 constructor (private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
