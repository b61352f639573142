package com.belremex.activity

// Out of the build: Wi-Fi fields that differ from the ones ActivitySettings.kt builds. There ssid starts
// as "", and wifiReciever stays null until setupWifiSettings creates and registers it; the one below,
// created with the activity, would be registered by ActivitySettingsInstructionDialogClick beside the one
// setupWifiSettings registers, and never unregistered. Also the continue-button lambda of
// instructionDialog that ActivitySettingsInstructionDialogClick replaces there (it also checks that
// Wi-Fi and location are on).

import android.view.View
import com.belremex.BaseActivity
import com.belremex.listner.ResponseListner

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    private var ssid: String? = null
    private var wifiReciever: WifiScanReceiver = WifiScanReceiver()

    private fun instructionDialog() {
        insview.instContinuebtn.setOnClickListener {
            insdia.dismiss()
            // Wi-Fi setup only starts once the user confirms the instructions.
            setupWifiSettings()
        }
    }
}
