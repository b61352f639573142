/*
 * Runs a long-lived Android service that captures camera preview frames and microphone PCM, writes
 * them to a video and an audio socket stream, and drives a native publisher through JniWrapper.
 * onCreate opens the camera, derives record and publish sizes from stored settings, and starts the
 * native publishing thread and then the processRunning task. That task connects both sockets,
 * calls startPushingAV, then loops every few seconds checking foreground state, storage, server
 * reachability and GPS, and reports to the app as messages. Settings from outside are compared
 * with the stored ones; when they differ they are saved and the process kills itself.
 */
package encoder.vmukti.services

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.Camera
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder.AudioSource
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.WindowManager

import com.belremex.BelremexApp.Companion.app
import com.alnoVo.activity.MainActivityStreaming
import com.belremex.activities.utils.Constants

import encoder.vmukti.NotificationReceiver
import encoder.vmukti.codecs.AacEncoder
import encoder.vmukti.codecs.H264Encoder
import encoder.vmukti.gui.FloatWindowCamera
import encoder.vmukti.gui.JniWrapper
import encoder.vmukti.gui.PowerOnOffManager
import encoder.vmukti.gui.PowerReceiver
import encoder.vmukti.gui.PowerSettings
import encoder.vmukti.gui.SettingsManager
import encoder.vmukti.provisioningLocal.AppSettings
import encoder.vmukti.provisioningLocal.JMqttClient
import encoder.vmukti.provisioningLocal.OnAppSettingsListener

import java.io.BufferedInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

/**
 * Receives preview frames as Camera.PreviewCallback, GPS fixes as LocationListener, and settings
 * get/set/restart requests as OnAppSettingsListener. Most fields are filled in onCreate or on the
 * native thread or background task, and read later from other threads. The code that dereferences
 * them with !! therefore depends on onCreate having run, and often on the native thread having
 * created mJniWrapper.
 */
