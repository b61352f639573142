/*
 * Dismisses the bottom sheet dialog given at construction when any view this listener is attached
 * to is clicked.
 */
package com.belremex.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ShowBottomSheetDialogClickListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
