package com.belremex.activity

import android.annotation.SuppressLint
import android.content.IntentFilter
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import android.view.View
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import encoder.vmukti.provisioning.AppSettings
import kotlinx.android.synthetic.main.instructionsetcamera.view.*

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {

    private val vObjectSetting = VmuktiObject.getInstance(this)

    /**
     * Camera settings that are sent to the device.
     */
    lateinit var getSettings: AppSettings

    lateinit var listTZValue :ArrayList<String>

    /**
     * Scans Wifi which is in range and store on  wifiSSIDArray.
     */
    private lateinit var wifiSSIDArray: Array<String>

    /**
     * Initialize uuidSmtCam by null.
     */
    private var uuidSmtCam: String? = null

    /**
     * Initialize Count By 0.
     */
    private var scanWifiCount = 0

    /**
     * Initialize wifiSSID by null.
     */
    private var wifiSSID: String? = null


    /**
     * Lateinit the wifi.
     * Initialize wasWifiEnabled by false
     */
    lateinit var wifi: WifiManager
    private var wasWifiEnabled = false


    /**
     * Get The network of wifi.
     */
    internal var savedNetworks: List<WifiConfiguration>? = null

    /**
     * Initialize ssid by null.
     */
    private var ssid: String? = null

    /**
     * Initialize isCallApi by false.
     */
    var isCallApi = false

    /**
     * last connected previou ssid.
     */
    lateinit var lastConnectedSSID: String

    /**
     * set the wifi reciever
     */
    var wifiReciever: WifiScanReceiver? = null

    /**
     * Enables Wi-Fi, remembers the current SSID and starts scanning for the camera's access point.
     */
    fun setupWifiSettings() {
        uuidSmtCam = vObjectSetting.getBeanCamera().deviceid
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        isCallApi = false
        wifi = this!!.applicationContext
            .getSystemService(WIFI_SERVICE) as WifiManager
        // Remembered so that restoreSavedWifiState can switch Wi-Fi back off if it was off before.
        wasWifiEnabled = wifi.isWifiEnabled
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = true
        }
        try {
            var connectionInfo: WifiInfo = wifi.getConnectionInfo()
            // getSSID returns the name in double quotes, and the quotes are stripped here. If this
            // fails, lastConnectedSSID stays uninitialized and reading it later throws.
            lastConnectedSSID = connectionInfo.getSSID()
            lastConnectedSSID = lastConnectedSSID.replace("\"", "")
        } catch (e: Exception) {
        }
        wifiReciever = WifiScanReceiver()
        // Scan results come back through WifiScanReceiver. The receiver stays registered until the
        // camera SSID is found.
        registerReceiver(wifiReciever, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifi.startScan()
    }

    /**
     * Looks for the camera's SSID in the scan result and connects to it, or scans again.
     */
    private fun setScanWifiListAndConnectUsingUuid(result: String) {
        // An empty result is ignored entirely. No retry is started and scanWifiCount is not
        // increased, so the progress bar stays visible.
        if (result != "") {
            var list: List<String> =
                result.split("\n".toRegex())
            wifiSSIDArray =
                list.dropLastWhile { it.isEmpty() }.toTypedArray()
            wifiSSIDArray = HashSet(wifiSSIDArray.toList()).toTypedArray()
            // The split on "\n" expects one SSID per line. dropLastWhile removes the trailing
            // empty entries a final newline leaves. Converting through a HashSet removes
            // duplicates but does not keep the scan order, so which SSID matches first can vary
            // between scans.
            val length = uuidSmtCam!!.length
            // Matches on the last five characters of the device id or, failing that, on its first
            // three characters. The id must be at least five characters long, or substring throws.
            val last5CharSMTCam = uuidSmtCam!!.substring((length - 5), (length))
            val getMacPartOne = uuidSmtCam!!.substring((0), (3))
            var wifiSsidFound = false
            for (i in wifiSSIDArray.indices) {
                // The first SSID containing either part wins. Any nearby network whose name
                // happens to contain the three-character prefix can be picked instead of the
                // camera.
                if (wifiSSIDArray[i]!!.contains(last5CharSMTCam) || wifiSSIDArray[i]!!.contains(
                        getMacPartOne
                    )
                ) {
                    wifiSSID = wifiSSIDArray[i]
                    wifiSsidFound = true
                    break
                }
            }
            if (wifiSsidFound) {
                val wifiSSIDArrayList: MutableList<String> = wifiSSIDArray.toMutableList()
                try {
                    // Removes the matched SSID and its upper-case form, so the list offered by
                    // selectWifidialog no longer contains the camera's access point.
                    wifiSSIDArrayList.remove(wifiSSID)
                }catch (e:Exception)
                {

                }

                try {
                    wifiSSIDArrayList.remove(wifiSSID!!.toUpperCase())

                }catch (e:Exception){

                }

                wifiSSIDArray = wifiSSIDArrayList.toTypedArray()
                // The receiver is unregistered before connecting, so later scan results no longer
                // reach this activity.
                unregisterReceiver(wifiReciever)
                SpecificSSIDConnect(wifiSSID)
                CustomWidgets.CustomProgressBarVisibility(false)
                isCallApi = true
                Utility.hideSoftKeyBoard(this)
                selectWifidialog()
            } else {
                scanWifiCount++
                if (scanWifiCount > 5) {
                    CustomWidgets.CustomProgressBarVisibility(false)
                    isCallApi = true
                    scanWifiCount = 0
                    Utility.createDialog(resources.getString(R.string.wifi_lbl_cannotfindcamera), this)
                } else {
                    wifi.startScan()
                }
            }
        }
    }

    /**
     * to connect with specific SSID
     */
    public fun SpecificSSIDConnect(ssid: String?) {
        connectToAP(ssid, "")
    }

    /**
     * For connection to wifi
     */
    fun connectToAP(networkSSID: String?, networkPasskey: String) {
        try {
            var conf = WifiConfiguration()
            // Android expects SSIDs and WEP keys wrapped in double quotes. With an empty passkey
            // the network is added as an open network with a quoted empty WEP key.
            conf.SSID = "\"" + networkSSID + "\""
            conf.wepKeys[0] = "\"" + networkPasskey + "\""
            conf.wepTxKeyIndex = 0
            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
            wifi.addNetwork(conf)
            val list = wifi.getConfiguredNetworks()
            for (i in list) {
                // The configured list holds quoted SSIDs, so the comparison adds the same quotes
                // and ignores case.
                if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"", true)) {
                    saveWifiState()
                    wifi.enableNetwork(i.networkId, true)
                    try {
                        // Blocks the calling thread for two seconds to give the switch to the
                        // camera network time to happen. On the main thread this freezes the UI
                        // for that time.
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    // Re-enables the networks that were current or enabled before, with
                    // disableOthers=false, so they stay available alongside the camera network.
                    restoreSavedWifiState()
                    break
                }
            }
        }catch (e:Exception)
        {

        }


    }

    /**
     * save wifi state
     */
    private fun saveWifiState() {
        // Taken after the network was added, so savedNetworks already contains the camera
        // configuration.
        wasWifiEnabled = wifi.isWifiEnabled
        savedNetworks = wifi.configuredNetworks
    }

    /**
     * Restore saved Wifi state
     */
    private fun restoreSavedWifiState() {
        if (!wasWifiEnabled) {
            wifi.isWifiEnabled = false
        }

        if (savedNetworks != null) {
            val n = savedNetworks!!.size
            for (i in 0 until n) {
                if ((savedNetworks!![i].status == WifiConfiguration.Status.CURRENT) || (savedNetworks!![i].status == WifiConfiguration.Status.ENABLED)) {
                    wifi.enableNetwork(savedNetworks!![i].networkId, false)
                }
            }
        }
    }

    /**
     * for setting the time zone values
     */
    fun setSendTimeZone() {
        listTZValue= ArrayList(applicationContext.resources.getStringArray(R.array.timeZoneValue).toList())
        val countries = resources.getStringArray(R.array.arrTimeZone)
        // Maps the time zone label shown on screen to the value array by position. The two arrays
        // must stay in the same order. If the label is not found, indexOf returns -1 and the
        // lookup throws.
        val position:Int = countries.indexOf(findViewById<TextView>(R.id.tv_time_zone).text.toString())
        getSettings.timeCfg.timeZone =listTZValue[position]
        getSettings.timeCfg.tz =listTZValue[position]
    }

    /**
     * instruction dialog
     */

    @SuppressLint("InflateParams")
    private fun instructionDialog() {
        var instuuid = vObjectSetting.getBeanCamera().deviceid
        var handler: Handler? = null
        var handler1: Handler? = null
        var runnable : Runnable? = null
        var runnable1 : Runnable? = null
        val drawArray =
            intArrayOf(R.drawable.round, R.drawable.roundlight)


        val drawArray2 =
            intArrayOf(R.drawable.round, R.drawable.roundlight)

        var currentIndex = 0;
        var currentIndex2 = 0;
        val insview = layoutInflater.inflate(R.layout.instructionsetcamera, null)
        val insdia = BottomSheetDialog(this)
        insdia.setContentView(insview)

        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                if (currentIndex == 0) {
                    // setTextColor is given the resource id rather than the resolved color value.
                    insview.uuidvisit.setTextColor(R.color.white)
                    insview.uuidnumber.setTextColor(R.color.colorAccent)
                } else if (currentIndex == 1) {
                    insview.uuidnumber.setTextColor(R.color.white)
                    insview.uuidvisit.setTextColor(R.color.colorAccent)
                }
                insview.ststicator.setImageResource(drawArray.get(currentIndex))
                currentIndex++
                if (currentIndex >= drawArray.size) {
                    currentIndex = 0 // Reset to start from the beginning
                }
                // Re-posts itself every three seconds, alternating the two drawables. Nothing
                // removes these callbacks when the dialog is dismissed, so they keep running.
                handler?.postDelayed(this, 3000) // Set the interval to 3 seconds
            }
        }
        handler.postDelayed(runnable, 0)

        handler1 = Handler()
        runnable1 = object : Runnable {
            override fun run() {

                ///Second Ins Animation
                insview.stgetstarteadyto.setImageResource(drawArray2.get(currentIndex2))
                currentIndex2++
                if (currentIndex2 >= drawArray2.size) {
                    currentIndex2 = 0 // Reset to start from the beginning
                }
                handler1?.postDelayed(this, 3000) // Set the interval to 3 seconds
            }
        }

        handler1.postDelayed(runnable1, 0)

        insview.instContinuebtn.setOnClickListener {
            insdia.dismiss()
            // Wi-Fi setup only starts once the user confirms the instructions.
            setupWifiSettings()
        }
        insdia.show()
    }

}
