/*
 * Runs the phone-side setup that moves a camera onto the user's Wi-Fi network. A bottom sheet with
 * two blinking indicators opens first. Continue turns Wi-Fi on, remembers the current network,
 * registers a scan receiver and starts a scan. Each batch of scan results is searched for the
 * camera's hotspot, matched by fragments of the camera uuid, with up to six scans before giving
 * up. On a match the phone joins the hotspot and a second sheet asks for the home SSID, security
 * type and password. Those details go to the camera either as one CGI POST or, for hotspots named
 * with "IPC_BELREMEX", as a MAC lookup followed by a network-settings POST. The shared flag
 * isCallApi stops scan broadcasts from being processed once the flow has moved past scanning.
 */
package com.belremex.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterSettingsDropDown
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import kotlin.jvm.internal.Ref
import okhttp3.Credentials

class ActivityWifiInstruction : Activity() {
    /**
     * Fetched here at construction and fetched again in instructionDialog. Its beanCamera.deviceid
     * is the uuid used when the launching intent carries no "uuidSmartCam" extra.
     */
    var vObjectSetting: VmuktiObject? = VmuktiObject.getInstance(this)
    /**
     * The camera hotspot's SSID, set only when a scan finds a match. validation and
     * cameraHospotNetworkConnected read it with !!, so they depend on a match having happened
     * first.
     */
    var wifiSSID: String? = null
    lateinit var wifi: WifiManager

    /**
     * The SSIDs from the latest scan, de-duplicated. After a match, the hotspot's own name is
     * removed, and the array then backs the network list in the configuration sheet.
     */
    private lateinit var wifiSSIDArray: Array<String>
    /**
     * setupWifiSettings replaces this instance just before registering it, so each registration
     * uses a new receiver object. It is unregistered only after the hotspot is matched.
     */
    private var wifiReciever = WifiScanReceiver()
    lateinit var wifiView: View

    /**
     * Gate shared by the scan receiver and the request paths. While it is false, each scan
     * broadcast is processed. It is set to true after a match, after giving up, when Go is pressed
     * and when a request finishes, and it is reset to false while a request is in flight.
     */
    private var isCallApi = false

    /**
     * Snapshot of the configured networks, taken just before the hotspot is enabled.
     * restoreSavedWifiState uses it to re-enable the networks that were active.
     */
    internal var savedNetworks: List<WifiConfiguration>? = null

    /**
     * Whether Wi-Fi was on before this screen changed it. setupWifiSettings sets it first, and
     * saveWifiState overwrites it right before the switch to the hotspot.
     */
    private var wasWifiEnabled = false

    /**
     * The camera uuid. Its first three and last five characters are the fragments searched for in
     * SSIDs, so it must be at least five characters long or substring throws.
     */
    private var uuidSmtCam: String? = null
    /**
     * Counts consecutive scans without a hotspot match. It is reset only when the flow gives up.
     */
    private var scanWifiCount = 0

    /**
     * Filled by ProCameraMacAddressListener from the device-info reply and sent as "macaddr" in
     * the network-settings POST. It stays empty if the reply does not contain it.
     */
    var macaddress = ""

    /**
     * The network the phone was on before setup, with quotes removed. It is assigned inside the
     * try in setupWifiSettings and pre-fills the SSID field of the configuration sheet.
     */
    lateinit var lastConnectedSSID: String
    /**
     * Security code of the chosen network: "1" means open, "2" WEP and "3" WPA, as returned by
     * getSsidSucurityType. It is sent as the type parameter and decides whether a password is
     * required.
     */
    lateinit var ssidKeyManually: String

    /**
     * Entries of the security spinner, loaded from the arraySecurityKey resource.
     */
    internal lateinit var listKey: ArrayList<String>

    /**
     * Copies of the SSID and password fields, taken in validation. The background request classes
     * read them from their worker threads.
     */
    var ssid = ""
    var uPsw = ""

    /**
     * No layout is set for the activity itself; its whole UI is the bottom sheets, and the flow
     * starts in instructionDialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instructionDialog()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        Log.d("System out", "back")
    }

    /**
     * Shows the instruction sheet, which has two indicators blinking every 500 ms. Its Continue
     * button dismisses the sheet and starts setupWifiSettings, while cancelling the sheet closes
     * the activity.
     */
    private fun instructionDialog() {
        // The handlers and runnables are nullable locals assigned later. This lets each runnable
        // reschedule itself by name and lets the dismiss listener stop both loops.
        var handler1: Handler?
        var handler2: Handler?
        var runnable2: Runnable?
        var runnable3: Runnable?
        val image = intArrayOf(R.drawable.round, R.drawable.roundlight)
        val imageOne = intArrayOf(R.drawable.round, R.drawable.roundlight)
        var indexValue = 0
        var indexOne = 0

        vObjectSetting = VmuktiObject.getInstance(this)

        handler1 = null
        handler2 = null
        runnable2 = null
        runnable3 = null

        val view = layoutInflater.inflate(R.layout.instructionsetcamera, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        // Only cancelling, by back or swipe, finishes the activity. Dismissing through Continue
        // keeps it alive, and in both cases the dismiss listener clears every pending frame from
        // both handlers.
        dialog.setOnCancelListener { finish() }
        dialog.setOnDismissListener {
            handler1?.removeCallbacksAndMessages(null)
            handler2?.removeCallbacksAndMessages(null)
        }

        handler1 = Handler()
        runnable2 = object : Runnable {
            override fun run() {
                // blink the first indicator and schedule the next frame
                view.findViewById<ImageView>(R.id.imgRound1).setImageResource(image[indexValue])
                // Advances modulo the frame count. For example, index 1 becomes (1 + 1) % 2 = 0,
                // so the next frame is round again.
                indexValue = (indexValue + 1) % image.size
                // Reposts itself every 500 ms until removeCallbacksAndMessages(null) runs on
                // dismiss.
                handler1!!.postDelayed(runnable2!!, 500)
            }
        }
        // A delay of 0 draws the first frame right away. Both loops start together, so the
        // indicators change in step.
        handler1!!.postDelayed(runnable2!!, 0)

        handler2 = Handler()
        runnable3 = object : Runnable {
            override fun run() {
                // blink the second indicator and schedule the next frame
                view.findViewById<ImageView>(R.id.imgRound2).setImageResource(imageOne[indexOne])
                indexOne = (indexOne + 1) % imageOne.size
                handler2!!.postDelayed(runnable3!!, 500)
            }
        }
        handler2!!.postDelayed(runnable3!!, 0)

        (view.findViewById<View>(R.id.instContinuebtn) as Button).setOnClickListener {
            dialog.dismiss()
            // The sheet is dismissed first, which stops the blinking, and then the scan flow
            // begins.
            setupWifiSettings()
        }
        dialog.show()
    }

    /**
     * Prepares scanning: resolves the camera uuid, shows the progress bar, turns Wi-Fi on if
     * needed, records the current SSID, then registers WifiScanReceiver and requests a scan. The
     * results arrive later in the receiver's onReceive.
     */
    internal fun setupWifiSettings() {
        // The intent extra takes precedence; the singleton's camera deviceid is used only when the
        // extra is null.
        uuidSmtCam = intent.getStringExtra("uuidSmartCam") ?: vObjectSetting!!.beanCamera.deviceid

        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)

        // Reset so the receiver processes the scan that is about to arrive.
        isCallApi = false

        wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Recorded before Wi-Fi is forced on, so restoreSavedWifiState can switch it back off.
        wasWifiEnabled = wifi.isWifiEnabled
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = true
        }

