/*
 * Finds cameras on the local network and shows them, together with a support popup and the booth
 * location header. onCreate reads the stored settings, and initComponent fills the header and
 * calls searchCamera, which closes any earlier UDP socket, starts a subnet device scan and
 * schedules a follow-up runnable for 30 seconds later. In the UDP path, getProCameraList calls
 * sendBroadcasttt, which sends a probe to the subnet broadcast address, and recievePackts then
 * forwards each reply as an in-package broadcast to a freshly registered receiver.
 * AsyncGetListForCameraIp and getOnvifCamera run other discovery and pass found cameras to helper
 * runnables. The paths share state through fields such as socket, isRunning, hotspotList,
 * listCameraIP and the companion list, and the HTTP helpers hand their results to listener objects
 * instead of returning them.
 */
package com.alnoVo.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import be.jalrovan.onvif.DiscoveryManager

import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.alnoVo.beanClasses.BelremexHospotList
import com.alnoVo.beanClasses.Camerabean
import com.alnoVo.services.LocationUpdateService
import com.alnoVo.utils.PrefrenceHelper
import com.androidnetworking.AndroidNetworking
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.stealthcopter.networktools.SubnetDevices

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

import kotlin.jvm.internal.Ref

import okhttp3.Credentials

import org.belremex.discovery.Discovery

