/*
 * Lets the user send a network's security code, SSID and password to the device behind a fixed URL
 * from Constants, while the phone is joined to a given hotspot. onCreate copies the intent extras
 * into companion fields, and initcomponent fills the form and works out the security code from the
 * latest Wi-Fi scan. The button handler checks connectivity, then validation checks the fields,
 * the banned characters and the hotspot connection before starting SmartCamConfigAsyncThread. That
 * task POSTs the form data; on success it opens MainActivity after a fixed delay, and on failure
 * it shows a dialog. The isCallApi flag, the reused dialog field and the companion fields are
 * shared across these steps.
 */
package com.belremex.elian

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.belremex.R
import com.belremex.activity.MainActivity
import com.belremex.activities.utils.Constants
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class SmartCamConfig : Activity() {

    /**
     * Set in initcomponent, so initcomponent must run before getSsidSucurityType or
     * SpecificSSIDConnect touch it.
     */
    internal lateinit var wifi: WifiManager

    lateinit var ssid: EditText
    lateinit var password: EditText
    lateinit var btnSsidGo : Button
    /**
     * handler and runnable are only created in onPostExecute on success; onDestroy uses them to
     * cancel the pending navigation.
     */
    private var handler: Handler? = null

    private var mCbShowPwd: CheckBox? = null
    private var runnable: Runnable? = null

    var textStatus: TextView? = null
    private var uSSID: String? = null
    private var uPsw: String? = null


    lateinit var dialog: Dialog
    /**
     * False while the request is running (set in onPreExecute) and true otherwise; the home button
     * only finishes the activity when this is true.
     */
    private var isCallApi = false

    /**
     * Snapshot taken by saveWifiState and read back by restoreSavedWifiState.
     */
    private var wasWifiEnabled = false

    private var savedNetworks: List<WifiConfiguration>? = null
    private var wifiSSID: String? = null
    private var scanWifiCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.smartcamconfig)
        try {
            // A missing extras bundle throws on !!, and the exception is swallowed; the companion
            // field then keeps whatever value an earlier instance left in it.
            selectedSsid = intent.extras!!.getString("uuidSmartCam")
        } catch (e: Exception) {
        }
        try {
            hotspotCam = intent.extras!!.getString("hotspotNetwork")
        } catch (e: Exception) {
        }
        initcomponent()
        val title = resources.getString(R.string.wifi_instructions)
        initActionBar(title)
        // Starts true so the up button works before any request has been made.
        isCallApi = true
    }

    override fun onStart() {
        super.onStart()
    }

    fun initActionBar(title: String) {
        val actionBar = actionBar
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeButtonEnabled(true)
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.title = title
        actionBar.setIcon(R.drawable.camera_small)
        actionBar.setBackgroundDrawable(ColorDrawable(Color.parseColor("#04A0E5")))
    }

    private fun visibleUi(status: Int) {
        ssid!!.visibility = status
        password!!.visibility = status
        btnSsidGo!!.visibility = status
    }

    private fun initcomponent() {
        ssid = findViewById<View>(R.id.etSsidName) as EditText
        // The SSID comes from the intent and cannot be edited; validation reads it back from this
        // field.
        ssid!!.isEnabled = false
        ssid!!.setText(selectedSsid)

        password = findViewById<View>(R.id.etpassword) as EditText
        btnSsidGo = findViewById<View>(R.id.btn_ssid_go) as Button
        mCbShowPwd = findViewById<View>(R.id.cbShowPwd) as CheckBox

        wifi = this.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // ssidKey is a lateinit companion field, so it has to be set here before validation or the
        // task reads it.
        ssidKey = getSsidSucurityType(selectedSsid)
        val layout = findViewById<View>(R.id.linearLay2) as LinearLayout
        // Code "1" means an open network, so the password row is hidden.
        if (ssidKey == "1") layout.visibility = View.GONE
        // Adds extra left padding scaled by density; for example, density 2.0 gives 10*2+5.5 =
        // 25.5, which truncates to 25 px. Any failure leaves the padding unchanged.
        try {
            val scale = resources.displayMetrics.density
            mCbShowPwd!!.setPadding(mCbShowPwd!!.paddingLeft + (10.0f * scale + 5.5f).toInt(),
                mCbShowPwd!!.paddingTop, mCbShowPwd!!.paddingRight, mCbShowPwd!!.paddingBottom)
        } catch (e: Exception) { }

        // Unchecked masks the password and checked shows plain text; moving the selection to
        // length() keeps the cursor at the end after the transformation changes.
        mCbShowPwd!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked) {
                password!!.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                password!!.setSelection(password!!.length())
            } else {
                password!!.transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                password!!.setSelection(password!!.length())
            }
        }
    }

    /**
     * Adds an open network for the given SSID, switches to it while disabling the others, blocks
     * the calling thread for two seconds, then restores the earlier Wi-Fi state.
     */
    fun SpecificSSIDConnect(ssid: String) {
        val wifiConfig = WifiConfiguration()
        // Configured SSIDs are stored in double quotes; for example, Cam1 becomes "Cam1" with the
        // quotes included.
        wifiConfig.SSID = String.format("\"%s\"", ssid)
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)

        // addNetwork returns -1 on failure, and then nothing is saved, enabled or restored.
        val netId = wifi.addNetwork(wifiConfig)
        if (netId != -1) {
            // The state has to be saved before enableNetwork(netId, true) disables the other
            // networks, or the restore step would see them already disabled.
            saveWifiState()

            wifi.enableNetwork(netId, true)

            try {
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            restoreSavedWifiState()
        }

    }

    private fun saveWifiState() {
        wasWifiEnabled = wifi.isWifiEnabled
        savedNetworks = wifi.getConfiguredNetworks()
    }

    /**
     * Turns Wi-Fi back off if it was off before, and re-enables saved networks whose status was 0
     * or 2 (WifiConfiguration.Status.CURRENT or ENABLED) without disabling the rest.
     */
    private fun restoreSavedWifiState() {
        if (!wasWifiEnabled) {
            wifi.setWifiEnabled(false)
        }

        if (savedNetworks != null) {
            for (i in savedNetworks!!.indices) {
                if (savedNetworks!![i].status == 0 || savedNetworks!![i].status == 2) {
                    wifi.enableNetwork(savedNetworks!![i].networkId, false)
                }
            }
        }
    }

    /**
     * Takes a View so that it can be bound as a layout onClick handler. With no connection, the
     * dialog's OK button also closes the activity, because createDialog attaches clickOkOnFinish.
     */
    fun clickSSidGoBtn(view: View) {
        isCallApi = true
        val cd = ConnectionDetector(this@SmartCamConfig)
        if (cd.isConnectingToInternet) {
            Utility.hideSoftKeyBoard(this@SmartCamConfig)
            validation()
        } else {
            createDialog(resources.getString(R.string.alert_msg_nointernet))
        }
    }

    /**
     * connectionInfo.ssid is usually reported in quotes, so the check uses contains: "CamHotspot",
     * quotes included, contains CamHotspot and returns true. hotspotCam!! throws if the extra was
     * never supplied.
     */
    private fun cameraHospotNetworkConnected(): Boolean {
        //Camera Hospot Network Name
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        if (wifiInfo.ssid.contains(hotspotCam!!)) return true
        else return false
    }

    /**
     * Open networks (code "1") need only a non-blank SSID, and the other codes need a non-blank
     * SSID and password. Blank means empty after trimming characters at or below a space, so a
     * password of three spaces is rejected. Only after these checks is the request started.
     */
    private fun validation() {
        var isSSIDNull = true
        var isPswNull = true
        uSSID = ssid!!.text.toString()
        uPsw = password!!.text.toString()
        //OPEN
        if (ssidKey == "1") {
            if (uSSID!!.trim { it <= ' ' }.length != 0) {
                if (uSSID!!.contains(";") || uSSID!!.contains("\\") || uSSID!!.contains("&")) {
                    // The open branch uses wifi_notallowchar2; the secured branch below uses
                    // wifi_notallowchar3.
                    val msg = resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar2)
                    createDialog(msg)
                    return
                }

                //Camera Hospot Network Name
                if (!cameraHospotNetworkConnected()) {
                    // When the phone is not on the hotspot, it offers the system Wi-Fi settings,
                    // and the request is not sent. Cancel only closes the prompt.
                    val mbuilder1 = AlertDialog.Builder(this)
                    mbuilder1.setMessage(resources.getString(R.string.wifi_manuallyconnect1) + " " + hotspotCam + resources.getString(R.string.wifi_manuallyconnect2))
                    mbuilder1.setPositiveButton(resources.getString(R.string.action_settings)) { dialog, which ->
                        try {
                            val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                            startActivity(wifiIntent)
                        } catch (Ex: Exception) {
                            Ex.printStackTrace()
                        }
                    }
                    mbuilder1.setNegativeButton(resources.getString(R.string.str_cancel)) { dialog, which -> }
                    mbuilder1.show()
                    return
                }
                val sc = SmartCamConfigAsyncThread()
                // ssidKey becomes params[0], which is sent as the encryption type.
                sc.execute(ssidKey!!)
                return
            } else {
                val msgg = resources.getString(R.string.wifi_msg_validaiton_ssid_only)
                createDialog(msgg)
                return
            }
        }
        // Only codes other than "1" reach this point, so both the SSID and the password are
        // required.
        if (uSSID!!.trim { it <= ' ' }.length != 0) {
            isSSIDNull = false
        }
        if (uPsw!!.trim { it <= ' ' }.length != 0) {
            isPswNull = false
        }
        if (isSSIDNull || isPswNull) {
            val msg = resources.getString(R.string.wifi_msg_validaiton_ssid)
            createDialog(msg)
            return
        }

        if (uSSID!!.contains(";") || uSSID!!.contains("\\") || uSSID!!.contains("&")) {
            val msg = resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar3)
            createDialog(msg)
            return
        }

        // The same three characters are banned in the password as in the SSID.
        if (uPsw!!.contains(";") || uPsw!!.contains("\\") || uPsw!!.contains("&")) {
            val msg = resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(R.string.wifi_notallowchar3)
            createDialog(msg)
            return
        }

        //Camera Hotspot Network Name
        if (!cameraHospotNetworkConnected()) {
            val mbuilder = AlertDialog.Builder(this)
            mbuilder.setMessage(resources.getString(R.string.wifi_manuallyconnect1) + hotspotCam + resources.getString(R.string.wifi_manuallyconnect2))
            mbuilder.setPositiveButton(resources.getString(R.string.action_settings)) { dialog, which ->
                try {
                    val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                    startActivity(wifiIntent)
                } catch (Ex: Exception) {
                    Ex.printStackTrace()
                }
            }
            mbuilder.setNegativeButton(resources.getString(R.string.str_cancel)) { dialog, which -> }
            mbuilder.show()

            return
        }
        val sc = SmartCamConfigAsyncThread()
        sc.execute(ssidKey!!)

    }

    /**
     * Returning false lets the framework carry on with its default handling; home only finishes
     * the activity when no request is pending.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (isCallApi) {
                finish()
            }
        }
        return false
    }

    /**
     * Maps the scan capabilities to a code: "3" for WPA, "2" for WEP and "1" otherwise. WPA is
     * checked first, so a network that advertises both gets "3". The SSID must match exactly,
     * including case; a network missing from the scan gets "3", so its password is asked for.
     */
    fun getSsidSucurityType(ssid_cam: String?): String {
        // The default "3" applies when the scan list is null or has no entry with a matching SSID.
        var enc_type = "3"
        val scanResults = wifi!!.getScanResults()
        if (scanResults != null) {
            for (scanResult in scanResults) {
                val resultSSID = scanResult.SSID
                if (resultSSID == ssid_cam) {
                    val capabilities = scanResult.capabilities
                    if (capabilities.contains("WPA")) {
                        return "3"
                    } else if (capabilities.contains("WEP")) {
                        return "2"
                    } else {
                        return "1"
                    }
                }
            }
        }

        return enc_type
    }


    /**
     * handler is null unless a request succeeded, so the !! throws and the exception is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            handler!!.removeCallbacks(runnable!!)
        } catch (e: Exception) {
        }
    }

    /**
     * Each call builds a new Dialog into the shared dialog field, so the listeners always dismiss
     * the most recent one.
     */
    fun createDialogAfterStatusForWifi(message: String) {
        try {
            dialog = Dialog(this@SmartCamConfig, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.layout_cust_dialog)
            dialog.setCancelable(true)
            initDialogAfterStatusForWifi(message)
            try {
                if (!dialog.isShowing) {
                    dialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
        }
    }

    private fun initDialogAfterStatusForWifi(msg: String) {
        try {
            val textdetails = dialog.findViewById<View>(R.id.text_details) as TextView
            val btnOK = dialog.findViewById<View>(R.id.btn_ok) as TextView
            textdetails.text = msg
            // The OK action is chosen by exact string equality with the success message; any other
            // text gets the listener that only dismisses.
            if (msg == resources.getString(R.string.wifi_msg_wifisetupsuccess)) {
                btnOK.setOnClickListener(clickOkOnWifiStatusSuccess)
            } else {
                btnOK.setOnClickListener(clickOkOnWifiStatusFail)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Dismisses the dialog and closes the activity.
     */
    internal var clickOkOnWifiStatusSuccess: View.OnClickListener = View.OnClickListener {
        try {
            dialog!!.dismiss()
        } catch (e: Exception) {
        }
        finish()
    }

    /**
     * Dismisses the dialog and keeps the user on this screen so they can try again.
     */
    internal var clickOkOnWifiStatusFail: View.OnClickListener = View.OnClickListener {

        try {
            dialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Used by every createDialog message, validation errors included, so OK there also closes the
     * activity.
     */
    internal var clickOkOnFinish: View.OnClickListener = View.OnClickListener {
        try {
            dialog!!.dismiss()
        } catch (e: Exception) {
        }
        finish()
    }

    override fun onPause() {
        super.onPause()
        // After a pause the up button works again, even while a request may still be running.
        isCallApi = true
    }

    override fun onResume() {
        super.onResume()

    }

    fun createDialog(message: String) {
        try {
            dialog = Dialog(this@SmartCamConfig, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.setContentView(R.layout.layout_cust_dialog)
            dialog.setCancelable(true)
            initDialogComponent(message)
            if (!dialog.isShowing) {
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    private fun initDialogComponent(msg: String) {
        try {
            // set the custom dialog components - text and button
            val textdetails = dialog.findViewById<View>(R.id.text_details) as TextView
            val btnOK = dialog.findViewById<View>(R.id.btn_ok) as TextView
            textdetails.text = msg
            btnOK.setOnClickListener(clickOkOnFinish)
        } catch (e: Exception) {
        }
    }

    /**
     * Runs the POST off the main thread; onPreExecute and onPostExecute run on the main thread and
     * update the progress bar and isCallApi.
     */
    inner class SmartCamConfigAsyncThread : AsyncTask<String, Void, String>() {
        protected override fun onPreExecute() {
            // Showing progress and clearing isCallApi stops the up button from leaving
            // mid-request.
            CustomWidgets.CustomProgressBarVisibility(true)
            isCallApi = false
        }

        /**
         * Returns "" only when the server answers HTTP 200, and "fail" for any other code or
         * exception. Values are percent-encoded with Uri.encode, so My Net becomes My%20Net; the
         * password stays empty for open networks.
         */
        protected override fun doInBackground(vararg params: String): String {
            var response: String = "fail"
            val encryptionType = params[0]
            var tempssid: String? = ""
            var temppsw: String? = ""
            try {
                if (uSSID != null) tempssid = Uri.encode(uSSID)
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
            try {
                if (ssidKey != "1") {
                    if (uPsw != null) temppsw = Uri.encode(uPsw)
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
            }

            try {
                // The body joins the parameter names from Constants with the encoded values, in
                // the order type, SSID, key.
                val datatosend = (Constants.setWifiCGIURLParamType + encryptionType +
                        Constants.setWifiCGIURLParamSsid + tempssid +
                        Constants.setWifiCGIURLParamKey + temppsw
                        )
                val url = URL(Constants.setWifiCGIURL)
                // doOutput with POST makes the writer send the body, and reading responseCode
                // waits for the reply.
                val conn = url.openConnection() as HttpURLConnection
                conn.doOutput = true
                conn.requestMethod = "POST"

                val wr = OutputStreamWriter(conn.outputStream)
                wr.write(datatosend)
                wr.flush()
                wr.close()
                if (conn.responseCode == 200) response = ""
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return response
        }

        /**
         * On success the progress bar stays up for 15000 ms before MainActivity opens with
         * CLEAR_TOP and this activity finishes. On failure the progress bar is hidden and a dialog
         * is shown whose OK closes the activity.
         */
        override fun onPostExecute(result: String) {
            if (result != "fail") {
                handler = Handler()
                runnable = Runnable {
                    try {
                        CustomWidgets.CustomProgressBarVisibility(false)
                        isCallApi = true
                        val s = Intent(this@SmartCamConfig, MainActivity::class.java)
                        s.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(s)
                        finish()
                    } catch (e: Exception) {
                    }
                }
                handler!!.postDelayed(runnable!!, 15000)
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                isCallApi = true
                val msg = resources.getString(R.string.alert_msg_notConnect_server)
                createDialog(msg)
            }
        }
    }

    /**
     * These fields belong to the class rather than to an instance, so their values persist across
     * launches of the activity.
     */
    companion object {
        var selectedSsid: String? = null
        var hotspotCam: String? = null
        /**
         * Reading this before initcomponent assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var ssidKey: String
    }


}
