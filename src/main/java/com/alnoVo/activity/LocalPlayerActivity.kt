/*
 * Shows a live video stream from a camera on the local network, reports the camera's online state,
 * and offers screenshot and settings actions. onCreate reads the camera's uid, IP and type from
 * the intent and wires the toolbar. onResume starts playback, and when an operator state id is
 * stored it also starts a number lookup and callAllApis. The stream name returned by the camera
 * feeds a status request whose reply reaches fetchResponse. That reply sets the Online/Offline
 * label and reschedules the request 10 seconds later through the shared handler and runnable,
 * which onPause halts with the paused flag. Thermal frames received over a TCP client can be drawn
 * as a red-to-blue bitmap.
 */
package com.alnoVo.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.math.MathUtils

import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.Utility
import com.belremex.utils.XMLParser
import com.alnoVo.beanClasses.TempData
import com.alnoVo.utils.PrefrenceHelper
import com.alnoVo.utils.TcpClient
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.interfaces.StringRequestListener
import com.muddzdev.pixelshot.PixelShot

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Socket
import java.net.URL
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.Credentials

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.w3c.dom.Document
import org.w3c.dom.Element

import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * Implements PixelShot.PixelShotListener to get screenshot results and ResponseListner so
 * Utility.fetchDataFromServer can deliver status replies to fetchResponse.
 */
class LocalPlayerActivity : Activity(), PixelShot.PixelShotListener, ResponseListner {


    internal var cameraUid = ""
    internal var cameraType = ""
    internal var cameraIpAddrr = ""
    /**
     * Filled by the GetStreamName response and empty until then; the status request is sent only
     * once this is non-empty.
     */
    internal var streamName = ""
    /**
     * Set to true or false by handleStatusCameraVM from the status reply.
     */
    internal var connectionStatus: Boolean? = false
    internal var SDcardStatus: Boolean? = false
    /**
     * Sent as the number element of the status request; it starts empty.
     */
    internal var mobileNumber = ""
    var clienthandler = Handler()
    lateinit var clientRunnable: Runnable

    var mContext: LocalPlayerActivity = this@LocalPlayerActivity
    lateinit var pHelper: PrefrenceHelper
    lateinit var playerView: IjkVideoView
    lateinit var mTcpClient: TcpClient
    var tempDataArray:ArrayList<TempData> = ArrayList()
    /**
     * Thermal frame size in pixels; thermalToImage reads width * height temperatures row by row,
     * so the temps array must hold at least that many values.
     */
    var height = 0
    var width = 0
    /**
     * Formats the current time as year.month.day.hour.minute.second in the device's default zone
     * and locale, for TimeSyncTask's time parameter; returns an empty string if formatting throws.
     */
    fun getCurrentTimeUsingDate(): String {
        var date = ""
        try {
            val date1 = Date()
            val formatter = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss")
            date = formatter.format(date1)
            Log.e("System out", "Current date in format---> $date")
        } catch (e: Exception) {
            e.printStackTrace()
            date = ""
        }

        return date
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_player)
        pHelper = PrefrenceHelper(this)
        // The native player libraries must be loaded before the IjkVideoView is used for playback.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        // All three extras must be present; a missing one makes !! throw and the activity fails to
        // start.
        cameraUid = getIntent().getStringExtra("cameraUid")!!
        cameraIpAddrr = getIntent().getStringExtra("cameraIp")!!
        cameraType = getIntent().getStringExtra("cameraType")!!
        playerView = findViewById(R.id.local_player)




        // Sets up the toolbar buttons; the stream itself starts in onResume, not here.
        showBottomSheetDialog()

        findViewById<View>(R.id.iv_back_local_player).setOnClickListener {
            // handler is lateinit and only assigned by callStatusApi, so it is checked before
            // cancelling a pending status poll.
            if (this@LocalPlayerActivity::handler.isInitialized)
                handler.removeCallbacks(runnable)
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Clearing paused lets the status runnable send requests again.
        paused = false

        // The status label, number lookup and camera requests run only when an operator state id
        // is stored; playback starts in either case.
        if (pHelper.getOperatorStateId().length > 0) {

            val onlineStatus = findViewById<View>(R.id.onlinestatus) as TextView
            onlineStatus.visibility = View.VISIBLE

            var jiocall: getJioNumber? = getJioNumber()
            jiocall!!.execute()
            callAllApis()
        }


        playVideo()

    }

