package com.belremex.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.wifi.ScanResult
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.StrictMode
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import be.jalrovan.onvif.DiscoveryManager
import be.jalrovan.onvif.listeners.DiscoveryListener
import be.jalrovan.onvif.models.Device

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.DeviceDetailsONVIF
import com.belremex.FTP.FTPListActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener

import encoder.vmukti.provisioning.AppSettings

import it.sauronsoftware.ftp4j.FTPClient
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

import okhttp3.Credentials

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    private var listCameraIP: List<DeviceDetailsONVIF>? = null
    private var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)

    @JvmField
    var isCallApi: Boolean = false

    @JvmField
    var getSettings: AppSettings? = null

    @JvmField
    var settings: AppSettings? = null

    private inner class sendSettingAsync : AsyncTask<String, String, String>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String?): String {
            // Camera settings are sent only when getSettings is loaded. The remaining sends always
            // run, in this fixed order, on the background thread.
            if (this@ActivitySettings.getSettings != null) {
                this@ActivitySettings.setSendCamSetting()
            }
            this@ActivitySettings.setSendPublishAudio()
            this@ActivitySettings.setSendEmail()
            this@ActivitySettings.setSendMotionDetion()
            this@ActivitySettings.setSendWifiName()
            this@ActivitySettings.setSendTimeZone()
            this@ActivitySettings.setSendQuality()
            this@ActivitySettings.setRecodingSetting()
            this@ActivitySettings.setIrCutOnserver()
            this@ActivitySettings.setMotionSensitivityOnserver()
            if (this@ActivitySettings.getVObjectSetting() == null) {
                this@ActivitySettings.setVObjectSetting(VmuktiObject.getInstance(this@ActivitySettings))
            }
            // After all sends finish, the current settings are stored in the VmuktiObject, which
            // is created here if it is still null.
            this@ActivitySettings.getVObjectSetting().setAppSetting(this@ActivitySettings.getGetSettings())
            return ""
        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The connection check runs on the UI thread, and only when settings were loaded.
            if (this@ActivitySettings.getSettings != null) {
                this@ActivitySettings.checkConnectionForSetseting()
            }
        }
    }

    internal inner class WifiScanReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            var wifiScanList: List<ScanResult>? = null
            try {
                // If reading scan results throws, the list stays null and an empty string is
                // passed on.
                wifiScanList = this@ActivitySettings.getWifi().scanResults
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val strListWifi = StringBuffer()
            if (wifiScanList != null) {
                var i = wifiScanList.size
                // Walks the scan results from last to first, so SSIDs are listed in reverse scan
                // order. Null entries and empty SSIDs are skipped, and each SSID ends with a
                // newline.
                while (--i >= 0) {
                    val wifiScanList1 = wifiScanList[i]
                    if ((wifiScanList1 != null) && !TextUtils.isEmpty(wifiScanList1.SSID)) strListWifi.append(wifiScanList1.SSID + "\n")
                }
            }
            // Scan results are ignored while isCallApi is true. The configuration tasks set it to
            // false while they run.
            if (!this@ActivitySettings.isCallApi) {
                this@ActivitySettings.setScanWifiListAndConnectUsingUuid(strListWifi.toString())
            }
        }
    }

    internal inner class getProCameraMacAddress : AsyncTask<String, String, String>() {
        internal var basicAuth: String? = null
        internal var username: String? = null
        internal lateinit var url: String

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }

        override fun doInBackground(vararg arg0: String): String {
            try {
                this.url = "http://192.168.88.1/cgi-bin/getdeviceinfo.cgiHTTP/1.1"
                AndroidNetworking.get("http://192.168.88.1/cgi-bin/getdeviceinfo.cgiHTTP/1.1").addQueryParameter("opType", "get").addHeaders("Authorization", Credentials.basic("admin", "admin")).build().getAsString(getProCameraMacAddressResponseListener(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }

    internal inner class getProCameraConfig : AsyncTask<String, String, String>() {
        internal var basicAuth: String? = null
        internal lateinit var url: String
        internal var username: String? = null

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // Shows the progress bar and clears isCallApi only after the request has been queued.
            // The response is handled by getProCameraConfigResponseListener, not here.
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
            this@ActivitySettings.isCallApi = false
        }

        override fun doInBackground(vararg params: String): String {
            try {
                var ssidName: String
                try {
                    // If the SSID cannot be read, it is sent as an empty string rather than
                    // aborting the request.
                    ssidName = Uri.encode(this@ActivitySettings.getSsid())
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                        ssidName = ""
                    } catch (e2: Exception) {
                        e2.printStackTrace()
                        return ""
                    }
                }

                var wifiPsw: String
                try {
                    // A value of "1" from getSsidKeyManually() sends an empty key_wpa_input. Any
                    // other value sends the URI-encoded password, and an exception also falls back
                    // to empty.
                    wifiPsw = if (this@ActivitySettings.getSsidKeyManually() != "1") Uri.encode(this@ActivitySettings.getUPsw()) else ""
                } catch (e3: Exception) {
                    e3.printStackTrace()
                    wifiPsw = ""
                }

                this.url = "http://192.168.88.1/cgi-bin/netinfo.cgi HTTP/1.1"
                AndroidNetworking.post("http://192.168.88.1/cgi-bin/netinfo.cgi HTTP/1.1").addHeaders("Authorization", Credentials.basic("admin", "admin")).setContentType("text/plain").addBodyParameter("opType", "setnewwifi").addBodyParameter("ssid_input", ssidName).addBodyParameter("Security_mode", "4").addBodyParameter("KeyType_slct", "-1").addBodyParameter("KeyIndex_slct", "2").addBodyParameter("key_input", "").addBodyParameter("key_wpa_input", wifiPsw).addBodyParameter("wifi_enable", "1").addBodyParameter("SecurityType_slct", "0").addBodyParameter("SecurityType_wpa_slct", "0").addBodyParameter("chn", "1").addBodyParameter("macaddr", this@ActivitySettings.getMacaddress()).build().getAsString(getProCameraConfigResponseListener(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }
    }

    internal inner class SmartCamConfigAsyncThread : AsyncTask<String, Void, String>() {
        protected override fun onPreExecute() {
            // Shows the progress bar and sets isCallApi to false before the request, so Wi-Fi scan
            // results are passed on while configuration is in progress.
            CustomWidgets.CustomProgressBar(this@ActivitySettings)
            CustomWidgets.CustomProgressBarVisibility(true)
            this@ActivitySettings.isCallApi = false
        }

        override fun doInBackground(vararg params: String): String {
            // "fail" is the sentinel that onPostExecute checks for. It becomes "" only on an HTTP
            // 200 reply, so an exception or any other status code leaves it as "fail".
            var responseString = "fail"
            // The caller must pass the auth type as the first argument, otherwise params[0] throws
            // before anything is sent.
            val authType = params[0]
            var ssidTemp: String
            try {
                ssidTemp = Uri.encode(this@ActivitySettings.getSsid())
            } catch (e: Exception) {
                e.printStackTrace()
                ssidTemp = ""
            }

            var encPsw: String
            try {
                // When getSsidKeyManually() returns "1", the key is sent as an empty string
                // instead of the stored password.
                encPsw = if (this@ActivitySettings.getSsidKeyManually() != "1") Uri.encode(this@ActivitySettings.getUPsw()) else ""
            } catch (e: Exception) {
                e.printStackTrace()
                encPsw = ""
            }

            try {
                // The body is the three Constants parameter prefixes, each followed by its value
                // in turn: the auth type from params[0], the URI-encoded SSID and the URI-encoded
                // key.
                val options = "${Constants.setWifiCGIURLParamType}$authType${Constants.setWifiCGIURLParamSsid}$ssidTemp${Constants.setWifiCGIURLParamKey}$encPsw"
                val connection = URL(Constants.setWifiCGIURL).openConnection() as HttpURLConnection
                connection.doOutput = true
                connection.requestMethod = "POST"
                val writer = OutputStreamWriter(connection.outputStream)
                writer.write(options)
                writer.flush()
                writer.close()
                if (connection.responseCode == 200) responseString = ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return responseString
        }

        protected override fun onPostExecute(responsest: String) {
            if (responsest != "fail") {
                // The success dialog appears 15000 ms after the request returns. The progress bar
                // stays up for that whole time, and isCallApi only becomes true when the delayed
                // runnable runs.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        this@ActivitySettings.isCallApi = true
                        val success_msg = "${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success)}\n ${this@ActivitySettings.getResources().getString(R.string.alert_msg_cam_configure_success_recent)}"
                        Utility.createDialog(success_msg, this@ActivitySettings)
                    }
                }, 15000)
                return
            }
            CustomWidgets.CustomProgressBarVisibility(false)
            this@ActivitySettings.isCallApi = true
            Utility.createDialog(this@ActivitySettings.getResources().getString(R.string.alert_msg_notConnect_server), this@ActivitySettings)
        }
    }

    inner class AsyncFTPConnect : AsyncTask<String, String, String>() {
        var flag: Boolean = false

        protected override fun onPreExecute() {
            super.onPreExecute()
            this.flag = false
        }

        override fun doInBackground(vararg params: String): String {
            try {
                val ftpclient = FTPClient()
                try {
                    // Relaxes the thread policy for this thread before the FTP connect on SDK
                    // levels above 9.
                    if (Build.VERSION.SDK_INT > 9) {
                        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                    }
                    // Connects to the IP held in the settings, which AsyncGetListForCameraIp may
                    // have replaced with a discovered address.
                    ftpclient.connect(this@ActivitySettings.getGetSettings().nwInfo.ip, Constants.FTP_PORT)
                    ftpclient.login(Constants.FTP_USER, Constants.FTP_PASS)
                    // The FTP list screen opens only if connect and login both succeed and the
                    // client reports itself connected.
                    if (ftpclient.isConnected) {
                        this.flag = true
                    }
                } catch (e2: Exception) {
                    // On any connect or login failure, the flag stays false and a forced
                    // disconnect is attempted. Errors from that disconnect are only logged.
                    this.flag = false
                    e2.printStackTrace()
                    try {
                        ftpclient.disconnect(true)
                    } catch (e22: Exception) {
                        e22.printStackTrace()
                    }
                }
            } catch (e3: Exception) {
            }
            return ""
        }

        protected override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            CustomWidgets.CustomProgressBarVisibility(false)
            if (this.flag) {
                val i = Intent(this@ActivitySettings, FTPListActivity::class.java)
                // Passes the same settings IP to the FTP list screen under the "ftpip" key.
                i.putExtra("ftpip", this@ActivitySettings.getGetSettings().nwInfo.ip)
                this@ActivitySettings.startActivity(i)
                this@ActivitySettings.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                return
            }
            // The duration value 1 is Toast.LENGTH_LONG.
            Toast.makeText(this@ActivitySettings.getApplicationContext(), this@ActivitySettings.getResources().getString(R.string.ftp_failtoConnect), 1).show()
        }
    }

    inner class AsyncGetListForCameraIp : AsyncTask<List<DeviceDetailsONVIF>, Void, List<DeviceDetailsONVIF>?>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg uri: List<DeviceDetailsONVIF>): List<DeviceDetailsONVIF>? {
            try {
                // Discovery is given a 10000 ms timeout. Its callbacks do nothing, so the task's
                // result is whatever listCameraIP held beforehand.
                val manager = DiscoveryManager()
                manager.setDiscoveryTimeout(10000)
                // Discovery callbacks are not used here; the result comes from listCameraIP
                manager.discover(object : DiscoveryListener {
                    override fun onDiscoveryStarted() {
                    }

                    override fun onDevicesFound(devices: List<Device>) {
                    }
                })
            } catch (e: Exception) {
            }
            return this@ActivitySettings.listCameraIP
        }

        protected override fun onPostExecute(result: List<DeviceDetailsONVIF>?) {
            super.onPostExecute(result)
            try {
                this@ActivitySettings.listCameraIP = result
                if (this@ActivitySettings.getVObjectSetting() == null) {
                    this@ActivitySettings.setVObjectSetting(VmuktiObject.getInstance(this@ActivitySettings))
                }
                // With a null list nothing is updated, and the settings keep their previous IP.
                if (this@ActivitySettings.listCameraIP != null) {
                    for (i in this@ActivitySettings.listCameraIP!!.indices) {
                        val cuuid = this@ActivitySettings.listCameraIP!![i].uuid
                        val ip = this@ActivitySettings.listCameraIP!![i].ip
                        // Device ids are compared ignoring case. The first camera whose uuid
                        // matches the current camera's deviceid has its IP copied into the
                        // settings, and the search stops there.
                        if (cuuid.equals(this@ActivitySettings.getVObjectSetting().beanCamera.deviceid, ignoreCase = true)) {
                            this@ActivitySettings.getGetSettings().nwInfo.ip = ip
                            return
                        }
                    }
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    internal inner class getProCameraMacAddressResponseListener(val getProCameraMacAddress: getProCameraMacAddress) : StringRequestListener {

        override fun onError(anError: ANError) {
            try {
                this@ActivitySettings.isCallApi = false
                val editor = sharedpreferences.edit()
                // Clears the saved "ipforcm" value whenever the MAC lookup fails.
                editor.putString("ipforcm", "")
                editor.apply()
                CustomWidgets.CustomProgressBar(this@ActivitySettings)
                CustomWidgets.CustomProgressBarVisibility(true)
                // Without loaded settings, a failed MAC lookup still shows the configured-success
                // dialog and leaves the progress bar visible. With settings, it hides the bar and
                // reopens the Wi-Fi list.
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
                // This exact text, compared ignoring case, is the device's failure reply. Any
                // other body is taken to be the MAC address.
                if (listware.equals("Camera not connected", ignoreCase = true)) {
                    this@ActivitySettings.isCallApi = true
                    Toast.makeText(this@ActivitySettings, this@ActivitySettings.resources.getString(R.string.alert_msg_notConnect_server), 0).show()
                    return
                }
                // The MAC address must be stored before getProCameraConfig runs, because that task
                // posts it as the macaddr body parameter.
                this@ActivitySettings.setMacaddress(listware)
                CustomWidgets.changePasswordDailog!!.dismiss()
                val getSettingProCameraConfig = getProCameraConfig()
                getSettingProCameraConfig.execute()
            } catch (e: Exception) {
            }
        }
    }

    internal inner class getProCameraConfigResponseListener(val getProCameraConfig: getProCameraConfig) : StringRequestListener {

        override fun onError(anError: ANError) {
            CustomWidgets.changePasswordDailog!!.dismiss()
            if (this@ActivitySettings.getSettings == null) {
                CustomWidgets.CustomProgressBarVisibility(false)
                Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.not_able_to_connect_wifi), 1).show()
                CustomWidgets.openWifiListDialog()
            } else {
                this@ActivitySettings.isServiceBound = true
                val i = Intent(Constants.CUSTOM_INTENT_WIFI_CONFIGURE)
                i.putExtra("action", Constants.CUSTOM_INTENT_WIFI_CONFIGURE_CONNECTED)
                sendBroadcast(i)
                // Even on a request error, when settings exist this path broadcasts "connected"
                // and reports success after 7000 ms, then reopens the Wi-Fi list.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        Toast.makeText(CustomWidgets.getMyActivityContext(), CustomWidgets.getMyActivityContext().resources.getString(R.string.alert_msg_cam_configure_success), 0).show()
                        CustomWidgets.openWifiListDialog()
                    }
                }, 7000)
            }
        }

        override fun onResponse(response: String) {
            val listware = response
            // A body of "0" means the camera accepted the Wi-Fi settings. Any other reply closes
            // the dialog and reopens the Wi-Fi list.
            if (listware.equals("0", ignoreCase = true)) {
                val i = Intent(Constants.CUSTOM_INTENT_WIFI_CONFIGURE)
                i.putExtra("action", Constants.CUSTOM_INTENT_WIFI_CONFIGURE_CONNECTED)
                this@ActivitySettings.isServiceBound = true
                this@ActivitySettings.sendBroadcast(i)
                // The progress bar is hidden 7000 ms after the configured broadcast. The success
                // toast is shown then, but the Wi-Fi list is not reopened on this path.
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

    inner class AsyncGetMqttSetting : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            // The device id is trimmed before settings are requested, so surrounding whitespace
            // does not affect the lookup.
            BelremexApp.getApp()!!.getSettings(this@ActivitySettings.getVObjectSetting().beanCamera.deviceid.trim())
            return ""
        }

        protected override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The progress bar is hidden once the settings request returns, whatever its outcome.
            CustomWidgets.CustomProgressBarVisibility(false)
        }
    }
}
