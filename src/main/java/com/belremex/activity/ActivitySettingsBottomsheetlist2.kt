/*
 * Confirm click for a bottom-sheet picker: copies the value held in the shared reference into the
 * target TextView, then closes the sheet.
 */
package com.belremex.activity

import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.jvm.internal.Ref

class ActivitySettingsBottomsheetlist2 constructor (private val selectedvalue: Ref.ObjectRef<String?>,private val tvView: TextView,private val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // An empty value leaves the text unchanged; a null value throws before the sheet is
        // dismissed.
        if (selectedvalue.element!!.isNotEmpty()) {
            tvView.text = selectedvalue.element
        }
        dialog.dismiss()
    }
}