        try {
            val wifiInfo = wifi.connectionInfo
            // WifiInfo reports a UTF-8 SSID wrapped in quotes, for example "\"Home\"", and
            // stripping them leaves Home for pre-filling the SSID field. Any exception here is
            // ignored.
            lastConnectedSSID = wifiInfo.ssid
            lastConnectedSSID = lastConnectedSSID.replace("\"", "")
        } catch (e: Exception) {
        }

        // A new receiver is created and registered for each setup run.
        wifiReciever = WifiScanReceiver()
        registerReceiver(wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        // startScan returns at once, and the results arrive as the SCAN_RESULTS_AVAILABLE_ACTION
        // broadcast handled by WifiScanReceiver.
        wifi.startScan()

    }

    /**
     * Takes the newline-joined SSIDs from one scan and looks for the camera hotspot by uuid
     * fragments. On a match it joins the hotspot and opens the configuration sheet; otherwise it
     * counts a failed scan and scans again.
     */
    private fun setScanWifiListAndConnectUsingUuid(scanWifiList: String) {
        if (scanWifiList != "") {
            // Splits on newlines and drops the empty tail left by the trailing newline, so
            // "A\nB\n" becomes [A, B].
            wifiSSIDArray = scanWifiList.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            // The HashSet removes SSIDs broadcast by several access points but does not keep scan
            // order. If several SSIDs match, which one is found first is therefore not fixed.
            wifiSSIDArray = HashSet(Arrays.asList(*wifiSSIDArray)).toTypedArray()

            // For example, uuid "ABC1234567" gives last5Char "34567" and first3Char "ABC". An SSID
            // containing either one counts as the hotspot.
            val last5Char = uuidSmtCam!!.substring(uuidSmtCam!!.length - 5, uuidSmtCam!!.length)
            val first3Char = uuidSmtCam!!.substring(0, 3)
            var index = 0
            var isWifiSSIDSystemCamFind = false

            // The loop stops at the first match, leaving index on it. Without a match it runs to
            // the end and the flag stays false.
            while (index < wifiSSIDArray.size) {
                isWifiSSIDSystemCamFind = if (wifiSSIDArray[index].contains(last5Char)) {
                    true
                } else wifiSSIDArray[index].contains(first3Char)

                // break - exit from loop
                if (isWifiSSIDSystemCamFind) {
                    break
                }

                index++

            }

            // call if macth the wifi SSID
            if (isWifiSSIDSystemCamFind) {
                // Copied to a mutable list so the hotspot can be removed from what the user picks
                // as a home network.
                val listWifiName = ArrayList(Arrays.asList(*wifiSSIDArray))
                wifiSSID = wifiSSIDArray[index]

                try {
                    // Removes the exact hotspot name, then its upper-case form in case the scan
                    // also listed that variant.
                    listWifiName.remove(wifiSSID)
                } catch (e: Exception) {
                }

                try {
                    listWifiName.remove(wifiSSID!!.toUpperCase())
                } catch (e: Exception) {
                }

                // The configuration sheet's list is built from this trimmed array.
                wifiSSIDArray = listWifiName.toTypedArray()
                //unregister the wifi reciver
                unregisterReceiver(wifiReciever)

                //connect to specific WIFI using SSID
                SpecificSSIDConnect(wifiSSID)

                CustomWidgets.CustomProgressBarVisibility(false)


                // Set to true so any broadcast already queued is ignored.
                isCallApi = true
                //set up the wifi of system cam

                Utility.hideSoftKeyBoard(this)
                selectWifidialog()

            } else {
                //if wifi not find
                scanAgainOrGiveUp()
            }
        } else {
            // An empty result, meaning no visible SSIDs, counts as a failed scan too.
            scanAgainOrGiveUp()
        }
    }