class VmuktiService : Service(), Camera.PreviewCallback,
    LocationListener, OnAppSettingsListener {
    /**
     * Counts background-loop passes made while the app is not in the foreground. Each pass sleeps
     * 3000 ms, so reaching 91 (the first value above 90) takes at least 273 seconds of sleeping.
     * It is reset to 0 only when the activity is relaunched.
     */
    internal var tickCnt = 0
    private var mLocationManger: LocationManager? = null
    private var mSettings: SettingsManager? = null
    private var mJniWrapper: JniWrapper? = null
    private var mView: SurfaceView? = null
    private var mVideoEncoder: H264Encoder? = null
    private var mAudioEncoder: AacEncoder? = null
    /**
     * Output stream of the video socket, assigned by the background task once the socket connects.
     * onPreviewFrame writes nothing while it is still null, so frames before the connection are
     * dropped.
     */
    private var mVideoStream: OutputStream? = null
    /**
     * Output stream of the audio socket, assigned after the video stream. The audio loop discards
     * what it reads while this is null.
     */
    private var mAudioStream: OutputStream? = null
    private var mRtmpUrl: String? = null
    /**
     * publish* values go to setPublishPara. GPRS mode forces 320x240 at 2 fps and 15 kbps;
     * otherwise they come from publishSize and the settings.
     */
    private var publishWidth = 0
    private var publishHeight = 0
    private var publishFps = 0
    private var publishBitrateKbps = 0
    /**
     * record* values size the camera preview, the preview buffers, the hardware encoder and
     * startPublishing, so all of them must agree.
     */
    private var recordWidth = 0
    private var recordHeight = 0
    private var recordFps = 0
    private var recordBitrateKbps = 0
    /**
     * Stays -1 unless the hardware AAC encoder is initialised. It is halved for useHwEncoder;
     * Kotlin integer division turns -1 / 2 into 0.
     */
    private var mAudioBuffSize = -1
    private var mIsAudioEnabled = true
    private var mNativeThread: Thread? = null
    private var mThread: Thread? = null
    /**
     * Three NV21 frame buffers of width*height*3/2 bytes (12 bits per pixel). At 640x480 that is
     * 460800 bytes each. They rotate through the camera's callback queue.
     */
    private var mPreviewBuff: Array<ByteArray>? = null
    /**
     * Allocated only on the hardware video path, at the same width*height*3/2 size, as the
     * conversion target for each preview frame.
     */
    private var mYuv420Buff: ByteArray? = null
    private var mLocation: Location? = null
    /**
     * Together with mTotalDistance, this accumulates the distance between consecutive fixes in
     * metres, as returned by Location.distanceTo.
     */
    private var mPreviousLocation: Location? = null
    private var mTotalDistance = 0f
    /**
     * Epoch seconds at onCreate, sent as the session id in GPS updates. For example, 123456789 ms
     * gives 123456.
     */
    private var mGpsTrakerSessionId = 0
    /**
     * Zero means no frame has arrived yet. The first preview frame stores its wall-clock time
     * here, and the audio thread polls until it is non-zero before recording.
     */
    private var mTimestampOffset: Long = 0
    private var mIsGpsEnabled = false
    private var mStreamName: String? = null

    @Volatile
    private var mIsThreadExited = false
    private var mBatteryMonitor: PowerReceiver? = null
    private var mPowerManager: PowerOnOffManager? = null
    private var mMqttClient: JMqttClient? = null
    /**
     * Starts from the settings in onCreate, and is forced off when H264Encoder reports a software
     * codec.
     */
    private var mUseHwEncoderV = false
    /**
     * Always set to false in onCreate, so the AAC encoder paths run only if something else sets
     * it.
     */
    private var mUseHwEncoderA = false
    /**
     * Refreshed on every background-loop pass from isAppOnForeground.
     */
    private var foregroud = true

    /**
     * Looks up the location service and shows the settings prompt if the GPS provider is off. It
     * then posts a GPS_FIX message with latitude and longitude 0.0 so the app starts from a known
     * value. It does not register for updates itself.
     */
    private fun initGps() {
        Log.i(TAG, ">>>>> initing GPS")
        mLocationManger =
            getSystemService(LOCATION_SERVICE) as LocationManager
        if (!mLocationManger!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showSettingsAlert()
        }
        val args = Bundle()
        args.putDouble(KEY_LATITUDE, 0.0)
        args.putDouble(KEY_LONGITUDE, 0.0)
        val msg = Message()
        msg.what = GPS_FIX
        msg.data = args
        app!!.sendMessage(msg)
    }

    private fun releaseGps() {}

    /**
     * Stores the fix, adds its distance from the previous fix to the running total, and passes the
     * coordinates to the native layer. Two fixes 100 m apart raise mTotalDistance by 100.
     * mJniWrapper is created on the native thread, so a fix arriving before that thread runs would
     * hit the !!.
     */
    override fun onLocationChanged(location: Location) {
        val latitude = location.latitude
        val longitude = location.longitude
        mLocation = location
        if (mPreviousLocation != null) {
            mTotalDistance = mTotalDistance + location.distanceTo(mPreviousLocation)
        }
        mPreviousLocation = location
        mJniWrapper!!.updateGpsFix(latitude, longitude)
    }

    /**
     * Builds the prompt from the application context because a service has no activity. The
     * positive button opens location settings in a new task, which Android requires when starting
     * an activity from a non-activity context.
     */
    private fun showSettingsAlert() {
        val alertDialog = AlertDialog.Builder(applicationContext)
        alertDialog.setTitle("GPS is settings")
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?")
        alertDialog.setPositiveButton("Settings") { _, _ ->
            val intent = Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            applicationContext.startActivity(intent)
        }
        alertDialog.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        val dialog = alertDialog.create()
        // Without an activity window token, the dialog is given a system-alert window type so it
        // can be shown over other apps.
        dialog.window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        dialog.show()
    }

    /**
     * Returns true when any of the four fields (enabled, hour, minute, days) differs between old
     * and new, for either the power-on or the power-off schedule. For example, if only the off
     * minute changes from 0 to 30, the result is true.
     */
    private fun isPowerSettingChanged(
        onSettingsNew: PowerSettings,
        offSettingsNew: PowerSettings,
        onSettingsOld: PowerSettings,
        offSettingsOld: PowerSettings
    ): Boolean {
        var changed = false
        if (onSettingsNew.enabled != onSettingsOld.enabled) changed = true
        if (onSettingsNew.hour != onSettingsOld.hour) changed = true
        if (onSettingsNew.minute != onSettingsOld.minute) changed = true
        if (onSettingsNew.days != onSettingsOld.days) changed = true
        if (offSettingsNew.enabled != offSettingsOld.enabled) changed = true
        if (offSettingsNew.hour != offSettingsOld.hour) changed = true
        if (offSettingsNew.minute != offSettingsOld.minute) changed = true
        if (offSettingsNew.days != offSettingsOld.days) changed = true
        return changed
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onProviderDisabled(provider: String) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    /**
     * Stamps each frame with milliseconds since the first frame. A frame 40 ms after the first
     * gets 40, encoded as the byte 0x28 followed by seven zeros. The hardware path converts NV21
     * to planar YUV420 and lets the encoder write to the video stream. The software path writes
     * the 8-byte stamp and then the raw NV21 bytes.
     */
    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        showFps()
        // timeStampNew is shared with showFps, which has just set it; it is read again here for
        // the stamp.
        timeStampNew = System.currentTimeMillis()
        if (0L == mTimestampOffset) {
            mTimestampOffset = timeStampNew
        }
        val timestamp = timeStampNew - mTimestampOffset
        if (mUseHwEncoderV) {
            if (mVideoStream != null) {
                StreamingUtility.convertNv42ToYuv420p(data, mYuv420Buff!!)
                mVideoEncoder!!.encode(mYuv420Buff, mVideoStream, encodeLong(timestamp))
            }
        } else {
            if (mVideoStream != null) {
                try {
                    mVideoStream!!.write(encodeLong(timestamp))
                    mVideoStream!!.write(data)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        // With setPreviewCallbackWithBuffer the camera fills only buffers that are queued. Handing
        // this buffer back keeps the three-buffer rotation alive; skipping it would stop frames
        // once all three are consumed.
        try {
            if (mCamera != null) {
                mCamera!!.addCallbackBuffer(data)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * START_STICKY asks the system to recreate the service after it kills it. The intent is then
     * null, which is why the parameter is nullable and unused.
     */
    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        return START_STICKY
    }

    /**
     * Counts frames and, once more than 1000 ms have passed since the last report, logs the count
     * and starts a new window. For example, 25 frames in a window logs "FPS : 25". From the third
     * report onward it sets the shared retVal to true, and nothing here resets it.
     */
    private fun showFps(): Boolean {
        fpsCnt++
        timeStampNew = System.currentTimeMillis()
        if (timeStampNew > timeStampOld + 1000) {
            Log.e(TAG, "FPS : $fpsCnt")
            fpsTick++
            timeStampOld = timeStampNew
            if (fpsTick >= 3) {
                retVal = true
            }
            fpsCnt = 0
        }
        return retVal
    }

    /**
     * The background task, assigned at the end of onCreate; onCreate checks isInitialized before
     * cancelling it because it may not exist yet at that point.
     */
    lateinit var pr: processRunning

    /**
     * Sends an explicit broadcast aimed only at NotificationReceiver in this app.
     */
    private fun startReciever() {
        val broadcastIntent = Intent(
            this,
            NotificationReceiver::class.java
        )
        sendBroadcast(broadcastIntent)
    }

    /**
     * Returns false when the process list is unavailable. Only a process whose name equals the
     * package name and whose importance is FOREGROUND counts, so other processes of the app do
     * not.
     */
    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && appProcess.processName == packageName
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Runs the connection setup and the endless monitoring loop on a background thread. It returns
     * an empty string on every exit path; the value carries no meaning.
     */
    inner class processRunning : AsyncTask<String?, String?, String>() {

        override fun doInBackground(vararg strings: String?): String? {

            // These flags are set first so that onDestroy clearing mIsRunning can end the loop
            // started below.
            mIsRunning = true
            mIsThreadExited = false
            Log.e(TAG, "runnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn: ")
            startReciever()
            try {
                // Reattaches the camera and the app's preview surface. If the app has no surface
                // yet, the service stops itself, cancels this task and relaunches the streaming
                // activity in a cleared task.
                mCamera!!.reconnect()

                Log.d(TAG, "onStartCommand: BelremexApp.getApp()!!.getSurfaceHolder()::::" + MainActivityStreaming.mSurfaceHolder)
                if (app!!.getSurfaceHolder() != null) {
                    mCamera!!.setPreviewDisplay(app!!.getSurfaceHolder())
                    mCamera!!.setPreviewCallbackWithBuffer(this@VmuktiService)
                } else {
                    stopSelf()
                    if (pr != null) pr!!.cancel(true)
                    val intent1 = Intent(
                        this@VmuktiService,
                        MainActivityStreaming::class.java
                    )
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this@VmuktiService.startActivity(intent1)
                    tickCnt = 0
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Thread.interrupted() also clears the interrupt flag, so an interrupted task skips
            // this sleep without the flag breaking later sleeps.
            try {
                if (!Thread.interrupted()) {
                    Thread.sleep(2000)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // A null video socket ends the task before anything is pushed, and the monitoring loop
            // never starts.
            val mSockVideo = StreamingUtility.getVideoSockConn()
            if (mSockVideo == null) {
                Log.e(TAG, "Failed to get Video Socket Connection")
                return ""
            }
            try {
                // Requests a 10240-byte socket send buffer; the operating system treats the size
                // as a hint.
                mSockVideo.sendBufferSize = 10240
                mVideoStream = mSockVideo.outputStream
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
            // A second 2 s pause comes before the audio socket. Together with the earlier one, it
            // gives the native thread time to create mJniWrapper before startPushingAV uses it.
            try {
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val mSockAudio = StreamingUtility.getAudioSockConn()
            if (mSockAudio == null) {
                Log.e(TAG, "Failed to get Audio Socket Connection")
                return ""
            }
            try {
                mAudioStream = mSockAudio.outputStream
            } catch (e: IOException) {
                e.printStackTrace()
                return ""
            }
            // Starts camera streaming and audio only after both streams exist. Exceptions are
            // swallowed so that the monitoring loop still runs.
            try {
                startPushingAV()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Each pass sleeps 3 s, handles background relaunch, checks storage and server
            // reachability, reattaches the camera, then runs CONNECTION_CHECK_TIMEOUT (60) quick
            // iterations that post ABR bitrate and GPS messages. The loop ends when mIsRunning is
            // cleared.
            while (mIsRunning) {
                try {
                    if (!Thread.interrupted()) {
                        Thread.sleep(3000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                foregroud = isAppOnForeground(this@VmuktiService)
                Log.d(TAG, "doInBackground: foregroud:::::$foregroud" + "isResumed: " + MainActivityStreaming.isResumed + "Count: " + tickCnt)
                if (!foregroud) {
                    // The counter is not reset when the app comes back to the foreground, so
                    // background passes accumulate across separate absences.
                    tickCnt++
                    if (tickCnt > 90 || MainActivityStreaming.isResumed!!) {
                        // A relaunch happens after more than 90 background passes, or at once if
                        // the activity reported a resume in this window. The flag is cleared first
                        // so the same resume is not acted on twice.
                        MainActivityStreaming.isResumed = false
                        if (pr != null) pr!!.cancel(true)
                        stopSelf()
                        val intent1 = Intent(
                            this@VmuktiService,
                            MainActivityStreaming::class.java
                        )
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        this@VmuktiService.startActivity(intent1)
                        tickCnt = 0
                    }
                }
                // Cleared on every pass, so only a resume reported since the previous pass can
                // trigger a relaunch.
                MainActivityStreaming.isResumed = false
                // Below FREE_SPACE_THRESHOLD_MB (50) the app is told CONN_NOSTORAGE; above it no
                // message is sent for storage.
                if (StreamingUtility.getFreeSpaceExternal() < FREE_SPACE_THRESHOLD_MB) {
                    Log.i(
                        TAG,
                        "++++++++++ Available External Storage : " + StreamingUtility.getFreeSpaceExternal() + ", is insufficient"
                    )
                    mNoStorage = false
                    app!!.sendEmptyMessage(CONN_NOSTORAGE)
                } else {
                    mNoStorage = false
                }
                // Reachability comes from isSocketReachable. The result is copied into the shared
                // mIsConnected and sent to the app as CONN_AVAILABLE or CONN_NOTAVAILABLE.
                if (this@VmuktiService.isConnected) {
                    mIsConnected = true
                    StreamingUtility.dissmissDialog()
                    app!!.sendEmptyMessage(CONN_AVAILABLE)
                } else {
                    Log.i(TAG, "Server : NOT Reachable")
                    mIsConnected = false
                    app!!.sendEmptyMessage(CONN_NOTAVAILABLE)
                }
                // The camera and surface are reattached on every pass, so a surface the activity
                // created meanwhile is picked up.
                try {
                    mCamera!!.reconnect()
                    if (app!!.getSurfaceHolder() != null) {
                        mCamera!!.setPreviewDisplay(app!!.getSurfaceHolder())
                    }
                    mCamera!!.setPreviewCallbackWithBuffer(this@VmuktiService)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Set after the first full check so other code can tell that mIsConnected holds a
                // measured value.
                mIsConnectionChecked = true
                try {
                    // These 60 iterations contain no sleep, so they send bursts of messages; the
                    // mIsRunning check lets onDestroy cut the burst short.
                    for (i in 0 until CONNECTION_CHECK_TIMEOUT) {
                        // The ABR bitrate is reported only when ABR is on and GPRS mode is off,
                        // read from the native layer's current value.
                        if (this@VmuktiService.mSettings!!.useAbr() && !this@VmuktiService.mSettings!!.useGprs()) {
                            val args = Bundle()
                            args.putInt(KEY_ABR_BR, this@VmuktiService.mJniWrapper!!.curAbrBitrate)
                            Log.i(TAG, "Server : 2")
                            val msg = Message()
                            msg.what = ABR_BR
                            msg.data = args
                            app!!.sendMessage(msg)
                        }
                        // Reattaches the camera again when the app reports that its surface is
                        // set.
                        if (app!!.isSurfaceSet()) {
                            try {
                                mCamera!!.reconnect()
                                if (app!!.getSurfaceHolder() != null) {
                                    mCamera!!.setPreviewDisplay(app!!.getSurfaceHolder())
                                }
                                mCamera!!.setPreviewCallbackWithBuffer(this@VmuktiService)
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        // The last stored fix is resent on every iteration; before the first fix,
                        // nothing is sent.
                        if (null != this@VmuktiService.mLocation) {
                            val args = Bundle()
                            args.putDouble(
                                KEY_LATITUDE,
                                this@VmuktiService.mLocation!!.latitude
                            )
                            args.putDouble(
                                KEY_LONGITUDE,
                                this@VmuktiService.mLocation!!.longitude
                            )
                            val msg = Message()
                            msg.what = GPS_FIX
                            msg.data = args
                            app!!.sendMessage(msg)
                        }
                        if (!mIsRunning) {
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reached only when the loop ends normally; the early returns on socket failure leave
            // mIsThreadExited false.
            mIsThreadExited = true
            return ""
        }
    }

    /**
     * Reports a fix as a GET query holding position, altitude, bearing, accuracy and speed
     * truncated to Int, plus stream name, running distance and session id. The response is parsed
     * as settings by readStream, and its result is stored in the shared retVal that showFps also
     * sets.
     */
    private fun sendGpsUpdate(location: Location) {
        var time: String? = null
        // The timestamp is formatted in the device's default time zone. URLEncoder then turns the
        // space into '+' and each ':' into %3A.
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        df.timeZone = TimeZone.getDefault()
        val date = Date(location.time)
        try {
            // If encoding fails, time stays null and the query carries the text "null".
            time = URLEncoder.encode(df.format(date), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        val longitude = location.longitude
        val latitude = location.latitude
        val altitude = location.altitude.toInt()
        val direction = location.bearing.toInt()
        val accuracy = location.accuracy.toInt()
        val speed = location.speed.toInt()
        val locationMethod = location.provider
        // The distance is formatted with one decimal in the default locale, so 1234.56 m becomes
        // 1234.6.
        val urlString = Constants.atHost("http://203.0.113.2/gpstracker/UpdateLocation.aspx?longitude=") +
                longitude + "&latitude=" +
                latitude + "&extrainfo=" +
                altitude + "&username=" + mStreamName + "&distance=" +
                String.format("%.1f", mTotalDistance) + "&date=" +
                time + "&direction=" +
                direction + "&accuracy=" +
                accuracy + "&phonenumber=0&eventtype=android&sessionid=" +
                mGpsTrakerSessionId + "&speed=" +
                speed + "&locationmethod=" +
                locationMethod
        var url: URL
        try {
            url = URL(urlString)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return
        }

        //openConnection() returns instance that represents a connection to the remote object referred to by the URL
        val urlConnection: HttpURLConnection
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            // The server gets 6 s to accept the connection and 3 s between reads.
            urlConnection.connectTimeout = 6000
            urlConnection.readTimeout = 3000
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to open URL Connection")
            return
        }
        // Parsing may save new settings and kill the process before this method returns.
        try {
            val `in` = urlConnection.inputStream
            val bufferedStream = BufferedInputStream(`in`)
            retVal = readStream(bufferedStream)
            bufferedStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            urlConnection.disconnect()
        } finally {
            urlConnection.disconnect()
        }
    }

    /**
     * Ignores settings equal to the current ones. Otherwise it stores them, waits 2 s, flushes
     * file-system buffers with sync, stops the service, waits 2 s more, sets a one-minute screen
     * timeout, and kills the process. Nothing keeps running with the old configuration.
     */
    override fun onSetSettings(settings: AppSettings) {
        Log.e(TAG, "onSetSettings called")
        val currentSettings = mSettings!!.appSettings
        if (mSettings!!.isSame(currentSettings, settings)) {
            return
        }
        mSettings!!.appSettings = settings
        try {
            Thread.sleep(2000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // Runs sync through a shell so the newly written settings reach storage before the process
        // is killed.
        try {
            val p = Runtime.getRuntime().exec("sh")
            val localDataOutputStream = DataOutputStream(p.outputStream)
            localDataOutputStream.writeBytes("/system/bin/sync\n")
            localDataOutputStream.writeBytes("exit\n")
            localDataOutputStream.flush()
        } catch (e: IOException) {
            Log.e(TAG, "IOException while running command")
            e.printStackTrace()
        }
        stopSelf()
        try {
            Thread.sleep(2000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // From API 23, writing system settings needs a user grant checked by canWrite. Without it,
        // the grant screen for this package is opened instead, and the timeout is not changed on
        // this run.
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(this)) {
                Settings.System.putInt(
                    app!!.contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    60000
                )
            } else {
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } else {
            Settings.System.putInt(
                app!!.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                60000
            )
        }
        // Ends the process outright, so any code after this point never runs.
        Process.killProcess(Process.myPid())
    }

    override fun onGetSettings(): AppSettings {
        return mSettings!!.appSettings
    }

    /**
     * Restarts the service by stopping it and starting it again through StreamingUtility.
     */
    override fun onServerRestart() {
        StreamingUtility.stopVmuktiService(this, true)
        StreamingUtility.startVmuktiService(this)
    }

    /**
     * Clears mIsRunning first so the background loop and its inner burst exit. It then unregisters
     * the battery receiver and cancels the task with interruption. After that it stops native
     * publishing, stops pushing, tears down the camera, closes both socket streams, releases
     * codecs and the wake lock, and sets the screen timeout.
     */
    override fun onDestroy() {
        Log.i(TAG, "---------------- onDestroy Called ---------------")
        mIsRunning = false
        if (null != mBatteryMonitor) unregisterReceiver(mBatteryMonitor)
        // cancel(true) interrupts the task thread, cutting short any sleep it is in.
        if (null != pr) pr!!.cancel(true)
        if (mIsGpsEnabled) {
            releaseGps()
            mIsGpsEnabled = false
        }
        if (null != mJniWrapper) {
            mJniWrapper!!.stopPublishing()
        }
        if (null != mThread) {
            mThread!!.interrupt()
        }
        if (mIsRecording) {
            stopPushingAV()
        }
        // Only IOException is caught here; mCamera is cleared in the companion so later calls see
        // no camera.
        try {
            mCamera!!.setPreviewCallback(null)
            mCamera!!.release()
            mCamera!!.reconnect()
            mCamera!!.release()
            mCamera = null
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Closing the streams also ends writes from onPreviewFrame and the audio loop; their
        // IOExceptions are caught there.
        try {
            if (null != mAudioStream) {
                mAudioStream!!.close()
            }
            if (null != mVideoStream) {
                mVideoStream!!.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        if (mUseHwEncoderV) {
            mVideoEncoder!!.releaseCodec()
        }
        if (mUseHwEncoderA) {
            mAudioEncoder!!.releaseCodec()
        }
        // Every method that reads mSettings with !! must finish before this point.
        mSettings = null
        // Releases the wake lock that onCreate acquired through the app.
        app!!.releaseWakeLock()
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.System.canWrite(this)) {
                Settings.System.putInt(
                    app!!.contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    60000
                )
            } else {
                val intent =
                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:$packageName")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } else {
            Settings.System.putInt(
                app!!.contentResolver,
                Settings.System.SCREEN_OFF_TIMEOUT,
                60000
            )
        }
        super.onDestroy()
    }

    /**
     * Packs a Long into 8 bytes, least significant byte first. Each step shifts, masks to 8 bits
     * and narrows to a byte. For example, 300 (0x12C) gives 0x2C, 0x01, then six zeros. Callers
     * pass milliseconds since the first frame. A negative value fills the upper bytes with 0xFF
     * through the sign-extending shift.
     */
    private fun encodeLong(timestampNsec: Long): ByteArray {
        val arr = ByteArray(8)
        arr[0] = (timestampNsec shr 0 and 255L).toInt().toByte()
        arr[1] = (timestampNsec shr 8 and 255L).toInt().toByte()
        arr[2] = (timestampNsec shr 16 and 255L).toInt().toByte()
        arr[3] = (timestampNsec shr 24 and 255L).toInt().toByte()
        arr[4] = (timestampNsec shr 32 and 255L).toInt().toByte()
        arr[5] = (timestampNsec shr 40 and 255L).toInt().toByte()
        arr[6] = (timestampNsec shr 48 and 255L).toInt().toByte()
        arr[7] = (timestampNsec shr 56 and 255L).toInt().toByte()
        return arr
    }

    /**
     * Parses an XML settings response. Each tag's "value" attribute is compared with a running
     * copy of the stored setting, and any difference sets _ret. Power schedule tags fill the new
     * power-on/off objects. When _ret or the Restart tag is set, the method saves the values,
     * flushes storage, stops pushing, releases the camera and kills the process. It returns false
     * only on parse or read errors.
     */
    private fun readStream(ins: InputStream): Boolean {
                // The schedule objects to be edited are taken from the power manager before
                // parsing, then compared against its values afterwards.
                val powerOnSettingsNew = mPowerManager!!.autoOnSettings
                val powerOffSettingsNew = mPowerManager!!.autoOffSettings
                var _cur_useGprs: Boolean
                var _cur_useGps: Boolean
                var _cur_useAbr: Boolean
                var _cur_powerSave: Boolean
                var _cur_fpsRecord: Int
                var _cur_bitrateRecord: Int
                var _cur_recordRes: Int
                var _cur_fpsPublish: Int
                var _cur_bitratePublish: Int
                var _cur_publishRes: Int
                var _cur_cameraId: Int
                var _cur_h264Preset: Int
                var _cur_h264RateControl: Int
                var _new_useGprs: Boolean
                var _new_useGps: Boolean
                var _new_useAbr: Boolean
                var _new_powerSave: Boolean
                var _new_fpsRecord: Int
                var _new_bitrateRecord: Int
                var _new_recordRes: Int
                var _new_fpsPublish: Int
                var _new_bitratePublish: Int
                var _new_publishRes: Int
                var _new_cameraId: Int
                var _new_h264Preset: Int
                var _new_h264RateControl: Int
                // The running copies start from the stored settings. A repeated tag is therefore
                // compared with the previous tag's value rather than the stored one, though any
                // single difference still sets _ret.
                _cur_useGprs = mSettings!!.useGprs()
                _cur_useGps = mSettings!!.useGps()
                _cur_useAbr = mSettings!!.useAbr()
                _cur_powerSave = mSettings!!.powerSave
                _cur_fpsRecord = mSettings!!.fpsRecord
                _cur_bitrateRecord = mSettings!!.bitrateRecord
                _cur_recordRes = mSettings!!.recordRes
                _cur_fpsPublish = mSettings!!.fpsPublish
                _cur_bitratePublish = mSettings!!.bitratePublish
                _cur_publishRes = mSettings!!.publishRes
                _cur_cameraId = mSettings!!.cameraId
                _cur_h264Preset = mSettings!!.h264Preset
                _cur_h264RateControl = mSettings!!.h264RateControl
                // _restart comes from the Restart tag alone. _ret becomes true when any compared
                // setting differs.
                var _restart = false
                var _ret = false
                try {
                    val factory = XmlPullParserFactory.newInstance()
                    val parser = factory.newPullParser()
                    parser.setInput(ins, null)
                    var eventType = parser.eventType
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        // The tag name is read before the event type is examined; only END_TAG
                        // events are acted on.
                        val tagName = parser.name
                        when (eventType) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // every other string, and null, gives false.
                            XmlPullParser.END_TAG -> if (tagName == "Restart") {
                                _restart = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "GprsEnable") {
                                // For example, if GPRS is stored as false and the tag carries
                                // "true", _ret becomes true and the copy becomes true, so
                                // setGprs(true) is written below.
                                _new_useGprs = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                                if (_cur_useGprs != _new_useGprs) _ret =
                                    true
                                _cur_useGprs = _new_useGprs
                            } else if (tagName == "GpsEnable") {
                                _new_useGps = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                                if (_cur_useGps != _new_useGps) _ret =
                                    true
                                _cur_useGps = _new_useGps
                            } else if (tagName == "UseAbr") {
                                _new_useAbr = java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                                if (_cur_useAbr != _new_useAbr) _ret =
                                    true
                                _cur_useAbr = _new_useAbr
                            } else if (tagName == "PowerSave") {
                                _new_powerSave =
                                    java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                                if (_cur_powerSave != _new_powerSave) _ret =
                                    true
                                _cur_powerSave = _new_powerSave
                            } else if (tagName == "RecordFps") {
                                // For example, a stored RecordFps of 15 and a tag value of 20 set
                                // _ret, and fpsRecord becomes 20 when the settings are saved.
                                _new_fpsRecord = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_fpsRecord != _new_fpsRecord) _ret =
                                    true
                                _cur_fpsRecord = _new_fpsRecord
                            } else if (tagName == "RecordBitrate") {
                                _new_bitrateRecord =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_bitrateRecord != _new_bitrateRecord) _ret =
                                    true
                                _cur_bitrateRecord = _new_bitrateRecord
                            } else if (tagName == "RecordRes") {
                                _new_recordRes = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_recordRes != _new_recordRes) _ret =
                                    true
                                _cur_recordRes = _new_recordRes
                            } else if (tagName == "PublishFps") {
                                _new_fpsPublish = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_fpsPublish != _new_fpsPublish) _ret =
                                    true
                                _cur_fpsPublish = _new_fpsPublish
                            } else if (tagName == "PublishBitrate") {
                                _new_bitratePublish =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_bitratePublish != _new_bitratePublish) _ret =
                                    true
                                _cur_bitratePublish = _new_bitratePublish
                            } else if (tagName == "PublishRes") {
                                _new_publishRes = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_publishRes != _new_publishRes) _ret =
                                    true
                                _cur_publishRes = _new_publishRes
                            } else if (tagName == "CameraId") {
                                _new_cameraId = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_cameraId != _new_cameraId) _ret =
                                    true
                                _cur_cameraId = _new_cameraId
                            } else if (tagName == "Preset") {
                                _new_h264Preset = Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_h264Preset != _new_h264Preset) _ret =
                                    true
                                _cur_h264Preset = _new_h264Preset
                            } else if (tagName == "RateControl") {
                                _new_h264RateControl =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                                if (_cur_h264RateControl != _new_h264RateControl) _ret =
                                    true
                                _cur_h264RateControl = _new_h264RateControl
                            } else if (tagName == "PowerOnEnable") {
                                powerOnSettingsNew.enabled =
                                    java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOnHour") {
                                powerOnSettingsNew.hour = Integer.parseInt(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOnMinute") {
                                powerOnSettingsNew.minute =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOnDays") {
                                powerOnSettingsNew.days = Integer.parseInt(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOffEnable") {
                                powerOffSettingsNew.enabled =
                                    java.lang.Boolean.parseBoolean(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOffHour") {
                                powerOffSettingsNew.hour = Integer.parseInt(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOffMinute") {
                                powerOffSettingsNew.minute =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                            } else if (tagName == "PowerOffDays") {
                                powerOffSettingsNew.days =
                                    Integer.parseInt(parser.getAttributeValue(null, "value"))
                            }
                        }
                        eventType = parser.next()
                    }
                    // Schedules are written back only when the device supports the power manager
                    // and at least one of the eight fields changed.
                    if (mPowerManager!!.isSupported) {
                        if (isPowerSettingChanged(
                                powerOnSettingsNew,
                                powerOffSettingsNew,
                                mPowerManager!!.autoOnSettings,
                                mPowerManager!!.autoOffSettings
                            )
                        ) {
                            mPowerManager!!.autoOnSettings = powerOnSettingsNew
                            mPowerManager!!.autoOffSettings = powerOffSettingsNew
                        }
                    }
                    // Every running copy is saved, not only the changed ones. Then the process is
                    // flushed, stopped and killed, so a Restart tag in the same response is never
                    // reached on this path.
                    if (_ret) {
                        Log.e(TAG, "Local, Remote Settings not Same Restarting")
                        mSettings!!.setGprs(_cur_useGprs)
                        mSettings!!.setGps(_cur_useGps)
                        mSettings!!.setAbr(_cur_useAbr)
                        mSettings!!.powerSave = _cur_powerSave
                        mSettings!!.fpsRecord = _cur_fpsRecord
                        mSettings!!.bitrateRecord = _cur_bitrateRecord
                        mSettings!!.recordRes = _cur_recordRes
                        mSettings!!.fpsPublish = _cur_fpsPublish
                        mSettings!!.bitratePublish = _cur_bitratePublish
                        mSettings!!.publishRes = _cur_publishRes
                        mSettings!!.cameraId = _cur_cameraId
                        mSettings!!.h264Preset = _cur_h264Preset
                        mSettings!!.h264RateControl = _cur_h264RateControl
                        // Flushes file-system buffers so the settings just saved survive the kill
                        // below.
                        try {
                            val p = Runtime.getRuntime().exec("sh")
                            val localDataOutputStream = DataOutputStream(p.outputStream)
                            localDataOutputStream.writeBytes("/system/bin/sync\n")
                            localDataOutputStream.writeBytes("exit\n")
                            localDataOutputStream.flush()
                        } catch (e: IOException) {
                            Log.e(TAG, "IOException while running command")
                            e.printStackTrace()
                        }
                        // Stopping first ends the audio loop; releasing the camera frees it for
                        // the next process.
                        stopPushingAV()
                        mCamera!!.release()
                        try {
                            Thread.sleep(2000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.System.canWrite(this)) {
                                Settings.System.putInt(
                                    app!!.contentResolver,
                                    Settings.System.SCREEN_OFF_TIMEOUT,
                                    60000
                                )
                            } else {
                                val intent =
                                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse("package:$packageName")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                        } else {
                            Settings.System.putInt(
                                app!!.contentResolver,
                                Settings.System.SCREEN_OFF_TIMEOUT,
                                60000
                            )
                        }
                        Process.killProcess(Process.myPid())
                    }
                    // A restart command repeats the shutdown without saving settings and without
                    // the 2 s wait.
                    if (_restart) {
                        Log.e(TAG, "Received restart command, restarting it")
                        try {
                            val p = Runtime.getRuntime().exec("sh")
                            val localDataOutputStream = DataOutputStream(p.outputStream)
                            localDataOutputStream.writeBytes("/system/bin/sync\n")
                            localDataOutputStream.writeBytes("exit\n")
                            localDataOutputStream.flush()
                        } catch (e: IOException) {
                            Log.e(TAG, "IOException while running command")
                            e.printStackTrace()
                        }
                        stopPushingAV()
                        mCamera!!.release()
                        if (Build.VERSION.SDK_INT >= 23) {
                            if (Settings.System.canWrite(this)) {
                                Settings.System.putInt(
                                    app!!.contentResolver,
                                    Settings.System.SCREEN_OFF_TIMEOUT,
                                    60000
                                )
                            } else {
                                val intent =
                                    Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                intent.data = Uri.parse("package:$packageName")
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                        } else {
                            Settings.System.putInt(
                                app!!.contentResolver,
                                Settings.System.SCREEN_OFF_TIMEOUT,
                                60000
                            )
                        }
                        Process.killProcess(Process.myPid())
                        return true
                    }
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                    Log.e(TAG, "Failed to parse settings : XmlPullParserException exception")
                    // Parse and read failures leave stored settings unchanged and report false.
                    return false
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(TAG, "Failed to read inputstream : IOException")
                    return false
                }
                return true
            }

    /**
     * Reads one chunk of up to 16384 bytes, decodes it as UTF-8, and looks for a status character
     * right after a span marker. '2' stops pushing and kills the process. '-' changes nothing. '1'
     * means GPRS on and any other character means off. A mismatch with the stored setting is
     * saved, and the process is then stopped and killed.
     */
    private fun readStreamWeb(ins: InputStream): Boolean {
        val buff = ByteArray(16384)
        try {
            // Only the bytes from a single read are inspected, so a marker arriving in a later
            // chunk is not seen.
            val bytesRead = ins.read(buff)
            val response = String(buff, 0, bytesRead, Charsets.UTF_8)
            Log.e(TAG, "Received Http Response : $response")
            var idx = response.indexOf("<span id=\"lblDisplay\">")
            if (idx >= 0) {
                // skip past the span tag to the status character
                idx += 22
                // The marker `<span id="lblDisplay">` is 22 characters long, so idx now points at
                // the character that follows it.
                val status = response[idx]
                Log.e(TAG, "Char is : $status")
                if (status == '2') {
                    stopPushingAV()
                    mCamera!!.release()
                    Process.killProcess(Process.myPid())
                    return true
                }
                if (status == '-') {
                    return true
                }
                // For example, status '0' gives useGprs false; if GPRS is stored as true, the
                // setting flips and the process restarts.
                val useGprs = status == '1'
                if (mSettings!!.useGprs() != useGprs) {
                    Log.e(TAG, "Local, Remote GPRS settings not same, restarting")
                    mSettings!!.setGprs(useGprs)
                    // Runs sync directly, without a shell, to flush buffers before the kill.
                    val runtime = Runtime.getRuntime()
                    try {
                        Log.e(TAG, "syncing data")
                        runtime.exec("sync")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    stopPushingAV()
                    mCamera!!.release()
                    try {
                        Thread.sleep(2000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    Process.killProcess(Process.myPid())
                }
            }
            // True means a response was read; a missing marker also returns true.
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to read inputstream")
            return false
        }
    }

    /**
     * isConnected resolves through isConnected1 to isSocketReachable; the background loop uses
     * this chain.
     */
    private val isConnected1: Boolean
        get() = isSocketReachable()
    private val isConnected: Boolean
        get() = isConnected1

    // The server counts as reachable when its response yields 10 bytes in one read
    private fun isSocketReachable(): Boolean {
        // A first read that returns fewer than 10 bytes, say 6, gives false even though the server
        // answered.
        val buff = ByteArray(10)
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without an active network the probe is skipped and false is returned at once.
        if (connectivityManager.activeNetworkInfo == null) {
            return false
        }
        val url: URL
        try {
            // The probe address is built from the server IP and port in the settings.
            url = URL(Constants.atHost("http://" + mSettings!!.serverIp + ":" + mSettings!!.serverPort))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to get URL Connection : " + mSettings!!.serverIp)
            return false
        }
        var urlConnection: HttpURLConnection?
        try {
            // 5 s to connect and 5 s to read, so one probe can hold up the background loop for
            // about 10 s.
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection!!.connectTimeout = 5000
            urlConnection!!.readTimeout = 5000
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to open URL Connection : " + mSettings!!.serverIp)
            return false
        }
        var ins: InputStream?
        var ret: Boolean
        try {
            // Any IOException, including an HTTP error status surfaced by getInputStream, counts
            // as unreachable.
            ins = urlConnection!!.getInputStream()
            val bytesRead = ins!!.read(buff)
            ret = bytesRead == 10
            ins!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
            urlConnection!!.disconnect()
            Log.e(TAG, "Failed to read BufferedStream")
            return false
        } finally {
            urlConnection!!.disconnect()
        }
        return ret
    }

    /**
     * Queries with the stream name and treats the response as settings XML through readStream. The
     * result is readStream's: true after a successful parse, false on a parse or read error.
     */
    private fun isConnected2(): Boolean {
        val url: URL
        try {
            url = URL(Constants.atHost("http://media2.streaming.example:8080/cgi-bin/GET.html?streamName=") + mStreamName!!)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to get URL Connection")
            return false
        }
        var urlConnection: HttpURLConnection?
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection!!.connectTimeout = 3000
            urlConnection!!.readTimeout = 3000
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to open URL Connection")
            return false
        }
        var bufferedStream: BufferedInputStream? = null
        var `in`: InputStream? = null
        try {
            `in` = urlConnection!!.inputStream
            bufferedStream = BufferedInputStream(`in`)
            // readStream may save settings and kill the process before this returns.
            val response = readStream(bufferedStream)
            bufferedStream.close()
            return response
        } catch (e: IOException) {
            e.printStackTrace()
            urlConnection!!.disconnect()
            Log.e(TAG, "Failed to read BufferedStream")
            return false
        } finally {
            urlConnection!!.disconnect()
        }
    }

    /**
     * Queries with the stream name and hands the response to readStreamWeb, which may toggle GPRS
     * or kill the process based on the status character.
     */
    private fun isConnected3(): Boolean {
        val url: URL
        try {
            url = URL(Constants.atHost("http://203.0.113.1/test/?$mStreamName"))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to get URL Connection : http://203.0.113.1/test")
            return false
        }
        var urlConnection: HttpURLConnection?
        try {
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection!!.connectTimeout = 3000
            urlConnection!!.readTimeout = 3000
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "Failed to open URL Connection : http://203.0.113.1/test")
            return false
        }
        var bufferedStream: BufferedInputStream? = null
        var `in`: InputStream? = null
        try {
            `in` = urlConnection!!.inputStream
            bufferedStream = BufferedInputStream(`in`)
            val response = readStreamWeb(bufferedStream)
            bufferedStream.close()
            return response
        } catch (e: IOException) {
            e.printStackTrace()
            urlConnection!!.disconnect()
            Log.e(TAG, "Failed to read BufferedStream")
            return false
        } finally {
            urlConnection!!.disconnect()
        }
    }

    /**
     * Looks up a "WxH" string in PUBLISH_RES by the stored index and splits it on 'x'; "640x480"
     * gives 640 and 480. The first supported preview size object is reused only as a holder for
     * these numbers. The camera is not asked whether the size is supported.
     */
    private val publishSize: Camera.Size
        get() {
            // An index outside PUBLISH_RES throws here, during onCreate.
            val res = VmuktiConfig.PUBLISH_RES[mSettings!!.publishRes]
            val resolution = res.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Log.e(TAG, "Publish Res : " + resolution[0] + "x" + resolution[1])
            val width = Integer.parseInt(resolution[0])
            val height = Integer.parseInt(resolution[1])
            val size = mCamera!!.parameters!!.supportedPreviewSizes[0]!!
            size.width = width
            size.height = height
            return size
        }

    /**
     * Keeps the screen on and acquires the wake lock before any work. It then reads every setting
     * once, opens the camera, computes sizes and buffers, starts the native publisher thread, and
     * finally starts the background task. The task's later steps depend on these fields being in
     * place.
     */
    override fun onCreate() {
        super.onCreate()
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP keeps the screen and CPU on and turns the
        // screen on if it was off.
        app!!.getWakeLock(PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP)
        mBatteryMonitor = PowerReceiver()
        // The battery receiver is not exported, so only system and in-app broadcasts reach it.
        registerReceiver(mBatteryMonitor, IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED)

        Log.i(TAG, "---------------- onCreate Called ---------------")
        mLocation = null
        mPreviousLocation = null
        mTotalDistance = 0.0f
        // Seconds since the epoch, so each service start gets a new GPS session id.
        mGpsTrakerSessionId = (Date().time / 1000).toInt()
        mPowerManager =
            PowerOnOffManager.get(app)
        mPowerManager!!.isSupported
        mIsThreadExited = false
        mSettings =
            SettingsManager.get(this)
        // Settings are read once here; a change takes effect only when a new process or service is
        // created.
        mIsGpsEnabled = mSettings!!.useGps()
        mUseHwEncoderV = mSettings!!.useHwEncoder()
        mUseHwEncoderA = false
        mStreamName = mSettings!!.streamName
        //HW video encoding is not supported on this Platform
        if (mUseHwEncoderV && H264Encoder.isSwCoded()) {
            mUseHwEncoderV = false
        }

        // The stream name is appended to the base RTMP address, so the two must concatenate into
        // one valid URL.
        mRtmpUrl = Constants.atHost(VmuktiConfig.RTMP_URL) + mStreamName
        // The camera is opened by the id that StreamingUtility derives from the settings.
        mCamera = MyCamera(Camera.open(StreamingUtility.getCameraId(mSettings!!)))
        if (mCamera == null) {
            Log.e(TAG, "********* No Camera *********")
            return
        }

        // Zero makes the next preview frame set a new time base.
        mTimestampOffset = 0
        val recordSize = StreamingUtility.getSize(
            mSettings!!, mCamera!!
        )!!
        recordWidth = recordSize.width
        recordHeight = recordSize.height
        recordFps = mSettings!!.fpsRecord
        recordBitrateKbps = mSettings!!.bitrateRecord
        val publishSize = this.publishSize
        // GPRS mode overrides the publish settings with fixed low values and disables audio in
        // startPublishing.
        if (mSettings!!.useGprs()) {
            publishWidth = 320
            publishHeight = 240
            publishFps = 2
            publishBitrateKbps = 15
            mIsAudioEnabled = false
        } else {
            publishWidth = publishSize.width
            publishHeight = publishSize.height
            publishFps = mSettings!!.fpsPublish
            publishBitrateKbps = mSettings!!.bitratePublish
            mIsAudioEnabled = true
        }
        // The hardware encoder works at the record size; its input buffer is width*height*3/2
        // bytes, so 1280x720 needs 1382400.
        if (mUseHwEncoderV) {
            mVideoEncoder = H264Encoder(
                recordWidth,
                recordHeight,
                recordBitrateKbps,
                recordFps
            )
            mVideoEncoder!!.initCodec()
            mYuv420Buff = ByteArray(recordWidth * recordHeight * 3 / 2)
        }
        // startPushingAV sets the preview to the same record size, so one NV21 frame exactly fills
        // one buffer.
        mPreviewBuff = Array(3) { ByteArray(recordWidth * recordHeight * 3 / 2) }
        // initCodec returns the buffer size used for each audio read.
        if (mUseHwEncoderA) {
            mAudioEncoder = AacEncoder(8000, 8000)
            mAudioBuffSize = mAudioEncoder!!.initCodec()
        }

        // Creates mJniWrapper, configures it and calls startPublishing on this thread. Code
        // elsewhere that uses mJniWrapper (GPS fixes, ABR reports, startPushingAV) depends on this
        // thread having reached that point. The exit log runs once startPublishing returns.
        mNativeThread = Thread(object : Runnable {
            override fun run() {
                mSettings!!.checkSDcardExist()
                var path_javaio: String? = VmuktiConfig.STORAGE_PATH
                var GET_JAVA_FD = 0
                // Both branches use the same file-descriptor option; older versions also write
                // into a folder named after the stream, created if missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    GET_JAVA_FD = VmuktiConfig.GET_JAVA_FD
                } else {
                    path_javaio = path_javaio + mSettings!!.streamName + "/"
                    GET_JAVA_FD = VmuktiConfig.GET_JAVA_FD
                    val MediaFile = File(path_javaio)
                    if (!MediaFile.exists()) {
                        MediaFile.mkdirs()
                    }
                }
                // With no stream name, mJniWrapper is never created and publishing does not start.
                if (mSettings!!.streamName != null) {
                    val streamName = mSettings!!.streamName
                    // The preset is a lookup by the stored index into
                    // StreamingUtility.H264_PRESET.
                    val h264preset = StreamingUtility.H264_PRESET[mSettings!!.h264Preset]
                    mJniWrapper = JniWrapper()
                    mJniWrapper!!.useVencoder(
                        1,
                        if (mSettings!!.useAbr()) 1 else 0,
                        GET_JAVA_FD
                    )
                    // The audio buffer size is halved; with hardware audio off, -1 / 2 gives 0.
                    mJniWrapper!!.useHwEncoder(
                        if (mUseHwEncoderV) 1 else 0,
                        if (mUseHwEncoderA) 1 else 0,
                        (mAudioBuffSize / 2)
                    )
                    // Recording storage is the configured path, extended with the stream folder on
                    // versions before KitKat.
                    mJniWrapper!!.setStoragePath(path_javaio)
                    Log.i(TAG, "Publishing with : ${mRtmpUrl!!}")
                    // Publish and record parameters are separate, so the published stream can be
                    // smaller and slower than the local recording.
                    mJniWrapper!!.setPublishPara(
                        publishWidth,
                        publishHeight,
                        publishFps,
                        publishBitrateKbps
                    )
                    mJniWrapper!!.startPublishing(
                        h264preset,
                        mRtmpUrl,
                        "vmuktivideo",
                        "vmuktiaudio",
                        streamName,
                        recordWidth,
                        recordHeight,
                        recordFps,
                        recordBitrateKbps,
                        if (mIsGpsEnabled) 1 else 0,
                        if (mIsAudioEnabled) 1 else 0,
                        mSettings!!.h264RateControl
                    )
                }
                Log.i(TAG, "------------->Publishing Native Thread exited")
            }
        })
        // Minimum priority keeps this thread behind the capture threads when the CPU is busy.
        mNativeThread!!.priority = Thread.MIN_PRIORITY
        mNativeThread!!.start()

        // Hands the camera to the app object.
        app!!.setCamera(mCamera!!)

        // Cleared so that startPushingAV, called from the task, does not return early.
        mIsRecording = false
        // Without a preview surface, the service stops and the activity is relaunched. Execution
        // still continues below, so the task is started anyway.
        if (app!!.getSurfaceHolder() == null) {
            stopSelf()
            if (::pr.isInitialized) pr.cancel(true)
            val intent1 = Intent(
                this,
                MainActivityStreaming::class.java
            )
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            this@VmuktiService.startActivity(intent1)
        }
        // AsyncTask.execute returns the task itself, so the cast keeps a reference that onDestroy
        // can cancel.
        pr = processRunning().execute() as processRunning
    }

    /**
     * Does nothing if already recording. If the camera parameters can't be read, it sets the
     * screen timeout and kills the process. Otherwise it sizes the preview to the record size in
     * NV21, applies zoom and exposure as percentages of their ranges, queues the three buffers,
     * starts the preview and audio, and marks recording.
     */
    fun startPushingAV() {
        if (mIsRecording) {
            return
        }
        var parameters: Camera.Parameters?
        try {
            // A failure to read parameters is treated as a broken camera and ends the process.
            parameters = mCamera!!.parameters
        } catch (e: Exception) {
            Log.e(TAG, "Param is null, restarting .............")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    Settings.System.putInt(
                        app!!.contentResolver,
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        60000
                    )
                } else {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:$packageName")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            } else {
                Settings.System.putInt(
                    app!!.contentResolver,
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    60000
                )
            }
            Process.killProcess(Process.myPid())
            return
        }
        if (parameters == null) {
            return
        }
        // Must match recordWidth and recordHeight, or frames won't fit the preview and YUV
        // buffers.
        parameters.setPreviewSize(recordWidth, recordHeight)
        //NV21 is default for Android
        parameters.previewFormat = ImageFormat.NV21
        if (parameters.isZoomSupported) {
            val maxZoom = parameters.maxZoom
            // Zoom is a percentage of maxZoom with integer division; maxZoom 60 at 50 % gives 30.
            val z = maxZoom * mSettings!!.cameraZoom / 100
            parameters.zoom = z
        }
        val minExpo = parameters.minExposureCompensation
        val maxExpo = parameters.maxExposureCompensation
        // Exposure is a percentage of the range; min -12, max 12 at 25 % gives -12 + 24*25/100 =
        // -6.
        val ex = minExpo + (maxExpo - minExpo) * mSettings!!.cameraExpo / 100
        parameters.exposureCompensation = ex

        // The native layer is told the frames are NV21, matching the format set above.
        mJniWrapper!!.setPixelFormat(PIXEL_FORMAT_NV21)
        mCamera!!.parameters = parameters
        mCamera!!.setOrientation(0)
        try {
            //setPreviewCallbackWithBuffer is more efficient to use than setPreviewCallback
            mCamera!!.setPreviewCallbackWithBuffer(this)
            // All three buffers are queued up front; onPreviewFrame hands each one back after use.
            mCamera!!.addCallbackBuffer(mPreviewBuff!![0])
            mCamera!!.addCallbackBuffer(mPreviewBuff!![1])
            mCamera!!.addCallbackBuffer(mPreviewBuff!![2])
            mCamera!!.startPreview()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // unlock is called once the preview has started; startAudio follows, and the recording
        // flag is set only after both.
        mCamera!!.unlock()
        startAudio()
        mIsRecording = true
    }

    /**
     * Clearing mIsRecording ends the audio loop, which then stops and releases its AudioRecord.
     * The preview is not stopped, so video frames keep reaching mVideoStream while it is open.
     */
    fun stopPushingAV() {
        if (!mIsRecording) {
            return
        }

        // The camera and callback are reattached; IOException from either is only logged.
        try {
            mCamera!!.reconnect()
            mCamera!!.setPreviewCallbackWithBuffer(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        mIsRecording = false
    }

    /**
     * Shared between startAudio and the audio thread; the thread clears audioRecord after
     * releasing it.
     */
    private var audioThread: Thread? = null
    private var audioRecord: AudioRecord? = null
    private var audioRecordRunnable: AudioRecordRunnable? = null
    /**
     * Each call starts a new capture thread; startPushingAV's mIsRecording guard prevents a second
     * start while one runs.
     */
    private fun startAudio() {
        audioRecordRunnable = AudioRecordRunnable()
        audioThread = Thread(audioRecordRunnable)
        audioThread!!.start()
    }

    /**
     * Records 8000 Hz mono 16-bit PCM until mIsRecording is cleared. It waits for the first video
     * frame, then writes each chunk read either raw or through the AAC encoder to the audio
     * stream. Audio bytes carry no timestamp prefix, unlike video frames.
     */
    inner class AudioRecordRunnable : Runnable {
        override fun run() {
            val mSampleRate = 8000
            // Twice the minimum buffer; a 640-byte minimum gives 1280 bytes, or 640 samples, which
            // is 80 ms at 8000 Hz.
            val mBufferSize = AudioRecord.getMinBufferSize(
                mSampleRate,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT
            ) * 2
            audioRecord = AudioRecord(
                AudioSource.DEFAULT, mSampleRate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize
            )
            val audioBuff: ByteArray
            // The hardware path uses the encoder's size, so each read fills exactly one encoder
            // input.
            audioBuff = if (mUseHwEncoderA) {
                ByteArray(mAudioBuffSize)
            } else {
                ByteArray(mBufferSize)
            }
            // Polls every 50 ms until the first preview frame sets mTimestampOffset, so audio
            // starts roughly with the first video frame.
            while (0L == mTimestampOffset) {
                try {
                    Thread.sleep(50)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            Log.d(TAG, "audioRecord.startRecording()")
            audioRecord!!.startRecording()
            while (mIsRecording) {
                val bufferRead = audioRecord!!.read(audioBuff, 0, audioBuff.size)
                // Zero or negative read results are skipped; negative values are AudioRecord error
                // codes.
                if (bufferRead > 0) {
                    // Audio read before the socket stream exists is dropped.
                    if (null == mAudioStream) {
                        continue
                    }
                    try {
                        // The encoder receives the whole buffer; the raw path writes only the
                        // bytes actually read.
                        if (mUseHwEncoderA) {
                            mAudioEncoder!!.encode(audioBuff, mAudioStream)
                        } else {
                            mAudioStream!!.write(audioBuff, 0, bufferRead)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // AudioRecord is stopped, released and cleared once the recording flag drops.
            if (null != audioRecord) {
                audioRecord!!.stop()
                audioRecord!!.release()
                audioRecord = null
                Log.v(TAG, "audioRecord released")
            }
        }
    }

    /**
     * Holds state shared across threads and other classes: the camera, the running, recording and
     * connection flags, the message codes and bundle keys the app's handler reads, and the FPS
     * counters.
     */
    companion object {
        private val TAG = "Vmukti_VmuktiService"
        /**
         * Kept in the companion, so the camera reference is shared process-wide rather than per
         * service instance.
         */
        private var mCamera: MyCamera? = null
        private var mCameraWindow: FloatWindowCamera? = null
        var mNoStorage = false

        @Volatile
        var mIsRunning = false
        var mIsRecording = false
        var mIsConnected = false
        var mIsConnectionChecked = false
        private const val NOTIFY_ID = 7
        /**
         * Number of quick iterations per background-loop pass.
         */
        private val CONNECTION_CHECK_TIMEOUT = 60
        private const val FLUSH_FILE_TIMEOUT = 100

        private const val PIXEL_FORMAT_NONE = -1
        private val PIXEL_FORMAT_NV21 = 0
        private const val PIXEL_FORMAT_NV12 = 1
        private const val PIXEL_FORMAT_YV12 = 2
        /**
         * Compared against StreamingUtility.getFreeSpaceExternal every background-loop pass.
         */
        private val FREE_SPACE_THRESHOLD_MB = 50 //MB

        /**
         * Message what codes posted to the app; they must stay distinct, since the receiver picks
         * its action by this value.
         */
        val CONN_CHECKING = 1
        val CONN_AVAILABLE = 2
        val CONN_NOTAVAILABLE = 3
        val CONN_NOSTORAGE = 4
        val BAT_VERY_LOW = 5
        val GPS_FIX = 6
        val ABR_BR = 7
        val SHOW_TOST = 8
        /**
         * Bundle keys under which coordinates, ABR bitrate and toast text travel in those
         * messages.
         */
        val KEY_LATITUDE = "latitude"
        val KEY_LONGITUDE = "longitude"
        val KEY_ABR_BR = "abr_br"
        val KEY_TOAST_MSG = "toast_msg"
        /**
         * Shared by showFps and sendGpsUpdate; whichever writes last decides its value.
         */
        internal var retVal = false
        /**
         * Written by both showFps and onPreviewFrame, on the camera callback thread.
         */
        internal var timeStampNew: Long = 0
        internal var timeStampOld: Long = 0
        internal var fpsCnt = 0
        internal var fpsTick = 0

        /**
         * Creates at most one floating camera window and adds it to the window manager. Later
         * calls return the same window and ignore the new context.
         */
        fun createCameraWindow(context: Context): FloatWindowCamera {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenWidth = windowManager.defaultDisplay.width
            val screenHeight = windowManager.defaultDisplay.height
            var params: WindowManager.LayoutParams? = null
            // Layout and addView run only on first creation; existing windows are not
            // repositioned.
            if (mCameraWindow == null) {
                mCameraWindow = FloatWindowCamera(context)
                params = WindowManager.LayoutParams()
                // A toast-type window that neither takes focus nor blocks touches outside it.
                params.type = WindowManager.LayoutParams.TYPE_TOAST
                params.format = PixelFormat.RGBA_8888
                // NOT_TOUCH_MODAL passes touches outside the window to windows behind it.
                // NOT_FOCUSABLE keeps key input away from it.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                params.gravity = Gravity.LEFT or Gravity.TOP
                params.width = FloatWindowCamera.viewWidth
                params.height = FloatWindowCamera.viewHeight
                // Placed at the right edge and at half the screen height, e.g. y 960 on a
                // 1920-pixel-tall display.
                params.x = screenWidth
                params.y = screenHeight / 2
                mCameraWindow!!.setParams(params)
                windowManager.addView(mCameraWindow, params)
            }
            Log.e("FLOAT", "create small success")
            return mCameraWindow!!
        }
    }
}
