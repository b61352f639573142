/*
 * Settings screen for a networked camera whose UID and IP arrive as extras on the launching
 * intent. It shows the phone's current Wi-Fi SSID and the camera's identifiers, asks the camera
 * over HTTP for its network attributes to display its primary DNS and flag a suspicious value, and
 * lets the user edit three temperature values kept as static fields on LocalPlayerActivity, which
 * are written back in onPause. Two bottom-sheet dialogs are built once in onCreate and shown later
 * by click listeners: one confirms a camera clock sync through TimeSyncTask, the other opens the
 * system tethering screen. Network calls go through AndroidNetworking callbacks or AsyncTask
 * background work, and the UI is touched only from their result callbacks.
 */
package com.alnoVo.activity

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.belremex.R
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Credentials

class LocalSettingActivity : Activity() {
    internal var TAG: String = LocalSettingActivity::class.java.simpleName

    private var mContext: Context? = null
    private var txtCamSSID: TextView? = null
    internal var dialog: Dialog? = null

    lateinit var hotspotDialog: Dialog
    private var txtCamIp: TextView? = null
    private var txtPrimaryDNS: TextView? = null
    private var textDnsError: TextView? = null
    private var textmaxTemp: EditText? = null
    private var textminTemp: EditText? = null
    private var txtCamUdid: TextView? = null
    private var ll_wifisetup: LinearLayout? = null
    private var ll_setwifi: LinearLayout? = null
    private var llSetTime: LinearLayout? = null
    private var llHotspot: LinearLayout? = null
    private var btnChangeResolution: ToggleButton? = null
    private var cameraUid: String? = null
    private var cameraIpAddr: String? = null
    private var tempp: EditText? = null

    /**
     * Read fresh from WifiManager on every access. Android reports the SSID wrapped in double
     * quotes, so they are stripped. Depends on mContext, so it is only usable after onCreate has
     * assigned it.
     */
    private val connectedWifi: String
        get() {
            val wifiManager = mContext!!.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            var ssid = wifiInfo.ssid
            ssid = ssid.replace("\"", "")
            return ssid
        }

