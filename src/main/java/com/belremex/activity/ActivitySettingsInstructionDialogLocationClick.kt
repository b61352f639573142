/*
 * Positive button of the location prompt: opens the system location source settings through the
 * activity of the click listener it was built with. If startActivity throws, the exception is
 * printed and the prompt simply closes.
 */
package com.belremex.activity

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class ActivitySettingsInstructionDialogLocationClick constructor (private val click: ActivitySettingsInstructionDialogClick) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        try {
            val gpsOptionsIntent = Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS
            )
            click.activity.startActivity(gpsOptionsIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
