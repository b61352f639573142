/*
 * Cancel button listener for the Wi-Fi prompt; it does nothing beyond the dialog's own dismissal.
 */
package com.belremex.activity

import android.content.DialogInterface

internal object ActivitySettingsInstructionDialogWifiCancel : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
    }
}