    // Current DateTime
    fun getCurrentTimeUsingDate(): String {
        try {
            val date = Date()
            val strDateFormat = "yyyy.MM.dd.HH.mm.ss"
            val dateFormat = SimpleDateFormat(strDateFormat)
            val formattedDate = dateFormat.format(date)
            Log.e(TAG, "Current date in format---> $formattedDate")
            return formattedDate
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_hotspot)

        // Must come before reading connectedWifi and before building the dialogs, since both
        // dereference mContext with !!.
        mContext = this

        val currentlyConnectedSsid = connectedWifi

        txtCamSSID = findViewById(R.id.textssid)
        txtCamSSID!!.text = currentlyConnectedSsid
        txtCamUdid = findViewById(R.id.textUDID)
        txtCamIp = findViewById(R.id.textCamIp)
        txtPrimaryDNS = findViewById(R.id.textCamDns)
        textDnsError = findViewById(R.id.textDnsError)
        textmaxTemp = findViewById(R.id.textmaxTemp)
        textminTemp = findViewById(R.id.textminTemp)

        btnChangeResolution = findViewById(R.id.btnChangeResolution)

        tempp = findViewById(R.id.tempp)

        // Either extra may be missing. A null IP then shows as blank text, and the string
        // templates used to build request URLs insert the literal text null as the host.
        cameraUid = intent.getStringExtra("selectedUid")
        cameraIpAddr = intent.getStringExtra("selectedIp")
        txtCamUdid!!.text = cameraUid
        txtCamIp!!.text = cameraIpAddr

        // Pre-fills the fields from the shared static values so that onPause can write back the
        // edits. Float.toString yields text such as 37.5, which toFloatOrNull later parses back
        // unchanged.
        textmaxTemp!!.setText(java.lang.Float.toString(LocalPlayerActivity.MAX_TEMP))
        textminTemp!!.setText(java.lang.Float.toString(LocalPlayerActivity.MIN_TEMP))
        tempp!!.setText(java.lang.Double.toString(LocalPlayerActivity.H_TEMP))

        ll_wifisetup = findViewById(R.id.ll_wifisetup)
        ll_wifisetup!!.setOnClickListener(clickOnWifiSetup)

        // Set Title
        setTitle(resources.getString(R.string.action_settings))

        llSetTime = findViewById(R.id.llSetTime)
        llSetTime!!.setOnClickListener(clickSetTime)
        llHotspot = findViewById(R.id.llHotspot)
        llHotspot!!.setOnClickListener(clickCreateHotspot)

        // Only switching the toggle on sends a request. Switching it off only logs, so no request
        // is sent for that direction.
        btnChangeResolution!!.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                //The toggle is enabled
                Log.d("System out", "HD:::")
                setCameraToHD().execute()

            } else {
                //The toggle is disabled
                Log.d("System out", "SD:::")
            }
        }

        // hotspotDialog is lateinit, so initHotspotPopup has to run before clickCreateHotspot can
        // fire, or showing it throws.
        initAlertPopup()
        initHotspotPopup()

        val btnBackLS = findViewById<View>(R.id.back_local_settings) as ImageView
        btnBackLS.setOnClickListener { this@LocalSettingActivity.finish() }

        // Despite its name, this is a plain method call that queues an asynchronous GET and
        // returns at once. Its result arrives later in the listener.
        GetDnsAsyncThread()


    }
    /**
     * Saving on pause means edits persist whenever the screen is left, including through the back
     * button. Text that does not parse keeps the previous value: for example, "abc" or an empty
     * field makes toFloatOrNull return null, so the old value is reassigned.
     */
    override fun onPause() {
        super.onPause()
        LocalPlayerActivity.MAX_TEMP = textmaxTemp!!.text.toString().toFloatOrNull() ?: LocalPlayerActivity.MAX_TEMP
        LocalPlayerActivity.MIN_TEMP = textminTemp!!.text.toString().toFloatOrNull() ?: LocalPlayerActivity.MIN_TEMP
        LocalPlayerActivity.H_TEMP = tempp!!.text.toString().toDoubleOrNull() ?: LocalPlayerActivity.H_TEMP
    }

    /**
     * Returns false even after handling the home item, so the event is reported as not consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> this@LocalSettingActivity.finish()

        }
        return false
    }

    /**
     * Every title change also reconfigures the action bar. If there is no action bar, actionBar!!
     * throws, the empty catch swallows the exception, and the title is silently not set.
     */
    override fun setTitle(title: CharSequence) {
        try {
            val actionBar = actionBar
            actionBar!!.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setIcon(R.drawable.camera_small)
            actionBar.setBackgroundDrawable(ColorDrawable(Color.parseColor("#04A0E5")))
            actionBar.title = title

        } catch (e: Exception) {

        }

    }

    private fun displayMsg(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Parses a body of quoted entries such as var fdnsip="x"; var gateway="y";. Quotes are
     * removed, the text is split on ';' and then each entry on '='. Keys are trimmed, so line
     * breaks between entries still match. A matching key with no value leaves arr of size one, so
     * arr[1] throws into the catch and nothing is updated.
     */
    fun GetDnsAsyncThread() {
        try {

            AndroidNetworking.get("http://$cameraIpAddr/web/cgi-bin/hi3510/param.cgi?cmd=getnetattr")
                    .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                    .build()
                    .getAsString(object : StringRequestListener {
                        override fun onResponse(response: String) {
                            // A body that is literally fail is ignored, the same sentinel the
                            // AsyncTask variants use for failure.
                            if (response != "fail") {
                                try {
                                    val string = response.replace("\"", "")
                                    val array = string.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    var fdnsthinfo = ""
                                    var gateway = ""
                                    for (i in array.indices) {
                                        val arr = array[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        if (arr[0].trim().equals("var fdnsip", ignoreCase = true)) {
                                            fdnsthinfo = arr[1]
                                        } else if (arr[0].trim().equals("var gateway", ignoreCase = true)) {
                                            gateway = arr[1]
                                        }
                                    }
                                    txtPrimaryDNS!!.text = fdnsthinfo
                                    // The warning is changed only when both values were found. It
                                    // is shown when the DNS is neither of the two fixed addresses
                                    // and differs from the gateway, and hidden otherwise. If
                                    // either value is missing, the visibility stays as the layout
                                    // set it.
                                    if (fdnsthinfo != "" && gateway != "") {
                                        if (fdnsthinfo == "8.8.8.8" || fdnsthinfo == "4.2.2.2") {
                                            textDnsError!!.visibility = View.INVISIBLE
                                        } else {
                                            if (fdnsthinfo != gateway) {
                                                textDnsError!!.visibility = View.VISIBLE
                                            } else {
                                                textDnsError!!.visibility = View.INVISIBLE
                                            }
                                        }
                                    }
                                } catch (e: Exception) {

                                }

                            }

                        }

                        // Failures are only logged, so the DNS text and warning keep their current
                        // state.
                        override fun onError(anError: ANError) {
                            Log.d("System out", "onError: $anError")

                        }


                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Compares everything before the last dot of the camera IP and of the given DNS. For example,
     * a.b.c.5 and a.b.c.1 both reduce to a.b.c, so the warning is hidden; a different prefix shows
     * it. A string with no dot reduces to an empty prefix. An empty DiscoveryDns leaves the
     * visibility untouched, and a null cameraIpAddr throws at the !!.
     */
    private fun DNSMatchorNot(DiscoveryDns: String) {
        var theIpAddr = "";
        var theFinalIp = "";

        if (DiscoveryDns != "") {
            //get the ip dynamically
            val ipAddrset = cameraIpAddr
            val ipLastLoc = ipAddrset!!.lastIndexOf(".")
            if (ipLastLoc != -1) {
                theIpAddr = ipAddrset.substring(0, ipLastLoc)
            }

            //get the discoveryDns dynamically
            val DiscoveryDnsInfoLastLoc = DiscoveryDns.lastIndexOf(".")
            if (DiscoveryDnsInfoLastLoc != -1) {
                theFinalIp = DiscoveryDns.substring(0, DiscoveryDnsInfoLastLoc)
            }


            if (!theIpAddr.equals(theFinalIp, ignoreCase = true)) {
                textDnsError!!.visibility = View.VISIBLE
            } else {
                textDnsError!!.visibility = View.INVISIBLE
            }
        }

    }


    fun initAlertPopup() {
        // Not cancelable, so only the two buttons can close this sheet.
        dialog = BottomSheetDialog(mContext!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.custom_alert_not_found)
        val txt_file_path = dialog!!.findViewById<TextView>(R.id.txt_file_path)
        txt_file_path.text = "Are you sure, you want to Sync camera time with device time?"
        val bYes = dialog!!.findViewById<Button>(R.id.bYes)
        val bNo = dialog!!.findViewById<Button>(R.id.bNo)
        bYes.setOnClickListener {
            // The task is started and the sheet dismissed at once. The sync result is never shown
            // to the user.
            TimeSyncTask().execute()
            dialog!!.dismiss()
        }
        bNo.setOnClickListener { dialog!!.dismiss() }

    }

    fun initHotspotPopup() {
        hotspotDialog = BottomSheetDialog(mContext!!)
        hotspotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        hotspotDialog.setContentView(R.layout.custom_alert_one_button)
        val bYes = hotspotDialog.findViewById<Button>(R.id.bYeshotspot)
        val bNo = hotspotDialog.findViewById<Button>(R.id.bNohotspot)
        bYes.setOnClickListener {
            try {
                // Explicitly targets the tethering screen in the system Settings app. If a device
                // has no such component, startActivity throws, the catch prints it, and the sheet
                // is still dismissed.
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                val cn = ComponentName("com.android.settings", "com.android.settings.TetherSettings")
                intent.component = cn
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            hotspotDialog.dismiss()
        }
        bNo.setOnClickListener { hotspotDialog.dismiss() }

    }

    fun continueClickEvent() {
    }

    /**
     * The null check avoids a crash if a click arrives before initAlertPopup has built the dialog.
     */
    internal var clickSetTime: View.OnClickListener = View.OnClickListener {
        if (dialog != null) {
            dialog!!.show()
        }
    }

    private var clickCreateHotspot: View.OnClickListener = View.OnClickListener {
        hotspotDialog.show()
    }
    private var clickOnWifiSetup: View.OnClickListener = View.OnClickListener { continueClickEvent() }

    /**
     * Blocking HttpURLConnection version of the same network-attribute lookup, with parsing
     * mirrored in onPostExecute. It must be executed with at least one string argument, because
     * arg0[0] is read even though the value is not used in the URL.
     */
    private inner class GetDnsAsyncThread1 : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {

        }

        override fun doInBackground(vararg arg0: String): String {
            var response = "fail"
            val getStreamName = arg0[0]
            val imageThumbnail = "http://" + cameraIpAddr + "/web/cgi-bin/hi3510/param.cgi?cmd=getnetattr"
            //Creds
            val data = "admin:admin".toByteArray()
            // NO_WRAP keeps the encoded credentials on one line with no trailing newline, which an
            // HTTP header value needs.
            val base64 = Base64.encodeToString(data, Base64.NO_WRAP)

            try {
                val url1 = URL(imageThumbnail)
                val urlConnection = url1.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Authorization", "Basic $base64")
                // Each of connect and read gives up after five seconds. The exception is caught,
                // and "fail" is returned.
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                urlConnection.connect()
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    val rd = BufferedReader(
                            InputStreamReader(inputStream))
                    // Only the first line of the body is read. An empty body makes readLine return
                    // null, which the concatenation turns into the text null rather than fail. Any
                    // other status code leaves response as "fail".
                    response = rd.readLine() + ""
                    inputStream.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }


        override fun onPostExecute(string: String) {
            if (string != "fail") {
                try {
                    val string1 = string.replace("\"", "")
                    val array = string1.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    var fdnsthinfo = ""
                    var gateway = ""
                    for (i in array.indices) {
                        val arr = array[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // Unlike the AndroidNetworking path, keys are not trimmed here, so an
                        // entry preceded by whitespace or a line break does not match.
                        if (arr[0].equals("var fdnsip", ignoreCase = true)) {
                            fdnsthinfo = arr[1]
                        } else if (arr[0].equals("var gateway", ignoreCase = true)) {
                            gateway = arr[1]
                        }
                    }
                    txtPrimaryDNS!!.text = fdnsthinfo
                    if (fdnsthinfo != "" && gateway != "") {
                        if (fdnsthinfo == "8.8.8.8" || fdnsthinfo == "4.2.2.2") {
                            textDnsError!!.visibility = View.INVISIBLE
                        } else {
                            if (fdnsthinfo != gateway) {
                                textDnsError!!.visibility = View.VISIBLE
                            } else {
                                textDnsError!!.visibility = View.INVISIBLE
                            }
                        }
                    }
                } catch (e: Exception) {

                }

            }


        }
    }

    /**
     * doInBackground only queues an AndroidNetworking POST and returns an empty string
     * immediately. The camera's reply arrives later in the listener and is only logged. The form
     * body sets the video mode parameter, and the host comes from the displayed camera IP text.
     */
    inner class setCameraToHD : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg arg0: String): String {
            AndroidNetworking.post("http://" + txtCamIp!!.text.toString() + "/web/cgi-bin/hi3510/param.cgi")
                    .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                    .addStringBody("cmd=setvideoattr&cururl=http://192.168.0.187/web/video.html&-videomode=41")
                    .build()
                    .getAsString(object : StringRequestListener {
                        override fun onResponse(response: String) {
                            Log.d("System out", "HD Conversion Response: $response")
                        }

                        override fun onError(anError: ANError) {
                            Log.d("System out", "onError HD Conversion: $anError")
                        }
                    })

            return ""
        }
    }

    /**
     * Sends the phone's current time to the camera as a GET query parameter with basic
     * authentication. The time is computed on the background thread when the task runs.
     */
    private inner class TimeSyncTask : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {

        }

        override fun doInBackground(vararg arg0: String): String {
            var response = "fail"
            val imageThumbnail = "http://" + cameraIpAddr + "/cgi-bin/hi3510/setservertime.cgi?-time=" + getCurrentTimeUsingDate()
            Log.e(TAG, "Sync URL---> $imageThumbnail")
            //Creds
            val data = "admin:admin".toByteArray()
            val base64 = Base64.encodeToString(data, Base64.NO_WRAP)

            try {
                val url1 = URL(imageThumbnail)
                val urlConnection = url1.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Authorization", "Basic $base64")
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                urlConnection.connect()
                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    val rd = BufferedReader(
                            InputStreamReader(inputStream))
                    // Only the first line of the reply is kept, or the result stays fail.
                    // onPostExecute ignores it either way.
                    response = rd.readLine() + ""
                    inputStream.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return response
        }


        override fun onPostExecute(string: String) {

        }
    }
}
