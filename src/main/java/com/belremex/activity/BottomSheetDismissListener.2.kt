package com.belremex.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Closes the given bottom sheet on any click, whichever view was clicked.
 */
internal class BottomSheetDismissListener(private val dialog: BottomSheetDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