    // A scan without the camera's hotspot: scan again, and after six such scans give up.
    private fun scanAgainOrGiveUp() {
        // Each retry goes back through the receiver: startScan leads to a broadcast and then to
        // setScanWifiListAndConnectUsingUuid again.
        scanWifiCount++
        if (scanWifiCount > 5) {
            CustomWidgets.CustomProgressBarVisibility(false)

            // Stops late broadcasts from starting anything and resets the counter. The dialog is
            // created and then finish() closes the activity.
            isCallApi = true
            scanWifiCount = 0
            val message = resources.getString(R.string.wifi_lbl_cannotfindcamera)
            Utility.createDialog(message, this)
            finish()

        } else {
            wifi.startScan()
        }
    }


    /**
     * Joins the camera hotspot with an empty passkey.
     */
    fun SpecificSSIDConnect(ssid: String?) {
        val itemSSID = ssid//ambi camera
        val itempassword = ""//password
        connectToAP(itemSSID, itempassword)

    }

    /**
     * Adds a configuration for the network, finds it again among the configured networks by its
     * quoted SSID (ignoring case), snapshots the current state and enables it. Two seconds later
     * it re-enables the networks that were active before. Any exception ends the attempt without
     * notice.
     */
    fun connectToAP(networkSSID: String?, networkPasskey: String) {
        try {
            val conf = WifiConfiguration()
            // WifiConfiguration takes an ASCII SSID in quotes, so Cam_34567 is stored as
            // "\"Cam_34567\"". The same quoted form is compared below.
            conf.SSID = "\"$networkSSID\""
            // An empty quoted key goes in WEP slot 0 together with KeyMgmt.NONE, which describes
            // an open hotspot.
            conf.wepKeys[0] = "\"$networkPasskey\""
            conf.wepTxKeyIndex = 0
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)

            wifi.addNetwork(conf)


            val list = wifi.configuredNetworks
            for (i in list) {
                if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"", ignoreCase = true)) {
                    // The snapshot is taken before enableNetwork, so restoreSavedWifiState sees
                    // the statuses from before the switch.
                    saveWifiState()
                    // With attemptConnect set to true, enableNetwork makes the phone connect to
                    // this network and disables the other configured networks.
                    wifi.enableNetwork(i.networkId, true)
                    // After 2000 ms the earlier networks are re-enabled without connecting to
                    // them, so they can be used again later.
                    Handler().postDelayed({ restoreSavedWifiState() }, 2000)
                    break
                }
            }

        } catch (e: Exception) {
        }

    }

    private fun saveWifiState() {
        wasWifiEnabled = wifi.isWifiEnabled
        savedNetworks = wifi.configuredNetworks
    }

    /**
     * Turns Wi-Fi off if the snapshot says it was off, then re-enables, with attemptConnect false,
     * each saved network whose status was CURRENT or ENABLED. Networks that were DISABLED are left
     * alone, and nothing is re-enabled without a snapshot.
     */
    private fun restoreSavedWifiState() {
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = false
        }
        if (savedNetworks == null) {
            return
        }

        var i = 0
        val length = savedNetworks!!.size
        while (i < length) {
            if (savedNetworks!![i].status == WifiConfiguration.Status.CURRENT || savedNetworks!![i].status == WifiConfiguration.Status.ENABLED) {
                wifi.enableNetwork(savedNetworks!![i].networkId, false)
            }
            i++
        }
    }

    /**
     * Builds the configuration sheet: an SSID field pre-filled with the earlier network, a
     * security spinner kept in sync with scan results, a show-password checkbox, a toggleable list
     * of scanned networks, and Go and Cancel buttons.
     */
    fun selectWifidialog() {

        wifiView = layoutInflater.inflate(R.layout.smartcamconfigmanually, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(wifiView)

        val ssidText = wifiView.findViewById<View>(R.id.smartSSID) as EditText
        // Concatenating with "" passes the value to setText as a String.
        ssidText.setText(""+lastConnectedSSID)

        val stringArray = applicationContext.resources.getStringArray(R.array.arraySecurityKey)
        listKey = ArrayList(stringArray.toList())

        val adapter = AdapterSettingsDropDown(this, listKey)
        try {
            val spinner = wifiView.findViewById(R.id.sp_ssidPin) as Spinner
            spinner.setAdapter(adapter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Looks up the pre-filled network's security in the scan results. For open networks ("1")
        // the password row becomes INVISIBLE and keeps its space; otherwise it is shown.
        val str = getSsidSucurityType(lastConnectedSSID)
        if (str.equals("1", ignoreCase = true)) {
            ssidKeyManually = "1"
            val layout = wifiView.findViewById<LinearLayout>(R.id.lay_pass) as LinearLayout
            layout.visibility = View.INVISIBLE
        } else {
            ssidKeyManually = str
            val layout = wifiView.findViewById<LinearLayout>(R.id.lay_pass) as LinearLayout
            layout.visibility = View.VISIBLE
        }

        // Maps the code to a spinner position: "2" → 2, "3" → 1, anything else → 0. This is the
        // reverse of the mapping in onItemSelected below.
        if (ssidKeyManually.equals("2", ignoreCase = true)) {
            (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(2)
        } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
            (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(1)
        } else {
            (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(0)
        }

        (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View,
                position: Int,
                id: Long
            ) {
                // Position 0 sets "1" and hides the password row with GONE; position 1 sets "3";
                // any other position sets "2". In both of the last two cases the row is shown.
                when (position) {
                    0 -> {
                        ssidKeyManually = "1"
                        val layout =
                            wifiView.findViewById(R.id.lay_pass) as LinearLayout
                        layout.visibility = View.GONE
                    }

                    1 -> {
                        ssidKeyManually = "3"
                        val layout =
                            wifiView.findViewById(R.id.lay_pass) as LinearLayout
                        layout.visibility = View.VISIBLE
                    }

                    else -> {
                        ssidKeyManually = "2"
                        val layout =
                            wifiView.findViewById(R.id.lay_pass) as LinearLayout
                        layout.visibility = View.VISIBLE
                    }
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {

            }
        }

        try {
            // Adds density × 10 + 5.5 pixels of left padding to the checkbox. At density 2.0 that
            // is 25.5, truncated to 25 px. Any failure is ignored.
            val  scale =  resources.displayMetrics.density;
            var leftPad = wifiView.findViewById<View>(R.id.cbShowPwd) as CheckBox;
            leftPad.setPadding(leftPad.paddingLeft + (scale * 10 + 5.5f).toInt(),
                leftPad.paddingTop,
                leftPad.paddingRight,
                leftPad.paddingBottom);
        } catch (e: java.lang.Exception) {
        }

        (wifiView.findViewById<View>(R.id.cbShowPwd) as CheckBox)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (!isChecked) {
                    (wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText)
                        .transformationMethod = PasswordTransformationMethod.getInstance()
                    (wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText).setSelection((wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText).length())
                } else {
                    (wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText)
                        .transformationMethod = HideReturnsTransformationMethod.getInstance()
                    (wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText).setSelection((wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText).length())
                }
            }


        // Lists the trimmed SSIDs. Tapping one copies it into the SSID field and re-runs the
        // security detection and spinner sync used for the pre-filled network.
        val adapter1 = ArrayAdapter(
            this,
            R.layout.centertextlayout,
            R.id.text1,
            wifiSSIDArray
        )

        (wifiView.findViewById<View>(R.id.lstwifinetworkManually) as ListView).adapter = adapter1
        (wifiView.findViewById<View>(R.id.lstwifinetworkManually) as ListView)
            .onItemClickListener =
            AdapterView.OnItemClickListener { arg0, arg1, position, arg3 ->
                val strWifi = wifiSSIDArray[position]
                (wifiView.findViewById<View>(R.id.smartSSID) as EditText).setText(strWifi)

                // Same lookup as for the pre-filled network. An SSID absent from the scan results
                // is treated as open ("1").
                val str = getSsidSucurityType(strWifi)
                if (str.equals("1", ignoreCase = true)) {
                    ssidKeyManually = "1"
                    val layout = wifiView.findViewById(R.id.lay_pass) as LinearLayout
                    layout.visibility = View.INVISIBLE
                } else {
                    ssidKeyManually = str
                    val layout = wifiView.findViewById(R.id.lay_pass) as LinearLayout
                    layout.visibility = View.VISIBLE
                }

                if (ssidKeyManually.equals("2", ignoreCase = true)) {
                    (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(2)
                } else if (ssidKeyManually.equals("3", ignoreCase = true)) {
                    (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(1)
                } else {
                    (wifiView.findViewById<View>(R.id.sp_ssidPin) as Spinner).setSelection(0)
                }
            }


        (wifiView.findViewById<View>(R.id.tv_lable) as TextView).setOnClickListener {
            // The label toggles the network list between VISIBLE and GONE.
            if ((wifiView.findViewById<View>(R.id.lstwifinetworkManually) as ListView).visibility == View.VISIBLE)
                (wifiView.findViewById<View>(R.id.lstwifinetworkManually) as ListView).visibility = View.GONE
            else
                (wifiView.findViewById<View>(R.id.lstwifinetworkManually) as ListView).visibility = View.VISIBLE

        }

        (wifiView.findViewById(R.id.lstwifinetworkManually) as ListView).setOnTouchListener(SelectWifidialog5)

        (wifiView.findViewById(R.id.btn_ssid_go) as Button).setOnClickListener {
            // Set before validating so any scan broadcast still arriving is ignored from this
            // point on.
            isCallApi = true
            val cd = ConnectionDetector(this@ActivityWifiInstruction)
            // Validation runs only when ConnectionDetector reports a connection. Otherwise the
            // no-internet dialog is shown and nothing is sent.
            if (cd.isConnectingToInternet) {
                Utility.hideSoftKeyBoard(this@ActivityWifiInstruction)

                validation()

            } else {
                val msgnointernet = resources.getString(R.string.alert_msg_nointernet)
                Utility.createDialog(msgnointernet, this@ActivityWifiInstruction)
            }
        }

        (wifiView.findViewById(R.id.btn_cancel_wifi) as Button).setOnClickListener(SelectWifidialog7(dialog))

        dialog.show()


    }

    /**
     * Copies the fields, checks them against the rules for the current security code, then sends
     * the settings to the camera if the phone is on its hotspot. If it is not, it offers a
     * shortcut to the Wi-Fi settings instead.
     */
    private fun validation() {

        ssid = (wifiView.findViewById<View>(R.id.smartSSID) as EditText).text.toString()
        uPsw = (wifiView.findViewById<View>(R.id.smartSSIDPassword) as EditText).text.toString()
        // For an open network only the SSID is checked; the password field is ignored.
        if (ssidKeyManually == "1") {
            // trim { it <= ' ' } removes spaces and control characters, so an SSID of "   " counts
            // as empty.
            if (ssid.trim { it <= ' ' }.isEmpty()) {
                val msg = resources.getString(R.string.wifi_msg_validaiton_ssid_only)
                Utility.createDialog(msg, this@ActivityWifiInstruction)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&")) {
                val msg =
                    resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(
                        R.string.wifi_notallowchar2
                    )
                Utility.createDialog(msg, this)

            } else {

                // Sending only works while the phone is on the camera hotspot, because the
                // requests go to the camera directly.
                if (cameraHospotNetworkConnected()) {
                    // A hotspot name containing "IPC_BELREMEX" selects the two-step flow (MAC
                    // lookup, then network settings). Any other name uses the single CGI POST,
                    // which carries the security code.
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        // The thread-pool executor lets this task run alongside other AsyncTasks.
                        // No arguments are passed.
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                        )
                    } else {
                        SmartCamConfigAsyncThread().execute(ssidKeyManually)
                    }
                } else {

                    // The phone is not on the hotspot, so the dialog names it, offers to open the
                    // Wi-Fi settings and otherwise does nothing. The user has to join it manually
                    // and press Go again.
                    val alertDialogBuilder = AlertDialog.Builder(this@ActivityWifiInstruction)
                    alertDialogBuilder.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialogBuilder.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, id ->
                        try {
                            val setWifiIntent = Intent(
                                Settings.ACTION_WIFI_SETTINGS
                            )
                            startActivity(setWifiIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialogBuilder.setNegativeButton(
                        resources.getString(R.string.str_cancel), ValidationListener3
                    )
                    alertDialogBuilder.show()

                }
            }
        } else {
            // For WEP or WPA, both the SSID and the password must be non-blank, and both checks
            // show the same message.
            if (ssid.trim { it <= ' ' }.isEmpty()) {
                val msgectconfigure = resources.getString(R.string.wifi_msg_validaiton_ssid)
                Utility.createDialog(msgectconfigure, this@ActivityWifiInstruction)

            } else if (uPsw.trim { it <= ' ' }.isEmpty()) {
                val msgectconfigure = resources.getString(R.string.wifi_msg_validaiton_ssid)
                Utility.createDialog(msgectconfigure, this@ActivityWifiInstruction)
            } else if (ssid.contains(";") || ssid.contains("\\") || ssid.contains("&") || uPsw.contains(
                    ";"
                ) || uPsw.contains("\\") || uPsw.contains("&")
            ) {
                // The characters ; \ and & are rejected in either field, and the message lists
                // them between two string resources.
                val msg =
                    resources.getString(R.string.wifi_notallowchar1) + " ; \\ & " + resources.getString(
                        R.string.wifi_notallowchar3
                    )
                Utility.createDialog(msg, this)

            } else {
                if (cameraHospotNetworkConnected()) {
                    if (wifiSSID!!.contains("IPC_BELREMEX")) {
                        getProCameraMacAddress().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                        )
                    } else {
                        SmartCamConfigAsyncThread().execute(ssidKeyManually)
                    }
                } else {

                    val alertDialogBuilder = AlertDialog.Builder(this@ActivityWifiInstruction)
                    alertDialogBuilder.setMessage(
                        resources.getString(R.string.wifi_manuallyconnect1) + " " + wifiSSID + resources.getString(
                            R.string.wifi_manuallyconnect2
                        )
                    )
                    alertDialogBuilder.setPositiveButton(
                        resources.getString(R.string.action_settings)
                    ) { dialog, id ->
                        try {
                            val setWifiIntent = Intent(
                                Settings.ACTION_WIFI_SETTINGS
                            )
                            startActivity(setWifiIntent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    alertDialogBuilder.setNegativeButton(
                        resources.getString(R.string.str_cancel), ValidationListener7
                    )
                    alertDialogBuilder.show()

                }

            }
        }
    }

    /**
     * Returns true when the current connection's SSID, as WifiInfo reports it with its quotes,
     * contains the hotspot name. For example, "\"Cam_34567\"" contains Cam_34567.
     */
    private fun cameraHospotNetworkConnected(): Boolean {
        var isHospotNetwork = false
        //Getting current connected ssid...
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifi.connectionInfo
        val connectedSSid = wifiInfo.ssid
        if (connectedSSid.contains(wifiSSID!!)) {
            isHospotNetwork = true
        }
        return isHospotNetwork
    }

    /**
     * Finds the first scan result whose SSID equals the argument exactly, case included. Its
     * capabilities give "3" if they contain WPA (which includes WPA2 entries), otherwise "2" if
     * they contain WEP. An open network, or a name not found in the results, gives "1".
     */
    fun getSsidSucurityType(ssid: String): String {
        var str = "1"
        val networkList = wifi.scanResults
        if (networkList != null) {
            for (network in networkList) {
                if (network.SSID == ssid) {
                    if (network.capabilities.contains("WPA")) {
                        str = "3"
                    } else if (network.capabilities.contains("WEP")) {
                        str = "2"
                    }
                    break
                }
            }
        }

        return str
    }

    /**
     * Sends the chosen network to the camera in one POST to Constants.setWifiCGIURL. params[0] is
     * the security code, and the SSID and password come from the activity's fields.
     */
    private inner class SmartCamConfigAsyncThread : AsyncTask<String, Void, String>() {
        val activity = this@ActivityWifiInstruction
        override fun onPreExecute() {
            CustomWidgets.CustomProgressBar(this@ActivityWifiInstruction)
            CustomWidgets.CustomProgressBarVisibility(true)

            // Cleared while the request runs; the outcome in onPostExecute sets it to true again.
            isCallApi = false
        }

        /**
         * Returns "fail" unless the camera answers HTTP 200, in which case it returns an empty
         * string.
         */
        override fun doInBackground(vararg params: String): String {
            var status = "fail"
            val getSecurityType = params[0]

            var encodedSSID = ""
            var password = ""
            try {

                // Uri.encode percent-encodes the SSID, so "My Net" becomes My%20Net in the body.
                encodedSSID = Uri.encode(ssid)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // The key is sent only for secured networks; open networks send an empty key.
                password = if (ssidKeyManually != "1") {
                    Uri.encode(uPsw)
                } else {
                    ""
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // The body is built from the constant parameter prefixes, each followed by its
                // value, in the order type, SSID, key.
                val postData: String = Constants.setWifiCGIURLParamType +
                        getSecurityType +
                        Constants.setWifiCGIURLParamSsid +
                        encodedSSID +
                        Constants.setWifiCGIURLParamKey +
                        password


                //Creating a url for CGI
                val obj = URL(Constants.setWifiCGIURL)
                //Creating a connection
                val con = obj.openConnection()
                val httpCon = con as HttpURLConnection
                //Setting output to true
                httpCon.doOutput = true
                //Setting request method to POST
                httpCon.requestMethod = "POST"
                //Writing the post data to the HTTP request body
                val httpRequestBodyWriter = OutputStreamWriter(httpCon.outputStream)
                httpRequestBodyWriter.write(postData)
                httpRequestBodyWriter.flush()
                httpRequestBodyWriter.close()
                //reading the response
                val responseCode = httpCon.responseCode


                // Any other status, or an exception before this point, leaves status as "fail".
                if (responseCode == 200) {
                    status = ""
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }



            return status
        }

        // onPostExecute displays the results of the AsyncTask.
        override fun onPostExecute(result: String) {
            // On success it waits 20000 ms, then hides the progress bar, sets result code 1 and
            // finishes. On failure it shows the not-connected dialog and keeps the sheet open for
            // another try.
            if (result != "fail") {
                Handler().postDelayed(Runnable {
                    CustomWidgets.CustomProgressBarVisibility(false)
                    isCallApi = true
                    setResult(1, Intent())
                    finish()
                }, 20000)
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                isCallApi = true
                val msgectconfigure = resources.getString(R.string.alert_msg_notConnect_server)
                Utility.createDialog(msgectconfigure, this@ActivityWifiInstruction)

            }
        }
    }


    /**
     * Turns each scan broadcast into a newline-joined string of SSIDs and hands it on while
     * isCallApi is false. Results with a null entry or an empty SSID, such as hidden networks, are
     * skipped.
     */
    private inner class WifiScanReceiver : BroadcastReceiver() {

        override fun onReceive(c: Context, intent: Intent) {
            var scanResults: List<ScanResult>? = null
            try {
                // If reading the results throws, scanResults stays null and an empty string is
                // passed on, which counts as a failed scan.
                scanResults = wifi.scanResults
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val sb = StringBuffer()
            if (scanResults != null) {
                var i = scanResults.size
                // The pre-decrement walks indices size − 1 down to 0. For three results that is 2,
                // 1, 0.
                while (--i >= 0) {
                    val resultWifi = scanResults.get(i)
                    if (resultWifi != null && !TextUtils.isEmpty(resultWifi.SSID)) {
                        sb.append(resultWifi.SSID + "\n")
                    }
                }
            }


            // Once the hotspot is matched, or the flow has given up or moved on to sending,
            // broadcasts are ignored.
            if (!isCallApi) {
                setScanWifiListAndConnectUsingUuid(sb.toString())
            }

        }
    }

    /**
     * Queues an authenticated GET for the camera's device info, with opType=get. AndroidNetworking
     * runs it asynchronously, so doInBackground returns "" at once. The reply reaches
     * ProCameraMacAddressListener, which goes on to start getProCameraConfig.
     */
    private inner class getProCameraMacAddress : AsyncTask<String, String, String>() {
        val activity = this@ActivityWifiInstruction
        internal var basicAuth: String? = null
        internal lateinit var url: String
        internal var username: String? = null

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                url = "http://192.168.88.1/cgi-bin/getdeviceinfo.cgi"
                    // The request sends fixed basic-auth credentials in the Authorization header,
                    // and its URL first goes through Constants.atHost.
                    AndroidNetworking.get(Constants.atHost("http://192.168.88.1/cgi-bin/getdeviceinfo.cgi"))
                        .addQueryParameter("opType", "get")
                        .addHeaders("Authorization", Credentials.basic("admin", "admin"))

                        .build()
                        .getAsString(ProCameraMacAddressListener(this))

            } catch (e: Exception) {
                e.printStackTrace()
            }


            return ""
        }
    }


    /**
     * Posts the chosen network to the camera's netinfo CGI as an "setnewwifi" operation. The body
     * carries fixed mode fields, the SSID, the WPA key and the MAC address. onPostExecute shows
     * the progress bar and clears isCallApi after the request has been queued; the listener's
     * outcome sets the flag again.
     */
    private inner class getProCameraConfig : AsyncTask<String, String, String>() {
        val activity = this@ActivityWifiInstruction
        internal var basicAuth: String? = null
        internal lateinit var url: String
        internal var username: String? = null

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            CustomWidgets.CustomProgressBar(this@ActivityWifiInstruction)
            CustomWidgets.CustomProgressBarVisibility(true)
            isCallApi = false

        }

        override fun doInBackground(vararg strings: String): String {
            var encodedSSID = ""
            var password:String = ""

            try {
                // The SSID is sent as typed, without the Uri.encode step used by the single-POST
                // path.
                encodedSSID = ssid

            }catch (e:Exception){
                try {
                    e.printStackTrace()
                }catch (e1:Exception){
                    e1.printStackTrace()
                    return ""
                }
            }

            try {

                // The WPA key is empty for open networks. For secured networks it is the typed
                // password.
                password = try {
                    if (ssidKeyManually != "1") {
                        uPsw
                    } else {
                        ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }


                url = "http://192.168.88.1/cgi-bin/netinfo.cgi"

                AndroidNetworking.post(Constants.atHost("http://192.168.88.1/cgi-bin/netinfo.cgi"))
                    .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                    .setContentType("text/plain")
                    .addBodyParameter("opType", "setnewwifi")
                    .addBodyParameter("ssid_input", encodedSSID)
                    .addBodyParameter("Security_mode", "4")
                    .addBodyParameter("KeyType_slct", "-1")
                    .addBodyParameter("KeyIndex_slct", "2")
                    .addBodyParameter("key_input", "")
                    .addBodyParameter("key_wpa_input", password)
                    .addBodyParameter("wifi_enable", "1")
                    .addBodyParameter("SecurityType_slct", "0")
                    .addBodyParameter("SecurityType_wpa_slct", "0")
                    .addBodyParameter("chn", "1")
                    .addBodyParameter("macaddr", macaddress)
                    .build()
                    .getAsString(object : StringRequestListener {
                        override fun onResponse(response: String) {
                            // Treats the reply as flat JSON: braces are removed, it is split on
                            // commas, the second pair is taken, split on colons and trimmed. For
                            // {"a":"0","ret_code":"1"} this gives ["\"ret_code\"", "\"1\""].
                            val retCode = response.replace("{", "").replace("}", "").split(",")
                                .getOrNull(1)?.split(":")?.map { it.trim() }
                            // Only that exact pair counts as success. Anything else, including a
                            // reply with fewer than two fields, hides the progress bar and shows
                            // the not-connected dialog.
                            if (retCode == null || retCode.size < 2 || !retCode[0].equals("\"ret_code\"", ignoreCase = true) || !retCode[1].equals("\"1\"", ignoreCase = true)) {
                                CustomWidgets.CustomProgressBarVisibility(false)
                                isCallApi = true
                                Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this@ActivityWifiInstruction)
                                return
                            }
                            // On success it marks the camera as a pro camera, stores the camera's
                            // address, port and fixed credentials in the scan preferences, sets
                            // result code 1 and finishes right away, without the 20-second wait
                            // used by the other path.
                            getSharedPreferences(
                                Constants.CAMERA_PREFERENCES,
                                Context.MODE_PRIVATE
                            ).edit().putString(Constants.ISPROCAMFLAG, "1").apply()
                            val editor = getSharedPreferences(
                                Constants.SCAN_QR_PREFERENCES,
                                Context.MODE_PRIVATE
                            ).edit()
                            editor.putString(
                                Constants.IP,
                                "192.168.88.1"
                            )
                            editor.putString(Constants.PORT, "8000")
                            editor.putString(Constants.USER, "admin")
                            editor.putString(Constants.PASS, "admin")
                            editor.apply()
                            CustomWidgets.CustomProgressBarVisibility(false)
                            isCallApi = true
                            setResult(1, Intent())
                            finish()
                        }

                        // A network error hides the progress bar and sets the flag back to true
                        // without showing a message, so the sheet stays open.
                        override fun onError(anError: ANError) {
                            CustomWidgets.CustomProgressBarVisibility(false)

                            isCallApi = true
                        }
                    })

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

    }

    /**
     * Handles the device-info reply. It copies the MAC address when the expected field is present
     * and then always starts getProCameraConfig, so a reply without the MAC address still leads to
     * the settings POST, sent with the current value of macaddress.
     */
    private class ProCameraMacAddressListener(private val address: getProCameraMacAddress) : StringRequestListener {

        override fun onResponse(response: String) {
            Log.d("System out", "onResponse: getProCameraConfig $response")
            val withoutIndent = response.replace("{", "").replace("}", "")
            val responseStr = withoutIndent.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (responseStr.size > 14) {
                // The reply is treated as flat JSON split on commas, so index 14 is assumed to
                // hold the "macaddress" pair; a shorter reply skips the lookup.
                Log.d("System out", "onResponse: for loop: " + responseStr[14])
                // The limit of 2 splits only at the first colon, so the colons inside the MAC
                // address stay. "\"macaddress\":\"AA:BB\"" gives ["\"macaddress\"", "\"AA:BB\""],
                // and removing the quotes leaves AA:BB.
                val macaddress = responseStr[14].split(":".toRegex(), 2)
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (macaddress[0].equals("\"macaddress\"", ignoreCase = true)) {
                    address.activity!!.macaddress = macaddress[1].replace("\"".toRegex(), "")
                }
            }

            // Chains the second request after the first reply.
            address.activity!!.getProCameraConfig().execute()
        }

        /**
         * A failed lookup shows the not-connected dialog and does not send the network settings.
         */
        override fun onError(anError: ANError) {
            Log.d("System out", "onError: $anError")
            CustomWidgets.CustomProgressBarVisibility(false)
            address.activity!!.isCallApi = true
            Utility.createDialog(address.activity!!.resources.getString(R.string.alert_msg_notConnect_server), address.activity!!)
        }
    }

    /**
     * Reads ret_code from the second comma-separated field of a reply. When it is "1", the
     * listener waits 20000 ms and then finishes the activity; any other value shows the
     * not-connected dialog. A reply with two or fewer fields is ignored.
     */
    private class ProCameraConfigListener(private val config: getProCameraConfig) : StringRequestListener {

        override fun onResponse(response: String) {
            Log.d("System out", "onResponse: getProCameraConfig " + response)
            var ssid: String = response.replace("{", "").replace("}", "")
            val getSsidAndPassword = ssid.split(",".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (getSsidAndPassword.size > 2) {
                Log.d("System out", "onResponse: for loop: " + getSsidAndPassword[1])
                val getRetCode = getSsidAndPassword[1].split(":".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                if (getRetCode[0].equals("\"ret_code\"", ignoreCase = true) && getRetCode[1].equals("\"1\"", ignoreCase = true)) {
                    /*ProCameraConfig finish*/
                    Handler().postDelayed({
                        CustomWidgets.CustomProgressBarVisibility(false)
                        config.activity!!.isCallApi = true
                        config.activity!!.finish()
                    }, 20000)
                } else {
                    CustomWidgets.CustomProgressBarVisibility(false)
                    config.activity!!.isCallApi = true

                    var str = config.activity!!.resources.getString(R.string.alert_msg_notConnect_server)
                    Utility.createDialog(str, config.activity!!)
                }
            }
        }

        /**
         * Network errors hide the progress bar and show the not-connected dialog.
         */
        override fun onError(anError: ANError) {
            Log.d("System out", "onError: $anError")
            CustomWidgets.CustomProgressBarVisibility(false)
            config.activity!!.isCallApi = true
            Utility.createDialog(config.activity!!.resources.getString(R.string.alert_msg_notConnect_server), config.activity!!)
        }
    }

    /**
     * Delayed finish step: hides the progress bar, sets isCallApi to true and finishes the
     * activity the task belongs to. Any exception is swallowed.
     */
    private class SmartCamConfigRunnable(private val thread: SmartCamConfigAsyncThread) : Runnable {
        override fun run() {
            try {
                CustomWidgets.CustomProgressBarVisibility(false)
                /*SmartCamConfig finish*/
                thread.activity!!.isCallApi = true
                thread.activity!!.finish()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Does nothing, so the Cancel button only closes the alert and leaves the configuration sheet
     * as it was.
     */
    internal object ValidationListener3 : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }

    /**
     * Click handler that checks the preconditions for scanning before starting. If Wi-Fi is off it
     * offers the Wi-Fi settings. On Android 6.0 (API 23) and later it also requires the network
     * location provider and otherwise offers the location settings. Once these pass, it dismisses
     * the sheet, registers the scan receiver and calls setupWifiSettings.
     */
    internal class InstructionDialog4(private val instruction: ActivityWifiInstruction?, private val dialog: BottomSheetDialog?) : View.OnClickListener {

        override fun onClick(v: View) {
            try {
                val wifiManager = instruction!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                //check if wifi enabled
                if (!wifiManager.isWifiEnabled) {
                    val dialogWIFI = AlertDialog.Builder(instruction)
                    dialogWIFI.setMessage(instruction.resources.getString(R.string.wifi_manual_connect))
                    dialogWIFI.setPositiveButton(instruction.resources.getString(R.string.action_settings), object : DialogInterface.OnClickListener {
                        override fun onClick(paramDialogInterface: DialogInterface, paramInt: Int) {
                            try {
                                val wifiIntent = Intent(Settings.ACTION_WIFI_SETTINGS)
                                instruction.startActivity(wifiIntent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                    dialogWIFI.setNegativeButton(instruction.resources.getString(R.string.str_cancel)) { paramDialogInterface, paramInt -> }
                    dialogWIFI.show()
                } else {
                    // From API 23, Android returns Wi-Fi scan results only while location is
                    // enabled, so the location provider is checked first. If the check throws, the
                    // provider is treated as off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val lm = instruction.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                        var networkLocationEnabled = false

                        try {

                            networkLocationEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        } catch (ex: Exception) {
                        }

                        if (!networkLocationEnabled) {

                            val dialogDual = android.app.AlertDialog.Builder(instruction)
                            dialogDual.setMessage("Enable Location Service For Wifi Setup on android Version 23 and above Devices")
                            dialogDual.setPositiveButton("Enable", object : DialogInterface.OnClickListener {
                                override fun onClick(paramDialogInterface: DialogInterface, paramInt: Int) {
                                    try {
                                        instruction.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }

                                }
                            })
                            dialogDual.setNegativeButton("Cancel") { paramDialogInterface, paramInt -> }
                            dialogDual.show()
                        } else {
                            dialog!!.dismiss()

                            instruction.registerReceiver(instruction.wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                            instruction.setupWifiSettings()
                        }

                    } else {
                        dialog!!.dismiss()

                        instruction.registerReceiver(instruction.wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                        instruction.setupWifiSettings()
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Touch handler for the network list inside a bottom sheet. On press it asks the parent not to
     * intercept touches, so dragging scrolls the list instead of moving the sheet, and on release
     * it allows that again. The event is then passed to the list and counted as handled.
     */
    internal object SelectWifidialog5 : View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN ->
                    // Prevent parent view from handling this event.
                    v.parent.requestDisallowInterceptTouchEvent(true)

                MotionEvent.ACTION_UP ->
                    // Re-allow parent events
                    v.parent.requestDisallowInterceptTouchEvent(false)

                else -> {
                }
            }

            // The list processes the event itself, and returning true marks it as consumed here.
            v.onTouchEvent(event)
            return true
        }
    }

    /**
     * Dismisses only the configuration sheet; the activity stays open.
     */
    internal class SelectWifidialog7(private val dialog: BottomSheetDialog) : View.OnClickListener {

        override fun onClick(v: View) {
                dialog.dismiss()
        }
    }

    /**
     * Does nothing, so Cancel only closes the alert.
     */
    internal object ValidationListener7 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }

    /**
     * Image-cycling runnable for instrImg2 that reposts itself every 300 ms. The Ref holders let
     * the counter, handler and runnable be shared with the code that creates it. The counter wraps
     * before use, so with three images it shows 0, 1, 2, then resets from 3 to 0.
     */
    internal class InstructionDialog2(private val count: Ref.IntRef,
                                      private val imgArr: IntArray,
                                      private val view: View,
                                      private val handler: Ref.ObjectRef<Handler>,
                                      private val runnable: Ref.ObjectRef<Runnable>) : Runnable {

        override fun run() {
            if (count.element == imgArr.size) {
                count.element = 0
            }
            view.findViewById<ImageView>(R.id.instrImg2).setImageResource(imgArr[count.element])
            count.element++
            handler.element!!.postDelayed(runnable.element, 300)
        }
    }

    /**
     * Same cycling as InstructionDialog2, applied to instrImg3 and reposted every 1000 ms.
     */
    internal class InstructionDialog3(private val count: Ref.IntRef,
                                      private val imgArr: IntArray,
                                      private val view: View,
                                      private val handler: Ref.ObjectRef<Handler>,
                                      private val runnable: Ref.ObjectRef<Runnable>) : Runnable {

        override fun run() {
            if (count.element == imgArr.size) {
                count.element = 0
            }
            view.findViewById<ImageView>(R.id.instrImg3).setImageResource(imgArr[count.element])
            count.element++
            handler.element!!.postDelayed(runnable.element, 1000)
        }
    }
}
