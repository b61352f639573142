/*
 * Click listener that dismisses the bottom sheet dialog it was built with, whatever view was
 * clicked.
 */
package com.belremex.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ActivitySettingsSelectWifidialog6(private val dialog: BottomSheetDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
