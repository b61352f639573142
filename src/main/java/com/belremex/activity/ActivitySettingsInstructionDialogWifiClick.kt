/*
 * Positive button of the Wi-Fi prompt: opens the system Wi-Fi settings screen through the activity
 * of the click listener it was built with, printing any exception from startActivity.
 */
package com.belremex.activity

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class ActivitySettingsInstructionDialogWifiClick constructor (private val click: ActivitySettingsInstructionDialogClick) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        try {
            click.activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