    /**
     * Clamps the temperature into MIN_TEMP..MAX_TEMP and scales red linearly across that range,
     * with blue = 255 - red. It writes Color.rgb(red, 0, blue) into pixels[index], and the
     * returned int is the same opaque colour packed by hand. Example with 25 and 30: 27 gives red
     * 102 and blue 153, 30 gives pure red, and 25 gives pure blue.
     */
    private fun getRgbFromTemperature(temperature: Float, index: Int, pixels: IntArray): Int {
        var temperature = temperature
        Log.d("System out", "Min temp:$MIN_TEMP Max Temp:$MAX_TEMP")
        if (temperature < MIN_TEMP) {
            temperature = MIN_TEMP
        } else if (temperature > MAX_TEMP) {
            temperature = MAX_TEMP
        }
        val blue: Int
        val red: Int

        if (temperature >= MAX_TEMP) {
            red = 255
        } else {
            // Float division: 255 / (30 - 25) = 51 per degree, so 28 gives 51 * 3 = 153, then
            // clamped to 0..255.
            red = clamp((255 / (MAX_TEMP - MIN_TEMP) * (temperature - MIN_TEMP)).toInt(), 0, 255)
        }
        if (temperature <= MIN_TEMP) {
            blue = 255
        } else {
            blue = clamp(255 - red, 0, 255)
        }

        // The alpha byte 0xFF goes to bits 24-31, red to bits 16-23, and blue to bits 0-7; green
        // stays 0.
        val color = (255 and 0xFF shl 24) or (0 and 255) or (red and 0xFF shl 16) or (blue and 0xFF shl 0)
        pixels[index] = Color.rgb(red, 0, blue)
        return color

    }

