package com.belremex.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import encoder.vmukti.provisioning.AppSettings

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    lateinit var getSettings: AppSettings

    private var fps: Int = 0
    private var bps: Int = 0

    private var temp: Int = 0

    private var setMqttOnNotPopUp = false

    private var isResumedd = false

    // Debug variable
    private val TAG = ""

    // get instance of core api
    var vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)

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


    inner class AsyncDeleteCamData : AsyncTask<String, String, String>() {


        var helper: DataBaseHelper

        init {
            helper = DataBaseHelper(this@ActivitySettings)
        }

        override fun doInBackground(vararg params: String): String? {
            try {
                helper.getDb(helper)
                // Any failure while deleting is swallowed, so the user is still sent to
                // MainActivity.
                helper.deleteCameraData(vObjectSetting.beanCamera.deviceid)
            } catch (e: Exception) {
            }

            // An empty string is returned instead of null because onPostExecute takes a non-null
            // String.
            return ""
        }

        /**
         * This runs on the main thread after the delete attempt, whatever its outcome.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            val intent = Intent(this@ActivitySettings, MainActivity::class.java)
            startActivity(intent)
        }
    }


    private fun setAudioSetting() {
        runOnUiThread(Runnable {
            Log.e(TAG, "Audio " + getSettings.streamCfg.enableAudio)
            // Only 0 and 1 are mapped; any other value leaves the label as it was.
            if (getSettings.streamCfg.enableAudio == 0) {
                (findViewById<View>(R.id.tv_audio) as TextView).text = getString(R.string.off)
            } else if (getSettings.streamCfg.enableAudio == 1) {
                (findViewById<View>(R.id.tv_audio) as TextView).text = getString(R.string.on)
            }
        })
    }

    private fun setSwVersionToPreference() {
        if (vObjectSetting == null) vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        runOnUiThread {
            BelremexApp.getPrefObj().setSWVerProvisioning(
                getSettings.devInfo.swVer,
                vObjectSetting.beanCamera.deviceid
            )
        }
    }

    private fun setMotionDetection() {
        runOnUiThread {
            // Email notification is shown with the same state as motion detection. Values other
            // than 0 or 1 leave both labels unchanged.
            if (getSettings.mdCfg.MdbEnable == 0) {
                (findViewById<View>(R.id.tv_motion_detected) as TextView).text = getString(R.string.off)
                (findViewById<View>(R.id.tv_email_notification) as TextView).text = getString(R.string.off)

            } else if (getSettings.mdCfg.MdbEnable == 1) {
                (findViewById<View>(R.id.tv_motion_detected) as TextView).text = getString(R.string.on)
                (findViewById<View>(R.id.tv_email_notification) as TextView).text = getString(R.string.on)

            }
        }

    }

    internal var pos: Int = 0

    private fun setTimeZone() {
        runOnUiThread {
            var position: String
            var b: Boolean
            var counter = 0
            (findViewById<View>(R.id.tv_time_zone) as TextView).text = getSettings.timeCfg.timeZone
            (findViewById<View>(R.id.tv_time_zone_edit) as TextView).text = getSettings.timeCfg.timeZone


            // pos is a field and is only updated on a case-insensitive match. If the camera's zone
            // is not in timeZoneValue, the label from the previous call, or entry 0, is shown
            // instead.
            for (i in resources.getStringArray(R.array.timeZoneValue)) {
                position = i
                b = position.equals(getSettings.timeCfg.timeZone, ignoreCase = true)
                if (b) {
                    pos = counter
                    break
                } else {
                    counter++
                }
            }

            Log.e("Selected TimeZone ", getSettings.timeCfg.timeZone + " Pos " + pos)


            (findViewById<View>(R.id.tv_time_zone) as TextView).text = resources.getStringArray(R.array.arrTimeZone)[pos]
        }
    }

    /**
     * Displays the video quality that matches the camera's bitrate and frame rate.
     */
    private fun setQualityOfVideo() {
        runOnUiThread {
            // These are fixed bitrate/frame-rate pairs mapped to arrayMobQuality entries 0 to 4.
            // Any other pair falls through to entry 1, the same label as 512/20.
            if (getSettings.videoCfg.ch012.bps == 768 && getSettings.videoCfg.ch012.fps == 25) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[0]
            } else if (getSettings.videoCfg.ch012.bps == 512 && getSettings.videoCfg.ch012.fps == 20) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[1]
            } else if (getSettings.videoCfg.ch012.bps == 250 && getSettings.videoCfg.ch012.fps == 15) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[2]
            } else if (getSettings.videoCfg.ch012.bps == 120 && getSettings.videoCfg.ch012.fps == 10) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[3]
            } else if (getSettings.videoCfg.ch012.bps == 80 && getSettings.videoCfg.ch012.fps == 5) {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[4]
            } else {
                (findViewById<View>(R.id.tv_quality_edit) as TextView).text = resources.getStringArray(R.array.arrayMobQuality)[1]
            }
        }

    }

    private fun setPublishSetting() {
        runOnUiThread {
            // Only 0 and 1 are mapped; any other value leaves the label as it was.
            if (getSettings.streamCfg.enabled == 0) {
                (findViewById<View>(R.id.tv_publish) as TextView).text = getString(R.string.off)
            } else if (getSettings.streamCfg.enabled == 1) {
                (findViewById<View>(R.id.tv_publish) as TextView).text = getString(R.string.on)
            }
        }
    }

    private fun setCameraSetting() {
        runOnUiThread { camConfigSet() }
    }


    private fun camConfigSet() {

        if (getSettings.osdCfg.cont_1.contains("Belremex") || getSettings.osdCfg.cont_1.contains("belremex")) {
            // The contains check guarantees cont_1 holds at least seven characters, so
            // substring(0, 7) cannot go out of range here.
            var name = getSettings.osdCfg.cont_1.substring(0, 7)
            // only strip the brand name when the camera name starts with it
            if (name.equals("Belremex", ignoreCase = true)) {
                // This removes every occurrence of the leading seven characters with their exact
                // case, not only the prefix. For example, "Belremex Door" becomes "Door" after
                // trimming.
                var result = getSettings.osdCfg.cont_1.replace(name, "")
                (findViewById<View>(R.id.tv_cam_name) as TextView).text = result.trim { it <= ' ' }
                (findViewById<View>(R.id.ed_cam_name) as EditText).setText(result.trim { it <= ' ' })
            }
        } else {
            (findViewById<View>(R.id.tv_cam_name) as TextView).text = getSettings.osdCfg.cont_1
            (findViewById<View>(R.id.ed_cam_name) as EditText).setText(getSettings.osdCfg.cont_1)
        }

    }

    private fun RedirectFlag(id: Int) {
        if (vObjectSetting == null) vObjectSetting = VmuktiObject.getInstance(this@ActivitySettings)
        // Ids 1 and 2 both show the same server-connection alert; other ids do nothing.
        if (id == 1) {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        } else if (id == 2) {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        }
    }

    private fun getMqttSettingFromServer() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            // temp is reset before each request.
            temp = 0
            AsyncGetMqttSetting().execute()
            // The result arrives later through ReciverSetting, which hides this progress bar.
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
        } else {
            // Without a connection no request is sent and no progress bar is shown.
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this@ActivitySettings)
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered in onStart but unregistered only in onDestroy, so results can
        // still arrive while the activity is paused.
        registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))
        setMqttOnNotPopUp = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Add cam ", "onDestroy()")
        try {
            // The shared core object's appSetting is cleared when this screen is destroyed.
            vObjectSetting.appSetting = null
            // unregisterReceiver throws if the receiver is not registered, which is why this sits
            // inside the try block.
            unregisterReceiver(ReciverSetting)
            isResumedd = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // isResumedd is true only between onResume and onPause or onDestroy.
        isResumedd = false
    }

    override fun onResume() {
        super.onResume()
        isResumedd = true
    }
}
