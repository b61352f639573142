/*
 * Handles the start button of the Wi-Fi setup instructions by checking conditions in order. If
 * Wi-Fi is off, a dialog offers to open the Wi-Fi settings. On Android 6.0 and later the network
 * location provider must also be on, otherwise a dialog offers the location settings. Only when
 * the checks pass is the sheet dismissed, the activity's wifiReciever registered for scan-result
 * broadcasts and setupWifiSettings called. Any exception is printed, and the click then has no
 * further effect.
 */
package com.belremex.activity

import android.app.AlertDialog
import android.content.Context
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.view.View

import com.belremex.R
import com.google.android.material.bottomsheet.BottomSheetDialog

internal class ActivitySettingsInstructionDialogClick constructor (val activity: ActivitySettings,private val dialog: BottomSheetDialog?) : View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            var wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(activity.resources.getString(R.string.wifi_manual_connect))
                builder.setPositiveButton(
                    activity.resources.getString(R.string.action_settings),
                    ActivitySettingsInstructionDialogWifiClick(this)
                )
                builder.setNegativeButton(
                    activity.resources.getString(R.string.str_cancel),
                    ActivitySettingsInstructionDialogWifiCancel
                )
                builder.show()
            } else {
                // On API 23 and above Wi-Fi scan results depend on location being enabled, as the
                // message below states; older versions go straight to setup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    var locationManager =
                        activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    var network_enabled = false
                    // If the provider query throws, network_enabled stays false and the location
                    // prompt is shown.
                    try {
                        network_enabled =
                            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    } catch (e: Exception) {
                    }
                    if (!network_enabled) {
                        val builder = AlertDialog.Builder(activity)
                        builder.setMessage("Enable Location Service For Wifi Setup on android Version 23 and above Devices")
                        builder.setPositiveButton(
                            "Enable",
                            ActivitySettingsInstructionDialogLocationClick(this)
                        )
                        builder.setNegativeButton(
                            "Cancel",
                            ActivitySettingsInstructionDialogLocationCancel
                        )
                        builder.show()
                    } else {
                        // A null dialog throws here and the outer catch prints it, so the receiver
                        // is not registered.
                        dialog!!.dismiss()
                        // Registration comes before setupWifiSettings, so the receiver is already
                        // listening when that call runs.
                        activity.registerReceiver(
                            activity.wifiReciever,
                            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                        )
                        activity.setupWifiSettings()
                    }
                } else {
                    dialog!!.dismiss()
                    activity.registerReceiver(
                        activity.wifiReciever,
                        IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                    )
                    activity.setupWifiSettings()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