class CameraListingActivity : Activity() {
    lateinit var mReceiver: BroadcastReceiver
    /**
     * Bound in sendBroadcasttt and read by the receive task. Closing it from searchCamera or from
     * the task's cleanup makes a blocked receive throw, which ends the receive loop.
     */
    lateinit var socket: DatagramSocket
    /**
     * Set true just before the receive task starts and checked on each loop pass; the send error
     * path and the receive task's cleanup set it back to false.
     */
    internal var isRunning: Boolean = false
    var isHenry: Boolean = false
    lateinit var runnable: Runnable
    /**
     * Carries the search follow-up runnable posted by searchCamera; proHandler carries the UDP
     * follow-up runnable, so each can be cancelled without touching the other.
     */
    var handler = Handler()
    lateinit var loginPrefs: SharedPreferences
    /**
     * A plain list of phone numbers despite its name; initContactArrayAdapter fills it and the
     * support popup's adapter is built on it.
     */
    lateinit var contactarrayAdapter: ArrayList<String>
    internal var contactNumbers = ""
    internal var latitude = ""
    internal var longitude = ""
    internal var location = ""
    /**
     * Matched as a substring of running service class names in isServiceRunning.
     */
    private val GPS_SERVICE = "LocationUpdateService"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_listing)
        // pHelper and preferences must be set before initComponent and onStart read them.
        pHelper = PrefrenceHelper(this)
        preferences = getSharedPreferences("skiploginPrefs", Context.MODE_PRIVATE)
        initComponent()

        val intent = intent
        // Runs after initComponent, so intent extras overwrite latitude, longitude and location,
        // but the header keeps the stored booth values already shown.
        loadBundle(intent)
    }

    override fun onStart() {
        super.onStart()
        try {
            // Location tracking starts only once the stored locationAllow flag is true; if it is
            // false nothing happens here.
            if (preferences.getBoolean("locationAllow", false)) {
                // Check for permissions and start the GPS_Service accordingly
                val currentapiVersion = android.os.Build.VERSION.SDK_INT
                if (currentapiVersion >= Build.VERSION_CODES.M) {
                    // From Android M on, location permission must be granted at runtime; below M
                    // it is granted at install, so the service can start directly.
                    checkForPermissions()
                } else {
                    startLocationService()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver exists only after getProCameraList has run, so unregistering without this
        // check would throw.
        if (this::mReceiver.isInitialized) unregisterReceiver(mReceiver)
    }

    /*
        Method to check permissions at runtime if the platform version is M or plus
    */
    fun checkForPermissions() {
        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                startLocationService()
            }

            // A denial leaves the location service stopped; TedPermission shows the denied message
            // configured below.
            override fun onPermissionDenied(deniedPermissions: List<String>) {

            }
        }
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .check()
    }

    /*
     start the location service if it is allowed and not already running
 */
    private fun startLocationService() {
        // The flag is checked again because this is also reached from the permission callback, and
        // the setting may have changed in between.
        if (!isServiceRunning()) {
            if (preferences.getBoolean("locationAllow", false)) {
                val intent = Intent(applicationContext, LocationUpdateService::class.java)
                applicationContext.startService(intent)
            }
        }
    }

    /*
        if service is running then not required to start the service
     */
    private fun isServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the first 50 running services are checked, and a match only requires the class name
        // to contain GPS_SERVICE.
        for (service in manager.getRunningServices(50)) {
            if (service.service.className.contains(GPS_SERVICE)) {
                return true
            }
        }
        return false
    }

    internal var proHandler = Handler()
    private fun initComponent() {
        val refreshCameraList = findViewById<ImageView>(R.id.refresh_camera_list)
        refreshCameraList.setOnClickListener(RefreshClickListener(this))

        findViewById<ImageView>(R.id.support_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The list can be empty: a stored value of "," splits into two empty strings, and
                // the trailing empty strings are then dropped.
                if (contactarrayAdapter.size > 0) {
                    initContactPopup()
                }
            }
        })
        findViewById<ImageView>(R.id.ivEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CameraListingActivity, OperatorLoginActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            }
        })
        loginPrefs = getSharedPreferences("skiploginPrefs", Context.MODE_PRIVATE)
        contactNumbers = loginPrefs.getString("contactNumbers", "")!!
        initContactArrayAdapter(contactNumbers)
        // runOnUiThread called from the main thread runs the runnable at once, so item clicks are
        // set up before the search starts.
        runOnUiThread(ItemClickSetupRunnable(this))
        if (!ConnectionDetector(this).isConnectingToInternet()) {
            Toast.makeText(applicationContext, resources.getString(R.string.alert_msg_nointernet), Toast.LENGTH_SHORT).show()
        }

        if (pHelper.boothLatitude != null) {
            latitude = pHelper.boothLatitude
        }
        if (pHelper.boothLongitude != null) {
            longitude = pHelper.boothLongitude
        }
        if (pHelper.boothLocation != null) {
            location = pHelper.boothLocation
        }
        findViewById<CardView>(R.id.llHeader).visibility = View.VISIBLE
        Log.e("System out", "Booth location :::: " + pHelper.boothLatitude + ", " + pHelper.boothLongitude)
        // All three stored booth values must be non-empty for the location to be shown; if any is
        // empty, the AC and PS numbers are shown instead.
        if (pHelper.boothLatitude.isNotEmpty()) {
            if (pHelper.boothLongitude.isNotEmpty()) {
                if (pHelper.boothLocation.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvLocation).text = location
                    searchCamera()
                    // Returns early so the AC/PS fallback below is skipped; both branches start
                    // exactly one search.
                    return
                }
            }
        }

        val acPsNumber = "AC Number:- " + pHelper.operatorACNumber + " , " + "PS Number:- " + pHelper.operatorPSNumber
        findViewById<TextView>(R.id.tvLocation).text = acPsNumber
        searchCamera()


    }

    fun initContactPopup() {
        val previewDialog = BottomSheetDialog(this)
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        previewDialog.setContentView(R.layout.support_dialog)
        val supportList = previewDialog.findViewById<ListView>(R.id.lscontactnumbers)
        val tvWatchVideo = previewDialog.findViewById<TextView>(R.id.watchvideo)
        val tvReadManual = previewDialog.findViewById<TextView>(R.id.readmanual)
        val tvCancelSupport = previewDialog.findViewById<TextView>(R.id.btncancelsupport)
        // The adapter is built on contactarrayAdapter itself, so a clicked position indexes that
        // same list.
        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                android.R.id.text1, contactarrayAdapter)
        supportList!!.setAdapter(adapter)
        supportList.setOnItemClickListener(object : AdapterView.OnItemClickListener {

            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val phoneNumber = contactarrayAdapter[position]
                callPhone(phoneNumber)
                previewDialog.dismiss()
            }
        })
        tvWatchVideo!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                previewDialog.dismiss()
                val videoString = Constants.atHost("http://download.vendor.example/apk/belremexVideo.3gp")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(videoString))
                startActivity(intent)
            }
        })
        tvReadManual!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                previewDialog.dismiss()
                try {
                    val wb = Uri.parse(Constants.atHost("http://download.vendor.example/apk/trainingdoc.pdf"))
                    val intent = Intent(Intent.ACTION_VIEW, wb)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this@CameraListingActivity, "NO Pdf Viewer",
                            Toast.LENGTH_SHORT).show()
                }
            }
        })
        tvCancelSupport!!.setOnClickListener(DismissClickListener(previewDialog))
        previewDialog.show()
    }

    fun callPhone(phone: String) {

        try {

            // On M and later the call permission is requested first; the call is placed only from
            // the granted callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionListener = object : PermissionListener {
                    override fun onPermissionGranted() {
                        val call = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                        // The permission is checked again before ACTION_CALL, because starting
                        // that intent without CALL_PHONE throws a SecurityException.
                        if (ActivityCompat.checkSelfPermission(this@CameraListingActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return
                        }
                        startActivity(call)
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                    }
                }
                TedPermission.with(this)
                        .setPermissionListener(permissionListener)
                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                        .setPermissions(Manifest.permission.CALL_PHONE)
                        .check()
            } else {
                val call = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone"))
                if (ActivityCompat.checkSelfPermission(this@CameraListingActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Below M the permission comes from the manifest, so a missing grant ends here
                    // without calling.
                    return
                }
                startActivity(call)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A comma-separated string becomes list entries. For example, "111,222," gives ["111","222"]
     * because trailing empty entries are dropped, while "111,,222" keeps an empty middle entry.
     */
    fun initContactArrayAdapter(contactString: String) {
        contactarrayAdapter = ArrayList()

        val contactNo: Array<String>
        if (contactString.isEmpty()) {
            // An empty stored string yields a single fallback entry, so the list is never empty in
            // this case.
            contactNo = Array<String>(1) { "01234567890" }
        } else {
            contactNo = contactString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

        for (phoneNumber in contactNo) {
            contactarrayAdapter.add(phoneNumber)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The extras are read first, but the non-null stored booth values below then overwrite
        // them.
        loadBundle(intent)
        Log.e("onNewIntent", "onNewIntent---> MainActivity")

        if (pHelper.boothLatitude != null) {
            latitude = pHelper.boothLatitude
        }
        if (pHelper.boothLongitude != null) {
            longitude = pHelper.boothLongitude
        }
        if (pHelper.boothLocation != null) {
            location = pHelper.boothLocation
        }
        findViewById<CardView>(R.id.llHeader).setVisibility(View.VISIBLE)
        if (pHelper.boothLatitude.isNotEmpty()) {
            if (pHelper.boothLongitude.isNotEmpty()) {
                if (pHelper.boothLocation.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvLocation).text = location
                    // Unlike initComponent, a new intent only refreshes the header and does not
                    // start another search.
                    return
                }
            }
        }

        val acPsNumber = "AC Number:- " + pHelper.operatorACNumber + " , " + "PS Number:- " + pHelper.operatorPSNumber
        findViewById<TextView>(R.id.tvLocation).text = acPsNumber


    }

    fun loadBundle(intent: Intent) {
        try {
            // Each field changes only when its extra is present; an exception stops the remaining
            // reads, and those fields keep their old values.
            if (intent.hasExtra("latitude"))
                latitude = intent.getStringExtra("latitude")
            if (intent.hasExtra("longitude"))
                longitude = intent.getStringExtra("longitude")
            if (intent.hasExtra("location"))
                location = intent.getStringExtra("location")

            if (intent.hasExtra("isSuccess"))
                isSuccess = intent.getBooleanExtra("isSuccess", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun searchCamera() {
        // The progress bar shown here is hidden again by the UDP error and cleanup paths.
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        if (this::proRunnable.isInitialized) {
            // Cancels a pending UDP follow-up from an earlier search so that it cannot fire during
            // this one.
            proHandler.removeCallbacks(proRunnable)
        }
        if (this::socket.isInitialized) {
            // Closing the old socket makes a running receive task leave its loop and frees the
            // fixed local port for the next sendBroadcasttt.
            socket.close()
        }
        isHenry = false
        // Cleared so that devices from the previous search don't carry over.
        hotspotList.clear()
        findSubnetDevices()
        runnable = SearchCameraRunnable(this)
        // The follow-up runs 30 s (30 * 1000 ms) after the scan starts.
        handler.postDelayed(runnable, (30 * 1000).toLong())
    }

    private fun checkListAndUpate() {
        for (i in list.indices) {
            if (list.get(i).ip.equals("IPCAM.lan")) {
            }
        }
    }

    fun findSubnetDevices()
    {
        val startTime = System.currentTimeMillis()
        // The start time is passed to the listener together with this activity.
        SubnetDevices.fromLocalAddress().findDevices(SubnetDeviceFoundListener(this,startTime))
    }
    /**
     * Linear search of listCameraIP by IP address; returns the uuid of the first match as a
     * string, or "" when no entry matches.
     */
    fun updateUUID(al: Camerabean): String {
        var strUuid = ""
        for (alBelremex in listCameraIP) {
            if (alBelremex.ip == al.ip) {
                strUuid = alBelremex.uuid.toString()
                break
            }
        }
        return strUuid
    }

    /**
     * Scans the shared companion list, so cameras added by any instance of this activity count.
     */
    fun checkExist(ip: String): Boolean {
        Log.d("SyStem out", " CheckExist:  " + ip)
        for (n in list) {
            if (n.ip == ip)
                return true
        }
        return false

    }

    private fun getOnvifCamera() {
        try {
            val ds = DiscoveryManager()
            // Discovery runs for 10 s (10000 ms), and results go to OnvifDiscoveryListener; setup
            // errors are only printed.
            ds.setDiscoveryTimeout(10000)
            ds.discover(OnvifDiscoveryListener(this))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    fun getUUID(hostName: String) {
        // Queries the camera's CGI for its language and peer-to-peer attributes, sending a basic
        // Authorization header.
        val canIp = "http://" + hostName + "/web/cgi-bin/hi3510/param.cgi?cmd=getlanguage&cmd=gethip2pattr"
        var uuid = ""
        AndroidNetworking.get(canIp)
                .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                .build()
                .getAsString(GetUUIDListener(this, Ref.ObjectRef<String>().also { it.element = uuid }, hostName))

    }

    fun getPatanUUID(hostName: String): String {
        var uuid = ""
        // runOnUiThread runs the task at once only when called on the main thread; from any other
        // thread it is queued, so the streamName field read next may not reflect it yet.
        runOnUiThread(PatanUuidTask(this, hostName))
        uuid = findViewById<EditText>(R.id.streamName).text.toString()

        return uuid
    }

    private fun getCameraFromJioRouter(hostName: String) {
        var uuid = ""
        // Asks the router's CGI for its device list; JioRouterListener gets the empty uuid string
        // and the host name.
        AndroidNetworking.get(Constants.atHost("http://192.168.1.1/cgi-bin/cget.cgi?which_ajax=ajax_get_device_list&sids=114598 HTTP/1.1"))
                .build()
                .getAsString(JioRouterListener(this, uuid, hostName))
    }

    fun getVSeriesUUID(hostName: String) {
        // The same request pattern as getUUID, but with a different attribute command.
        val canIp = "http://$hostName/web/cgi-bin/hi3510/param.cgi?cmd=getxqp2pattr"
        var uuid = ""
        AndroidNetworking.get(canIp)
                .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                .build()
                .getAsString(VSeriesUUIDListener(this, Ref.ObjectRef<String>().also { it.element = uuid }, hostName))
    }

    private fun getIp(hostName: String, position: Int):String {
        val canIp = ("http://" + hostName
                + "/web/cgi-bin/hi3510/param.cgi?cmd=getlanguage&cmd=getserverinfo"
                + "&cmd=getnetattr&cmd=getstreamnum&cmd=getourddnsattr"
                + "&cmd=get3thddnsattr&cmd=getaudioflag&cmd=getdevtype")
        var ip = ""
        // Requests server, network, stream, DDNS, audio and device-type settings in one call;
        // IpListener gets the list position so it can match the reply to its entry.
        AndroidNetworking.get(canIp)
                .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                .build()
                .getAsString(IpListener(ip, position))

        return ip.replace("\"", "")
    }

    internal var ipList: ArrayList<String> = ArrayList()
    fun getProCameraList() {
        // A search's timers outlive a closed screen, whose receiver is already unregistered.
        if (isDestroyed) return
        // A new list per run, so IPs collected by a previous run are dropped.
        ipList = ArrayList()



        // Only one receiver stays registered: the previous one is removed before a new one
        // replaces it.
        if (this::mReceiver.isInitialized) unregisterReceiver(mReceiver)
        mReceiver = ProCameraListReceiver(this)

        var filter: IntentFilter = IntentFilter(Intent.ACTION_MAIN)

        val intent = Intent(Intent.ACTION_MAIN).putExtra("some_msg","")
        intent.setPackage(packageName)
        // An in-package ACTION_MAIN broadcast with an empty message, sent before the new receiver
        // is registered.
        sendBroadcast(intent)



        // Not exported, so only broadcasts from inside the app, such as those from the receive
        // task, reach this receiver.
        registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        // A fixed 16-byte probe payload, built from its hex form.
        var datapacket: ByteArray = hexStringToByteArray("a8010000000000000000000000000000")
        Log.d("System out", "Hex to String:::: " + hexStringToByteArray("a8010000000000000000000000000000"))

        sendBroadcasttt(datapacket)


    }

    /**
     * Turns each pair of hex digits into one byte. For example, "0a1f" gives 0*16+10 = 10 and
     * 1*16+15 = 31. An odd-length string throws when the missing second digit is read, and a
     * non-hex character counts as -1 and corrupts its byte.
     */
    fun hexStringToByteArray(s: String): ByteArray {
        val len = s.length
        val data = ByteArray(len / 2)
        var i = 0
        while (i < len) {
            data[i / 2] = ((Character.digit(s[i], 16) shl 4)
                    + Character.digit(s[i + 1], 16)).toByte()
            i += 2
        }
        return data
    }

    fun sendBroadcasttt(messageStr: ByteArray) {
        // Allow network operations on the calling thread
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        // Must be true before the receive task starts, or its loop exits at once.
        isRunning = true
        try {
            if (this::proRunnable.isInitialized) {
                proHandler.removeCallbacks(proRunnable)
            }
            // Bind the local UDP port used to send and receive
            socket = DatagramSocket(24220)
            // The socket is broadcast-enabled so that the probe can go to the subnet broadcast
            // address; replies arrive on the same bound port.
            socket.reuseAddress = true
            socket.setBroadcast(true)
            val sendPacket = DatagramPacket(messageStr, messageStr.size, broadcastAddress, 24218)

            socket.send(sendPacket)
            println(javaClass.name + "Broadcast packet sent to: " + broadcastAddress.hostAddress)

            // The thread pool executor keeps this long-running receive loop from blocking other
            // AsyncTasks on the default serial executor.
            recievePackts().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)


            proRunnable = SendBroadcastRunnable(this)
            // The UDP follow-up runs 30 s after the probe is sent; searchCamera and the next send
            // cancel it.
            proHandler.postDelayed(proRunnable, (30 * 1000).toLong())


        } catch (e: IOException) {
            // A failed bind or send hides the progress bar and marks the search stopped, so no
            // receive task is left waiting.
            e.printStackTrace()
            Log.e("System out", "IOException: " + e.message)
            CustomWidgets.CustomProgressBarVisibility(false)
            isRunning = false
            if (this::socket.isInitialized && socket.isConnected) {
                socket.close()
            }

        }


    }

    lateinit var proRunnable: Runnable

    internal val broadcastAddress: InetAddress
        @Throws(IOException::class)
        get() {
            val wifiManager = applicationContext.getSystemService(WIFI_SERVICE) as WifiManager
            val dhcp = wifiManager.dhcpInfo
            val broadcast = dhcp.ipAddress and dhcp.netmask or dhcp.netmask.inv()
            val quads = ByteArray(4)
            for (k in 0..3)
                // DhcpInfo stores the address with its first octet in the lowest byte, so taking
                // bytes from low to high gives the octets in order.
                quads[k] = (broadcast shr k * 8 and 0xff).toByte()
            return InetAddress.getByAddress(quads)
        }

    lateinit var preferences: SharedPreferences
    var hotspotList: ArrayList<BelremexHospotList> = ArrayList()
    var listCameraIP: ArrayList<Discovery.BelremexList> = ArrayList()
    lateinit var pHelper: PrefrenceHelper
    fun isApOn(context: Context): Boolean {
        val wifimanager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        try {
            assert(wifimanager != null)
            // isWifiApEnabled is not public API and is reached by reflection; any failure,
            // including a missing method, gives false.
            val method = wifimanager.javaClass.getDeclaredMethod("isWifiApEnabled")
            method.setAccessible(true)
            return method.invoke(wifimanager) as Boolean
        } catch (ignored: Throwable) {
        }

        return false
    }

    fun getListOfConnectedDevice() {
        hotspotList = ArrayList()
        // hotspotList is replaced before the scan, and the scan fills the new list from a
        // background thread.
        runOnUiThread(ConnectedDeviceRunnable())
        Thread(Runnable {
            var br: BufferedReader? = null
            try {
                // /proc/net/arp lists IP address, hardware type, flags, hardware (MAC) address,
                // mask and device, in that column order.
                br = BufferedReader(FileReader("/proc/net/arp"))

                // The first line is the table's header; each line after it is one device.
                var line1: String? = br.readLine()

                while (br.readLine().also { line1 = it } != null) {
                    // Splits on runs of spaces, so column 0 is the IP address and column 3 is the
                    // MAC address.
                    val splitted = line1!!.split(" +".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (splitted != null && splitted.size >= 4) { //Basic sanity check
                        val mac = splitted[3]
                        val ip = splitted[0]
                        // Each entry is probed one after another with a 500 ms timeout, so ten
                        // unreachable entries take about 5 s.
                        val isReachable: Boolean = InetAddress.getByName(splitted[0]).isReachable(500)
                        if (isReachable) {
                            val list = BelremexHospotList()
                            list.ip = ip
                            list.mac = mac
                            hotspotList.add(list)
                        }
                    }
                }


            } catch (e: IOException) {
                // Only I/O errors are caught here; the list keeps the devices added before the
                // failure.
                e.printStackTrace()
            } finally {
                try {
                    br?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }).start()
    }

    /**
     * The View parameter matches an android:onClick handler; the current coordinates and location
     * go to the settings screen as extras.
     */
    fun gotoSettingsScreen(view: View) {
        try {
            val intent = Intent(this, SettingOptionActivity::class.java)
            intent.putExtra("latitude", latitude)
            intent.putExtra("longitude", longitude)
            intent.putExtra("location", location)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    internal var isSuccess = false
    private inner class recievePackts : AsyncTask<String, String, String>() {

        internal var lText = ""
        /**
         * A 15000-byte buffer; a longer datagram is cut to this size.
         */
        internal var recvBuf: ByteArray? = ByteArray(15000)

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                while (isRunning) {
                    val packet = DatagramPacket(recvBuf, recvBuf!!.size)
                    // Resets the length each pass, because receive shrinks it to the size of the
                    // last packet.
                    packet.length = recvBuf!!.size
                    if (isRunning)
                        socket.receive(packet)
                    // Only the received bytes are decoded, as UTF-8.
                    lText = String(recvBuf!!, 0, packet.length, Charsets.UTF_8)
                    Log.i("UDP packet received", lText)

                    // Each reply is sent on as an in-package ACTION_MAIN broadcast with the text
                    // under some_msg, which is the action the receiver from getProCameraList
                    // listens for.
                    val intent = Intent(Intent.ACTION_MAIN).putExtra("some_msg", lText)
                    intent.setPackage(packageName)
                    sendBroadcast(intent)
                }

            } catch (e: IOException) {
                Log.d("System out", "IIIIOOOOO Exceptions")
                e.printStackTrace()
                CustomWidgets.CustomProgressBarVisibility(false)
                isRunning = false


                recvBuf = null
                if (!socket.isClosed)
                    socket.close()


            } finally {
                // Runs after both a normal and an exceptional exit, so the flag, buffer and socket
                // are always cleared.
                isRunning = false
                recvBuf = null
                if (!socket.isClosed)
                    socket.close()

            }



            // Returns the last decoded packet, or "" if none arrived; onPostExecute only logs it.
            return lText
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            Log.e("System out", "onPostExecute: " + s)

        }
    }

    inner class AsyncGetListForCameraIp : AsyncTask<List<Discovery.BelremexList>, Void, List<Discovery.BelremexList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs the network search off the main thread; on failure it returns whatever listCameraIP
         * held before.
         */
        override fun doInBackground(vararg arg0: List<Discovery.BelremexList>): List<Discovery.BelremexList> {
            try {
                listCameraIP = Discovery().searchBelremex(5) as ArrayList<Discovery.BelremexList>

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return listCameraIP
        }


        override fun onPostExecute(result: List<Discovery.BelremexList>) {
            super.onPostExecute(result)
            try {
                // Each result becomes a Camerabean of type "Normal" with its uuid and IP; the
                // index goes to CameraAddRunnable along with the bean.
                listCameraIP = result as ArrayList<Discovery.BelremexList>
                Log.d("System out", " Search camera:::::" + listCameraIP.size)
                var i = 0
                val len = listCameraIP.size
                while (i < len) {

                    Log.d("System out", "Ip:" + listCameraIP.get(i).ip)
                    val camerabean = Camerabean()

                    camerabean.uuid = listCameraIP.get(i).uuid
                    camerabean.ip = listCameraIP.get(i).ip
                    camerabean.cameraType = "Normal"
                    // onPostExecute already runs on the main thread, so each runnable executes
                    // immediately and in order.
                    runOnUiThread(CameraAddRunnable(this, i, camerabean))
                    i++
                }
                // ONVIF discovery starts only after this scan's results are handled, so the two
                // searches run one after the other.
                getOnvifCamera()


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        /**
         * Shared by all instances and kept while the process lives, so it survives activity
         * recreation; checkExist and checkListAndUpate read it.
         */
        var list: ArrayList<Camerabean> = ArrayList()
    }
}
