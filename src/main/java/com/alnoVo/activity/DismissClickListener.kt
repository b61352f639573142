/*
 * Click handler that dismisses the bottom sheet dialog it was built with, whichever view was
 * tapped.
 */
package com.alnoVo.activity

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class DismissClickListener(val dialog: BottomSheetDialog):View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
