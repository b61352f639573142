/*
 * Handles the settings screen's camera-setup callbacks. A background task shows a delayed success
 * dialog for any result other than "fail", and an ONVIF discovery task returns the activity's
 * current camera list. Two response listeners handle the network replies. The MAC-address listener
 * stores the reply through setMacaddress, dismisses the password dialog and starts
 * getProCameraConfig; the config listener then either broadcasts the wifi-connected intent or
 * reopens the wifi list. They share the activity's isCallApi, getSettings and isServiceBound flags
 * and the static CustomWidgets progress bar and dialogs.
 */
package com.belremex.activity

// Out of the build: nullable @JvmField copies of fields that ActivitySettings.kt builds as lateinit,
// the anonymous objects that ActivitySettingsSmartCamConfigAsyncThreadOnPostExecuteRunnable1 and
// ActivitySettingsAsyncGetListForCameraIpDoInBackground1 replace there, and two response listeners
// written against another activity (isServiceBound, sharedpreferences, CustomWidgets.changePasswordDailog);
// ActivitySettings.kt hands ActivitySettingsGetProCameraMacAddressDoInBackground1 and
// ActivitySettingsGetProCameraConfigDoInBackground1 to those requests instead.

import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.view.View
import android.widget.Toast
import be.jalrovan.onvif.DiscoveryManager
import be.jalrovan.onvif.listeners.DiscoveryListener
import be.jalrovan.onvif.models.Device
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import encoder.vmukti.provisioning.AppSettings

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    /**
     * Both onError handlers branch on whether this is null, in opposite senses: here null leads to
     * the success dialog, while in the config listener null leads to the wifi-failure toast.
     */
    @JvmField
    var getSettings: AppSettings? = null

    @JvmField
    var settings: AppSettings? = null

    internal inner class SmartCamConfigAsyncThread : AsyncTask<String, Void, String>() {
        /**
         * Only a result that is not exactly "fail" schedules the success dialog; a "fail" result
         * returns without touching the progress bar or isCallApi.
         */
        protected override fun onPostExecute(responsest: String) {
            if (responsest != "fail") {
                // Handler() binds to the looper of the calling thread; onPostExecute runs on the
                // main thread, so the runnable does too, 15000 ms later.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        this@ActivitySettings.isCallApi = true
                        // Two string resources joined by a newline and a space form the dialog's
                        // two-line message.
                        val success_msg = "${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success)}\n ${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success_recent)}"
                        Utility.createDialog(success_msg, this@ActivitySettings)
                    }
                }, 15000)
                return
            }
        }
    }

    inner class AsyncGetListForCameraIp : AsyncTask<List<DeviceDetailsONVIF>, Void, List<DeviceDetailsONVIF>?>() {
        /**
         * Discovery starts with a listener whose callbacks are empty, and the vararg input is
         * never read. The result is listCameraIP as it stands when discover returns.
         */
        override fun doInBackground(vararg uri: List<DeviceDetailsONVIF>): List<DeviceDetailsONVIF>? {
                val manager = DiscoveryManager()
                manager.discover(object : DiscoveryListener {
                    override fun onDiscoveryStarted() {
                    }

                    override fun onDevicesFound(devices: List<Device>) {
                    }
                })
            return this@ActivitySettings.listCameraIP
        }
    }

    internal inner class getProCameraMacAddressResponseListener(val getProCameraMacAddress: getProCameraMacAddress) : StringRequestListener {

        /**
         * Clears ipforcm and sets isCallApi to false before choosing the outcome. Any exception in
         * this block is swallowed by the empty catch.
         */
        override fun onError(anError: ANError) {
            try {
                this@ActivitySettings.isCallApi = false
                // apply() writes the cleared value in the background, so the method does not wait
                // for the disk.
                val editor = sharedpreferences.edit()
                editor.putString("ipforcm", "")
                editor.apply()
                CustomWidgets.CustomProgressBar(this@ActivitySettings)
                CustomWidgets.CustomProgressBarVisibility(true)
                // With getSettings null, the progress bar is left showing under the success
                // dialog; otherwise it is hidden before the failure toast.
                if (this@ActivitySettings.getSettings == null) {
                    val success_msg = "${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success)}\n ${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success_recent)}"
                    Utility.createDialog(success_msg, this@ActivitySettings)
                    return
                }
                CustomWidgets.CustomProgressBarVisibility(false)
                Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.not_able_to_connect_wifi), 0).show()
                CustomWidgets.openWifiListDialog()
            } catch (e: Exception) {
            }
        }

        override fun onResponse(response: String) {
            try {
                val listware = response
                // The match ignores case, so "camera NOT connected" also takes this branch,
                // re-enables isCallApi and skips the config request.
                if (listware.equals("Camera not connected", ignoreCase = true)) {
                    this@ActivitySettings.isCallApi = true
                    Toast.makeText(this@ActivitySettings, this@ActivitySettings.resources.getString(R.string.alert_msg_notConnect_server), 0).show()
                    return
                }
                // Any other reply, including an empty string, is stored as the MAC address
                // unchecked.
                this@ActivitySettings.setMacaddress(listware)
                // If the dialog is null, !! throws, the empty catch swallows it and
                // getProCameraConfig is never started.
                CustomWidgets.changePasswordDailog!!.dismiss()
                val getSettingProCameraConfig = getProCameraConfig()
                getSettingProCameraConfig.execute()
            } catch (e: Exception) {
            }
        }
    }

    internal inner class getProCameraConfigResponseListener(val getProCameraConfig: getProCameraConfig) : StringRequestListener {

        /**
         * This handler has no try block, so a null password dialog makes !! throw before any
         * branch runs.
         */
        override fun onError(anError: ANError) {
            CustomWidgets.changePasswordDailog!!.dismiss()
            if (this@ActivitySettings.getSettings == null) {
                CustomWidgets.CustomProgressBarVisibility(false)
                // Duration 1 is Toast.LENGTH_LONG, whereas the 0 passed to the other toasts is
                // LENGTH_SHORT.
                Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.not_able_to_connect_wifi), 1).show()
                CustomWidgets.openWifiListDialog()
            } else {
                this@ActivitySettings.isServiceBound = true
                val i = Intent(Constants.CUSTOM_INTENT_WIFI_CONFIGURE)
                i.putExtra("action", Constants.CUSTOM_INTENT_WIFI_CONFIGURE_CONNECTED)
                sendBroadcast(i)
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.alert_msg_cam_configure_success), 0).show()
                        CustomWidgets.openWifiListDialog()
                    }
                }, 7000)
            }
        }

        /**
         * Only the reply "0", compared ignoring case, counts as success; "00" or "1" fall through
         * to the failure path. On success the password dialog stays open and the wifi list is not
         * reopened.
         */
        override fun onResponse(response: String) {
            val listware = response
            if (listware.equals("0", ignoreCase = true)) {
                val i = Intent(Constants.CUSTOM_INTENT_WIFI_CONFIGURE)
                i.putExtra("action", Constants.CUSTOM_INTENT_WIFI_CONFIGURE_CONNECTED)
                this@ActivitySettings.isServiceBound = true
                this@ActivitySettings.sendBroadcast(i)
                // After 7000 ms the progress bar is hidden and a success toast shown; no other
                // state changes at that point.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.alert_msg_cam_configure_success), 0).show()
                    }
                }, 7000)
                return
            }
            CustomWidgets.changePasswordDailog!!.dismiss()
            CustomWidgets.CustomProgressBarVisibility(false)
            Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.not_able_to_connect_wifi), 1).show()
            CustomWidgets.openWifiListDialog()
        }
    }
}
