package com.belremex.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import encoder.vmukti.provisioning.AppSettings
import kotlinx.android.synthetic.main.dialog_bottom_onoff.view.*

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    lateinit var appSetting: AppSettings

    lateinit var displayDialog: Dialog

    lateinit var viewDisplay: View

    var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)

    private var ssid: String = ""
    private var uPsw: String = ""

    private var wifiSSID: String? = null
    lateinit var wifi: WifiManager

    lateinit var ssidKeyManually: String
    lateinit var wifiView: View


//***************************************SMart cam wifi**********************************************


    private fun validation() {



        ssid = wifiView.findViewById<EditText>(R.id.smartSSID).text.toString()
        uPsw = wifiView.findViewById<EditText>(R.id.smartSSIDPassword).text.toString()

        // When ssidKeyManually is "1" only the SSID is required; otherwise both SSID and password
        // must be non-blank. The characters ; \ & are refused in either field that is checked.
        if (ssidKeyManually == "1") {
            if (ssid.trim().isEmpty()) {
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid_only), this)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&")) {
                Utility.createDialog(resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar2), this)
            } else {
                // Configuration starts only while the phone is joined to the camera network named
                // by wifiSSID; otherwise the user is sent to the system Wi-Fi settings.
                if (cameraHospotNetworkConnected()) {
                    // Only a network name containing "IPC_BELREMEX" takes the MAC-address path; any
                    // other camera network is configured straight away with the current
                    // ssidKeyManually flag.
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        //Pro camera hotspot: read its MAC address
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )
                    } else {
                        //Configure the smart camera
                        SmartCamConfigAsyncThread().execute(this.ssidKeyManually)
                    }
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialog.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, which ->
                        try {
                            // Some devices may have no activity for ACTION_WIFI_SETTINGS, so a
                            // failed launch is caught and logged instead of crashing the dialog.
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialog.setNegativeButton(
                        resources.getString(R.string.str_cancel)
                    ) { dialog, which ->
                    }
                    alertDialog.show()
                }
            }
        } else {
            if (ssid.trim().isEmpty()) {
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid), this)
            } else if (uPsw.trim().isEmpty()) {
                // A blank password shows the same message as a blank SSID.
                Utility.createDialog(resources.getString(R.string.wifi_msg_validaiton_ssid), this)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&") || uPsw.contains(";") || uPsw.contains("\\") || uPsw.contains("&")) {
                Utility.createDialog(resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar3), this)
            } else {
                if (cameraHospotNetworkConnected()) {
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        //Pro camera hotspot: read its MAC address
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR
                        )
                    } else {
                        //Configure the smart camera
                        SmartCamConfigAsyncThread().execute(this.ssidKeyManually)
                    }
                } else {
                    val alertDialog = AlertDialog.Builder(this)
                    alertDialog.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + " " + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialog.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, which ->
                        try {
                            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialog.setNegativeButton(
                        resources.getString(R.string.str_cancel)
                    ) { dialog, which ->
                    }
                    alertDialog.show()
                }
            }
        }
    }

    // This is a substring test against the connected SSID, which Android usually reports wrapped
    // in quotes, so "IPC_BELREMEX" matches "\"IPC_BELREMEX_01\"". wifiSSID must be set before this
    // is called or !! throws.
    private fun cameraHospotNetworkConnected(): Boolean {
        val wifiManager =
            (applicationContext.getSystemService(Context.WIFI_SERVICE)) as WifiManager

        val wInfo = wifiManager.connectionInfo
        val ssid = wInfo.ssid
        return ssid.contains(wifiSSID!!)
    }

    // Returns "1" when the SSID is missing from the scan results or open, "2" for WEP and "3" for
    // WPA. Only the first result with a matching SSID is examined, and WPA wins when both appear.
    fun getSsidSucurityType(ssid: String): String {
        var ss = "1"
        var results = wifi.scanResults
        if (results != null) {
            for (result in results) {
                if (result.SSID == ssid) {
                    if (result.capabilities.contains("WPA")) {
                        ss = "3"
                    } else if (result.capabilities.contains("WEP")) {
                        ss = "2"
                    }
                    break
                }
            }
        }
        return ss

    }


    fun bottomsheetOnOff(message: String, toggleValue: String, vieww: TextView) {
        val view = layoutInflater.inflate(R.layout.dialog_bottom_onoff, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.decs.text = message
        // The toggle is on only when toggleValue is exactly "On"; any other value, including "on",
        // shows it off.
        view.togglebtn.isChecked = (toggleValue == "On")

        view.togglebtn
            .setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    vieww.text = getString(R.string.on)
                } else {
                    vieww.text = getString(R.string.off)
                }

                // Only the thermal row persists its state; other rows change their label text
                // only. The saved flag is derived from the label, so it depends on R.string.on
                // reading exactly "On".
                if (vieww.id == R.id.tvThermalValue) {
                    val dbClass = DataBaseHelper(this)
                    // Throws if the shared VmuktiObject instance was null when the activity was
                    // created.
                    val vObject = vObjectSetting!!
                    dbClass.updateThermalFlagInCamList(
                        vObject.beanCamera.deviceid,
                        if (vieww.text.toString() == "On") "true" else "false"
                    )
                }
            }

        dialog.show()
    }
}