    /**
     * Each request below is chosen by comparing cameraType against the camera type names.
     * The stream name requests' results drive the status polling loop.
     */
    private fun callAllApis() {
        if (cameraType.equals("CAMERA", ignoreCase = true)) {
            GetStreamNameForPro2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            // Sends the request directly through AndroidNetworking; its response starts the status
            // request, and its error starts GetStreamNameThread.
            GetStreamName()
        }
        if (cameraType.equals("IP CAMERA", ignoreCase = true)) {
            getCardStatusofIPCamera().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else if (cameraType.equals("CAMERA", ignoreCase = true)) {
            getProCameraStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            getCameraStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
        // Pushes the phone's current time to the camera; plain execute() runs on AsyncTask's
        // serial executor, not the thread pool used above.
        TimeSyncTask().execute()
    }


    /**
     * Stops any current playback, builds the stream URL from cameraType and the camera IP, shows
     * the spinner and keeps the screen on until the player is prepared and started.
     */
    private fun playVideo() {
        try {
            if (this::playerView.isInitialized)
                playerView.stopPlayback()
            // Declared var because the error listener replaces it with the fallback path.
            var videoPath: String?

            if (cameraType.equals("IP CAMERA", ignoreCase = true)) {
                videoPath = "rtsp://admin:admin@" + cameraIpAddrr + "/12"
            } else if (cameraType.equals("Camera", ignoreCase = true)) {
                videoPath = "rtmp://" + cameraIpAddrr + "/flash/12:admin:admin"
            } else if (cameraType.equals("AK", ignoreCase = true)) {
                videoPath = "rtsp://admin:@$cameraIpAddrr/ch0_1.264"
            } else if (cameraType.equals("VType", ignoreCase = true)) {
                videoPath = "rtsp://" + cameraIpAddrr + "/12"
            } else if (cameraType.equals("Normal", ignoreCase = true)) {
                videoPath = "rtsp://" + cameraIpAddrr + "/12"
            } else {
                // Every other type, including VType and Normal, uses the same RTSP path.
                videoPath = "rtsp://" + cameraIpAddrr + "/12"
            }

            val pb = findViewById<View>(R.id.pb_localstreaming) as ProgressBar
            pb.visibility = View.VISIBLE
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // No media controller, so the player shows no on-screen playback controls.
            playerView.setMediaController(null)

            playerView.setVideoPath(videoPath)


            // The spinner stays visible until the stream is prepared; only then does playback
            // start.
            playerView.setOnPreparedListener {
                val pb = findViewById<View>(R.id.pb_localstreaming) as ProgressBar
                pb.visibility = View.GONE
                playerView.start()
            }

            // On any playback error fall back to the AK stream path
            playerView.setOnErrorListener { iMediaPlayer, errorType, extra ->
                playerView.stopPlayback()
                val pb = findViewById<View>(R.id.pb_localstreaming) as ProgressBar
                pb.visibility = View.GONE
                videoPath = "rtsp://admin:@$cameraIpAddrr/ch0_1.264"
                val pb1 = findViewById<View>(R.id.pb_localstreaming) as ProgressBar
                pb1.visibility = View.VISIBLE
                playerView.setVideoPath(videoPath)
                // After this, the refresh button plays the fallback path directly, and a later
                // callAllApis takes its default branches (GetStreamName and getCameraStatus).
                cameraType = "AK"
                false
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Read by the status runnable; while true, the poll does nothing and is not rescheduled.
     */
    var paused = false
    /**
     * Releases the player, cancels the pending status poll and stops the TCP client. A new stream
     * is started by playVideo in the next onResume.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        playerView!!.stopPlayback()
        playerView.release(true)
        playerView.stopBackgroundPlay()
        if (this::handler.isInitialized)
            handler!!.removeCallbacks(runnable)

        // Ends the native profiling that onCreate began.
        IjkMediaPlayer.native_profileEnd()

        // mTcpClient is only assigned inside ConnectTask, so it may never have been created.
        if (this::mTcpClient.isInitialized) {
            mTcpClient!!.stopClient()
        }
    }


    /**
     * Hides the controls this screen does not use, reuses the iv_clip button as a settings button,
     * and wires the refresh and screenshot buttons.
     */
    private fun showBottomSheetDialog() {
        findViewById<View>(R.id.iv_down).visibility = View.GONE
        findViewById<View>(R.id.iv_refresh).setOnClickListener {
            val pb = findViewById<View>(R.id.pb_localstreaming) as ProgressBar
            // playVideo stops the current stream itself before restarting it.
            pb.visibility = View.VISIBLE
            playVideo()

        }
        findViewById<View>(R.id.iv_mute).visibility = View.GONE
        findViewById<View>(R.id.iv_shareCam).visibility = View.GONE
        findViewById<View>(R.id.iv_clip).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_sound).visibility = View.GONE

        findViewById<View>(R.id.iv_settings).visibility = View.GONE

        // The clip button shows the settings icon and opens LocalSettingActivity with the camera's
        // IP and uid.
        findViewById<ImageView>(R.id.iv_clip).setImageResource(R.mipmap.ic_settings)
        findViewById<View>(R.id.iv_clip).setOnClickListener {
            val intent = Intent(this@LocalPlayerActivity, LocalSettingActivity::class.java)
            intent.putExtra("selectedIp", cameraIpAddrr)
            intent.putExtra("selectedUid", cameraUid)
            startActivity(intent)
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        }

        // Take ScreenShot
        findViewById<View>(R.id.iv_screenshot).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_screenshot).setOnClickListener(View.OnClickListener {
            try {
                if (this@LocalPlayerActivity::playerView.isInitialized) {
                    CptureImagemanually()
                } else {
                    showMessage(resources.getString(R.string.lbl_snap_onlive))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })


    }


    /**
     * Shows a progress indicator, starts the screenshot save and hides the indicator after 5
     * seconds at the latest; the PixelShot callbacks hide it earlier.
     */
    private fun CptureImagemanually() {
        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)
        CreateBitmapFileManuallyScreenShot()
        Handler().postDelayed({ CustomWidgets.CustomProgressBarVisibility(false) }, 5000)
    }

    /**
     * Saves a PNG of the player's first child view under the external storage folder
     * Belremex/belremex_screenshot. The file is named with the current epoch milliseconds.
     */
    fun CreateBitmapFileManuallyScreenShot() {
        var timeStamp = ""
        try {
            val cal = Calendar.getInstance(Locale.US)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(Constants.getVodTimeZone())
            cal.timeZone = TimeZone.getTimeZone(Constants.getVodTimeZone())
            // The formatted time is replaced by timeInMillis on the next line, which does not
            // depend on the time zone, so the file name is epoch milliseconds.
            timeStamp = sdf.format(cal.time)
            try {
                timeStamp = cal.timeInMillis.toString()
            } catch (e: Exception) {

            }

        } catch (e: Exception) {
            timeStamp = ""
        }

        val myDir = Environment.getExternalStorageDirectory().toString() + "/Belremex/belremex_screenshot/"
        var fname: File? = null

        val file = File(myDir)
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs()
        }
        fname = File(myDir, "$timeStamp.png")
        // A file with the same name is deleted first, so PixelShot writes a new one.
        if (fname.exists()) {
            val status = fname.delete()

            Log.e("file exist", fname.toString() + ",Bitmap= " + timeStamp + " Delete " + status)
        }
        // PixelShot's static path and filename are set before save() so it writes to the folder
        // created above; the capture is taken from the player's first child view.
        PixelShot.pathh = "/Belremex/belremex_screenshot"
        PixelShot.filename = timeStamp
        PixelShot.of(playerView.getChildAt(0)).setResultListener(this).save()
    }

    /**
     * Called with the saved file's path; only a success toast is shown.
     */
    override fun onPixelShotSuccess(path: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        showMessage(resources.getString(R.string.lbl_snap_success))
    }

    override fun onPixelShotFailed() {
        CustomWidgets.CustomProgressBarVisibility(false)
        showMessage(resources.getString(R.string.lbl_snap_fail))
    }

    private fun showMessage(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends the phone time to the camera's setservertime CGI with a Basic auth header;
     * onPostExecute ignores the result.
     */
    private inner class TimeSyncTask : AsyncTask<String, Void, String>() {


        override fun doInBackground(vararg arg0: String): String {
            var responseString = "fail"

            val siteURL = "http://" + cameraIpAddrr + "/cgi-bin/hi3510/setservertime.cgi?-time=" + getCurrentTimeUsingDate()
            Log.e("System out", "Sync URL---> $siteURL")
            val authString = "admin:admin"
            // NO_WRAP keeps Base64 from adding a line break, which would corrupt the header value.
            val authStringEnc = "Basic " + Base64.encodeToString(authString.toByteArray(), Base64.NO_WRAP)

            try {
                val url = URL(siteURL)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.setRequestProperty("Authorization", authStringEnc)
                // Connect and read each give up after 5 seconds; any failure leaves the result as
                // fail.
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                urlConnection.connect()

                // Only a 200 reply is read, and only its first line is kept.
                if (urlConnection.responseCode == 200) {
                    val `in` = urlConnection.inputStream
                    val isw = InputStreamReader(`in`)
                    val bf = BufferedReader(isw)
                    val line = bf.readLine()
                    `in`.close()
                    responseString = "" + line
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return responseString
        }


        override fun onPreExecute() {}

        override fun onPostExecute(result: String) {}
    }

    /**
     * AndroidNetworking queues the request itself, so doInBackground returns at once.
     */
    internal inner class getCardStatusofIPCamera : AsyncTask<String, String, String>() {
        /**
         * Gives the response listener access to the outer activity.
         */
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity
        override fun doInBackground(vararg strings: String): String {
            // The reply is handled by SdCardStatusListener, which receives this task.
            AndroidNetworking.get("http://" + cameraIpAddrr + "/web/cgi-bin/hi3510/param.cgi?cmd=getsdcareInfo")
                    .build()
                    .getAsString(SdCardStatusListener(this))
            return ""
        }

    }

    /**
     * Used when cameraType is CAMERA: requests the camera's OSD settings with opType=get and Basic
     * auth, and passes the reply to GetStreamNameForPro2Listener.
     */
    internal inner class GetStreamNameForPro2 : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                AndroidNetworking.get("http://" + cameraIpAddrr + "/cgi-bin/setosd.cgi")
                        .addQueryParameter("opType", "get")
                        .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                        .build()
                        .getAsString(GetStreamNameForPro2Listener(this))
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return ""
        }
    }

    /**
     * Fallback started from GetStreamName's onError; it asks the getosdattr endpoint instead. The
     * string passed to execute is not read.
     */
    internal inner class GetStreamNameThread : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                AndroidNetworking.get("http://" + cameraIpAddrr + "/web/cgi-bin/hi3510/getosdattr.cgi?-encode")
                        .build()
                        .getAsString(GetStreamNameThreadListener(this))
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return ""
        }
    }


    /**
     * Reads the stream name from the camera's overlay settings. Example: a reply of var
     * name_0="A";\r\nvar name_1="Cam1"; has its quotes removed and is split on ';' to give
     * "\r\nvar name_1=Cam1", which splits on '=' into the key and Cam1. Cam1 becomes streamName.
     * The key must match exactly, including the leading CR/LF.
     */
    private fun GetStreamName() {
        AndroidNetworking.get("http://" + cameraIpAddrr + "/web/cgi-bin/hi3510/param.cgi?cmd=getoverlayattr&-region=0&cmd=getoverlayattr&-region=1")
                .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                .build()
                .getAsString(object : StringRequestListener {
                    override fun onResponse(response: String) {
                        Log.d("System out", "onResponse: GetStreamName $response")
                        var res: String = response.replace("\"", "")
                        var temp_array: Array<String> = res.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (item in temp_array) {
                            var temp_item: Array<String> = item.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (temp_item[0].equals("\r\nvar name_1", ignoreCase = true)) {
                                // getOrElse yields an empty name when nothing follows the '='
                                // sign.
                                streamName = temp_item.getOrElse(1) { "" }
                            }
                        }
                        // The header is updated even when no name was found.
                        findViewById<TextView>(R.id.tv_header_local_player).setText(streamName)
                        findViewById<TextView>(R.id.tv_header_local_player).visibility = View.VISIBLE
                        // Without a name the status request is never sent, so the polling loop
                        // does not start.
                        if (streamName != "") {
                            Log.d("System out", "CallApiForStatusCameraHenry : 2......")
                            CallApiForStatusCameraHenry(streamName)
                        }
                    }

                    override fun onError(anError: ANError) {
                        Log.d("System out", "onError GetStreamName: $anError")
                        // On error, the request is retried against the alternative OSD endpoint.
                        GetStreamNameThread().execute("123")
                    }

                })
    }


    /**
     * Builds an XML body with the stream name, operator state id and number, and posts it through
     * Utility.fetchDataFromServer tagged GETSTATUSVM with this activity as listener, so the reply
     * arrives in fetchResponse. Without a connection it shows No Internet and schedules another
     * attempt.
     */
    fun CallApiForStatusCameraHenry(streamName: String) {
        try {
            if ((ConnectionDetector(this).isConnectingToInternet())) {
                val response = (" <getstatusVM xmlns=\"http://tempuri.org/\">\n"
                        + "            <streamname>" + streamName + "</streamname>\n"
                        + "            <stateid>" + pHelper.getOperatorStateId() + "</stateid>\n"
                        + "            <number>" + mobileNumber + "</number>\n"
                        + "        </getstatusVM>")


                Utility.fetchDataFromServer(response, Constants.BASEURLASMX_HOSPOT, this, Constants.GETSTATUSVM).execute()
            } else {
                Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this)
                findViewById<TextView>(R.id.onlinestatus).text = "No Internet"
                findViewById<TextView>(R.id.onlinestatus).setTextColor(resources.getColor(R.color.color_black))
                Log.d("System out", "CallStatusAPI : 1......")
                // With no connection, the status runnable is rescheduled 10 seconds out, so checking
                // continues until the network returns.
                callStatusApi()
            }
        } catch (e: UnknownHostException) {
            e.printStackTrace()
            findViewById<TextView>(R.id.onlinestatus).text = "No Internet"
            findViewById<TextView>(R.id.onlinestatus).setTextColor(resources.getColor(R.color.color_black))
            Log.d("System out", "CallStatusAPI : 1......")
            // The same 10-second retry as callStatusApi, but it reuses the existing handler and
            // runnable.
            handler.removeCallbacks(runnable)
            handler.postDelayed(runnable, 10000)
        }

    }

    /**
     * Handles only GETSTATUSVM replies. Text containing "error" counts as a failure: host or
     * socket errors show No Internet, and the poll is rescheduled. Other text is parsed by
     * handleStatusCameraVM, which reschedules as well, so the loop continues either way.
     */
    override fun fetchResponse(result: String, method: String?) {

        if (method == Constants.GETSTATUSVM) {
            try {
                if (!result.contains("error")) {
                    handleStatusCameraVM(result)
                } else {
                    if (result.contains("UnknownHost") || result.contains("SocketException")) {
                        findViewById<TextView>(R.id.onlinestatus).text = "No Internet"
                        findViewById<TextView>(R.id.onlinestatus).setTextColor(resources.getColor(R.color.color_black))
                    }
                    Log.d("System out", "CallStatusAPI : 1......")
                    callStatusApi()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }


    /**
     * Reads getstatusVMResult from each getstatusVMResponse element, and the last one wins.
     * parseBoolean is true only for "true" in any letter case, so True gives Online. Any other
     * value, or no element at all, gives Offline. The next poll is then scheduled.
     */
    private fun handleStatusCameraVM(result: String) {
        val parser = XMLParser()
        val xml = result
        val doc: Document
        doc = parser.getDomElement(xml)
        var isValidNumber = false
        val nl_phone = doc.getElementsByTagName("getstatusVMResponse")
        for (j in 0 until nl_phone.length) {
            val e = nl_phone.item(j) as Element
            val checkresult = parser.getValue(e, "getstatusVMResult")
            isValidNumber = java.lang.Boolean.parseBoolean(checkresult)
        }
        if (isValidNumber) {
            findViewById<TextView>(R.id.onlinestatus).text = "Online"
            findViewById<TextView>(R.id.onlinestatus).setTextColor(resources.getColor(R.color.color_green))
            connectionStatus = true
        } else {
            connectionStatus = false
            findViewById<TextView>(R.id.onlinestatus).text = "Offline"
            findViewById<TextView>(R.id.onlinestatus).setTextColor(resources.getColor(R.color.color_red))
        }

        Log.d("System out", "CallStatusAPI : 1......")

        callStatusApi()


    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending status poll so it cannot run after the activity is gone.
        if (this::handler.isInitialized)
            handler.removeCallbacks(runnable)

    }

    /**
     * Shared by every status path; assigned only in callStatusApi, so other code checks
     * isInitialized first.
     */
    lateinit var handler: Handler
    lateinit var runnable: Runnable

    // Polls the camera online status every 10 seconds while not paused
    fun callStatusApi() {

        // The previous runnable is cancelled before being replaced, so only one poll is pending at
        // a time.
        if (this::handler.isInitialized)
            handler.removeCallbacks(runnable)
        handler = Handler()
        runnable = object : Runnable {
            override fun run() {
                // While paused the runnable sends nothing and schedules nothing, so polling stays
                // stopped until onResume leads to a new status request.
                if (!paused) {
                    Log.d("System out", "CallApiForStatusCameraHenry : 4......")
                    handler.removeCallbacks(runnable)
                    CallApiForStatusCameraHenry(streamName)
                }
            }
        }
        handler.postDelayed(runnable, 10000)
    }


    /**
     * Creates a TcpClient for the address in ip[0] and runs it on the background thread. Each
     * message is parsed as JSON, and its temps array is drawn by thermalToImage. Once run()
     * returns, the last message received is returned.
     */
    inner class ConnectTask : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        var messageFromCamera = ""

        override fun doInBackground(vararg ip: String): String {
            val listner = object : TcpClient.OnMessageReceived {
                override fun messageReceived(message: String) {
                    messageFromCamera = message
                    // This removes the two-character text "/n", not newline characters.
                    messageFromCamera = messageFromCamera.replace("/n", "")
                    val jsonObject = JSONObject(messageFromCamera)
                    val temps:JSONArray = jsonObject.getJSONArray("temps")


                    thermalToImage(temps)


                }
            }
            mTcpClient = TcpClient(listner, ip[0])
            try {
                mTcpClient.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return messageFromCamera
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
        }
    }

    /**
     * Requests device details from a URL built by Constants.atHost and passes the JSON reply to
     * JioNumberListener.
     */
    internal inner class getJioNumber : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        internal var username: String? = null

        internal var basicAuth: String? = null
        internal var url: String? = null

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)

        }

        override fun doInBackground(vararg strings: String): String {
            try {
                AndroidNetworking.get(Constants.atHost("http://jiofi.local.html/cgi-bin/lget.cgi?cmd=hw_version_val&db=wlan_ap0_mac_addr&tmpdb=wm_wcdma_sn_nv,wm_wcdma_imei_nv,wm_imsi_tmp_nv,wm_mobile_phone_number,wm_sim_iccid_tmp_nv&sids=36425"))
                        .build()
                        .getAsJSONObject(JioNumberListener(this))
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return ""
        }
    }

    /**
     * Used when cameraType is CAMERA: requests getdeviceinfo with opType=get and Basic auth, and
     * passes the reply to ProCameraStatusListener.
     */
    internal inner class getProCameraStatus : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        internal var username: String? = null

        internal var basicAuth: String? = null
        internal var url = ""
        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                url = "http://" + cameraIpAddrr + "/cgi-bin/getdeviceinfo.cgi"
                AndroidNetworking.get(url).addQueryParameter("opType", "get")
                        .addHeaders("Authorization", Credentials.basic("admin", "admin"))
                        .build().getAsString(ProCameraStatusListener(this))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }
    }

