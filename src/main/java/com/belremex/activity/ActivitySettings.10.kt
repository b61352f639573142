package com.belremex.activity

// Out of the build: fields of this piece that differ from the ones ActivitySettings.kt builds, and a
// ReciverSetting that reads Constants.isSuccessful and vObjectSetting.vmuktiMobile (VmuktiObject has no
// vmuktiMobile). ActivitySettings.kt builds the receiver that reads the msgFlag/flag extras BelremexApp
// broadcasts and hands them to handlerFlag.

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    private var isResumedd = false
    private val TAG = ""
    // receiver for the result of the MQTT setting request
    private var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i(TAG, "onReceive called from ReciverSetting")
            val extra = intent.extras
            // This assumes the broadcast always carries extras; an intent without them throws
            // here.
            val isSuccessful = extra!!.getBoolean(Constants.isSuccessful)
            if (isSuccessful) {
                // Settings are only refreshed from the core object on success, so after a failure
                // the screen keeps the last values shown.
                getSettings = vObjectSetting.vmuktiMobile.appSettings

                setCameraSetting()
                setAudioSetting()
                setPublishSetting()
                setMotionDetection()
                setQualityOfVideo()
                setTimeZone()
                setSwVersionToPreference()
            } else {
                Toast.makeText(this@ActivitySettings, R.string.alert_msg_error_set_preference, Toast.LENGTH_LONG).show()
            }
            // The progress bar is hidden on both success and failure, closing the one opened in
            // getMqttSettingFromServer.
            CustomWidgets.CustomProgressBarVisibility(false)
        }
    }
    internal var pos: Int = 0
}
