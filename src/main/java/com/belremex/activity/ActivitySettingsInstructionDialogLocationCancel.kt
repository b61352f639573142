/*
 * Cancel button listener for the location prompt that does nothing; AlertDialog dismisses itself
 * when a button is clicked.
 */
package com.belremex.activity

import android.content.DialogInterface

internal object ActivitySettingsInstructionDialogLocationCancel : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}
}