    /**
     * Fetches the camera's /sd page with Basic auth using Jsoup; GetCameraStatusRunnable shows the card state.
     */
    internal inner class getCameraStatus : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        lateinit var username: String

        lateinit var basicAuth: String
        lateinit var url: String

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                url = "http://" + cameraIpAddrr + "/sd"
                username = "admin:admin"

                basicAuth = "Basic " + Base64.encodeToString(username.toByteArray(charset("UTF-8")), Base64.NO_WRAP)
                Log.d("System out", "onPostExecute: BasicAuth set")
                // Jsoup's get() blocks, which is why it runs in doInBackground; connection or auth
                // failures are only printed.
                val html = Jsoup.connect(url).header("Authorization", basicAuth).get()
                Log.d("System out", "doInBackground: " + html.title())
                val element = html.body()
                Log.d("System out", "doInBackground: Element size:::$element")
                // The page body is handed to GetCameraStatusRunnable on the UI thread, because
                // views cannot be changed from this thread.
                runOnUiThread(GetCameraStatusRunnable(this, element))

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }
    }

    /**
     * Requests the properties of video channel 101 with Basic auth using an empty password, and
     * passes the reply to GetAKCameraStreamNameListener.
     */
    internal inner class GetAKCameraStreamName : AsyncTask<String, String, String>() {
        val activity: LocalPlayerActivity get() = this@LocalPlayerActivity

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
        }

        override fun doInBackground(vararg strings: String): String {
            try {
                AndroidNetworking.get("http://" + cameraIpAddrr + "/netsdk/video/encode/channel/101/properties")
                        .addHeaders("Authorization", Credentials.basic("admin", ""))
                        .build()
                        .getAsString(GetAKCameraStreamNameListener(this))
            } catch (e: Exception) {
                e.printStackTrace()

            }

            return ""
        }
    }


    @Throws(JSONException::class)
    fun thermalToImage(jsonArray: JSONArray) {
        var temp_bit = ArrayList<Float>(jsonArray.length())
        for (i in 0 until jsonArray.length()) {
            if(jsonArray.getString(i) != null){
                val triple = jsonArray.getString(i)
                temp_bit.add(triple.toFloat())
            }
        }

    val pixels = IntArray(width * height)
    for (y in 0 until height) {
        for (x in 0 until width) {
            // Row-major index: with width 4, the pixel at x = 2, y = 1 reads entry 1 * 4 + 2 = 6.
            val index = (y * width) + x
            val temperature = temp_bit[index]
            getRgbFromTemperature(temperature,index,pixels)

        }
    }
        // The bitmap is built off the UI thread, and only the ImageView update is posted to it.
        val bitmap = Bitmap.createBitmap(pixels,width,height,Bitmap.Config.ARGB_8888)
        runOnUiThread(object :Runnable{
            override fun run() {
                findViewById<ImageView>(R.id.thermalimage).setImageBitmap(bitmap)
            }

        } )
    }


    /**
     * Truncates the value to an Int and clamps it to 20..30 before the colour curve, so 27.8
     * becomes 27 and 45 becomes 30. Red starts at 255, and green and blue come from logarithmic
     * formulas of that value.
     */
    private fun tempToRGB(strings: ArrayList<Float>, index: Int, pixels: IntArray) {

        val rgb = strings[index].toString().toDouble().toFloat()
        Log.e("System out", "I: " + index + " temp Kelvin:" + strings[index].toString().toDouble().toFloat())
        var red = 255f
        val green: Float
        val blue: Float

        val temp = MathUtils.clamp(rgb.toInt(), 20, 30).toFloat()

        if (temp <= 66) {
            green = (99.4708025861 * Math.log(temp.toDouble()) - 161.1195681661).toFloat()
            if (temp <= 19) {
                blue = 0f
            } else {
                blue = (138.5177312231 * Math.log((temp - 10).toDouble()) - 305.0447927307).toFloat()
            }

        } else {
            red = (329.698727446 * Math.pow((temp - 60).toDouble(), -0.1332047592)).toFloat()
            green = (288.1221695283 * Math.pow((temp - 60).toDouble(), -0.0755148492)).toFloat()
            blue = 255f
        }


        Log.d("System out", "r:$red G:$green B:$blue")
        // Color.rgb with float arguments exists only from API 26, so older devices leave the pixel
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pixels[index] = Color.rgb(red, green, blue)
        }

    }

    /**
     * Decodes each byte array with the platform default charset; every entry must be non-null
     * because of !!.
     */
    private fun convertToStrings(byteStrings: Array<ByteArray?>): Array<String?> {
        val strings = arrayOfNulls<String>(byteStrings.size)
        for (i in byteStrings.indices) {
            strings[i] = String(byteStrings[i]!!, Charset.defaultCharset())
        }
        return strings
    }

    /**
     * Encodes each string with the platform default charset; every entry must be non-null because
     * of !!.
     */
    private fun convertToBytes(strings: Array<String?>): Array<ByteArray?> {
        val bytesList = arrayOfNulls<ByteArray>(strings.size)
        for (i in strings.indices) {
            bytesList[i] = strings[i]!!.toByteArray(Charset.defaultCharset())
        }
        return bytesList
    }

    /**
     * In a new thread, opens a socket to port 9999 on the camera's address, reads one chunk of at
     * most 1024 characters and logs it; IO errors are only printed.
     */
    private fun gettemparature() {

        Thread(Runnable {
            try {
                val serverAddr = InetAddress.getByName(cameraIpAddrr)
                Log.e("TCP Client", "C: Connecting..." + cameraIpAddrr)
                val socket = Socket(serverAddr, 9999)
                // Create a PrintWriter to send messages to the server
                // Create a BufferedReader to read messages from the server
                val writer = PrintWriter(socket.getOutputStream())
                Log.e("TCP Client", "C: Sent.")
                val `in` = BufferedReader(InputStreamReader(socket.getInputStream()))
                val buffer = CharArray(1024)
                val passed = `in`.read(buffer)
                var read = String(buffer).substring(0, passed)
                Log.e("System out", "S: Received Message: '$read'")
                writer.close()
                socket.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }).start()
    }

    /**
     * Bounds a value to min..max: clamp(300, 0, 255) returns 255 and clamp(-4, 0, 255) returns 0.
     */
    private fun clamp(temp: Int, min: Int, max: Int): Int {
        var temp = temp
        if (temp < min) {
            temp = min
        } else if (temp > max) {
            temp = max
        }
        return temp
    }

    companion object {
        /**
         * Bounds of the thermal colour scale used by getRgbFromTemperature; as companion vars they
         * are shared by all instances and can be changed at run time.
         */
        var MIN_TEMP = 25f
        var MAX_TEMP = 30f

        var H_TEMP = 36.00
    }


}
