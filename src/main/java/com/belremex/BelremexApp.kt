/*
 * Holds process-wide state for the app: an MQTT client (mClient1) built from the stored URL, email
 * and password plus a root CA file copied from assets, a camera and preview surface, a handler
 * relay to MainActivityStreaming, and one wake lock. Settings get, settings set and reboot call
 * the client synchronously, translate its return code and broadcast the result under
 * Constants.mqttSettingAction, passing the settings through mqttAppSettings. A return of 7 means
 * redirect: onRedirect, called while settingUUID is already set, stores the new URL per uuid, and
 * AsyncConnectMqtt rebuilds the client from it before broadcasting. onCreate must run before
 * prefObj or app are read, and the request methods need a non-null mClient1 because they use !!.
 */
package com.belremex

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.ImageFormat
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.util.Log
import android.view.SurfaceHolder

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.belremex.activities.utils.Constants
import com.belremex.activity.Activity_sdcard_setting
import com.belremex.utils.SharedPrefObject
import com.alnoVo.activity.MainActivityStreaming
import com.google.firebase.FirebaseApp

import encoder.vmukti.gui.SettingsManager
import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import encoder.vmukti.services.MyCamera

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

class BelremexApp: MultiDexApplication(),OnAppSettingsListener{

    var activityZoneResp = IntArray(240)
    var demoStatus = false

    private var getSettings: AppSettings? = null

    private var mClient1: VMqttClient? = null

    lateinit var mWakeupLock: PowerManager.WakeLock
    /**
     * -1 means no lock is requested. getWakeLock skips its work when asked for the level it
     * already recorded, and releaseWakeLock resets this to -1 so the next request acquires again.
     */
    private var mWakeLevel = -1
    var foregroud = false
    private var mPowerManger: PowerManager? = null
    private var mCamera: MyCamera? = null

    private var mIsBatteryLow: Boolean = false
    private var mRedirectUrl: String? = null
    /**
     * Uuid of the latest getSettings, setSettings or reboot call. AsyncConnectMqtt reads it with
     * !!, and any exception there is caught inside doInBackground, which leaves mClient1
     * unchanged.
     */
    private var settingUUID: String? = null

    /**
     * Last code passed to sendEmptyMessage, or -1 if none. setHandler replays it to each newly set
     * handler, so a code sent while no handler was set still arrives.
     */
    private var mWhat = -1
    /**
     * Path of the root CA file in the app's private files dir. It is filled in onCreate and passed
     * to the VMqttClient built by onCreate and by initMqttClient.
     */
    internal var caPath = ""
    @Volatile
    private var mIsSurfaceSet = false
    private val tag = "BelremexApp"

    /**
     * Put under the "flag" extra of each result broadcast, so a receiver can tell whether the
     * result answers a get (1), a set (2) or a reboot (3).
     */
    private val flagGet = 1
    private val flagSet = 2
    private val flagReboot = 3
    private val flagRedirect = 4

    /**
     * Order matters here: app is assigned before caPath is built through app!!, and prefObj before
     * the client is built from it. The client is created only when URL, email and password are all
     * non-null; otherwise mClient1 stays null.
     */
    override fun onCreate() {
        super.onCreate()
        val context: Context = this
        FirebaseApp.initializeApp(context)
        Constants.LAST_LOADED_POSITION = 0

        app = this
        mPowerManger = getSystemService(Context.POWER_SERVICE) as PowerManager

        caPath = app!!.filesDir.absolutePath + "/" + "RootCa.crt"
        val f = File(caPath)
        // The certificate is copied only when it is missing, so later launches reuse it.
        // copyFromAsset deletes a partly written file on failure, so this check retries on the
        // next launch.
        if (!f.exists()) {
            copyFromAsset(app!!, "RootCa.crt", caPath)
        }

        FirebaseApp.initializeApp(context)

        prefObj = SharedPrefObject.newInstance(applicationContext)
        val url = prefObj.mqttUrl
        if (url != null && prefObj.email!= null && prefObj.password != null) {
            mClient1 = VMqttClient(
                caPath,
                url,
                prefObj.email!!,
                prefObj.password!!,
                0,
                this,
                context
            )
        }
    }

    /**
     * Rebuilds the client from the current preferences. Unlike onCreate, it sets mClient1 to null
     * when any of the three values is missing, so no client built from older values stays in
     * place.
     */
    fun initMqttClient(){
        if (prefObj.mqttUrl != null && prefObj.email!= null && prefObj.password != null) {
            mClient1 = VMqttClient(
                caPath,
                prefObj.mqttUrl!!,
                prefObj.email!!,
                prefObj.password!!,
                0,
                this,
                this
            )
        } else {
            mClient1 = null
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        @get:JvmName("prefObjValue")
        lateinit var prefObj: SharedPrefObject
        fun getPrefObj() = prefObj
        @get:JvmName("appValue")
        var app: BelremexApp? = null
            private set
        fun getApp() = app
        private val TAG = "BelremexApp"
        var videoWidth = 0
        var videoHeight = 0
        @get:JvmName("activityZoneArr16Value")
        var activityZoneArr16 = false
        fun getActivityZoneArr16() = activityZoneArr16
    }

    override fun onTerminate() {
        app = null
        mClient1 = null
        super.onTerminate()
    }

    /**
     * Stores cfg.uuid before the call, so a redirect reported during the call is saved under that
     * uuid. Client codes are translated for the broadcast: -7 is reported as -8 and -8 as -7,
     * while 0, -1 and -9 pass through unchanged. A 7 defers the broadcast to AsyncConnectMqtt, and
     * any other code broadcasts nothing. The untranslated code is returned.
     */
    fun setSettings(cfg: AppSettings): Int {
        settingUUID = cfg.uuid
        val ret = mClient1!!.setSettings(cfg)
        when (ret) {
            -7 -> {
                Log.e(tag, "UUID is invalid")
                getSettingsREponse(cfg, -8, flagSet);
            }
            -1 -> {
                Log.e(tag, "Connection Failed Or Timeout")
                getSettingsREponse(cfg, -1, flagSet);
            }
            // Redirect: no broadcast is sent here. AsyncConnectMqtt sends one with msgFlag 7 after
            // it rebuilds the client on a background thread.
            7 -> {
                Log.e(tag, ">>>> Redirected to : " + mRedirectUrl!!)
                AsyncConnectMqtt(7, flagSet).execute()
            }
            0 -> getSettingsREponse(cfg, 0, flagSet)
            -8 -> {
                Log.e(tag, "client not initialised")
                getSettingsREponse(cfg, -7, flagSet);
            }
            -9 -> {
                Log.e(tag, "Msg Processing Failed")
                getSettingsREponse(cfg, -9, flagSet);
            }
        }
        return ret
    }

    /**
     * Uses the same code handling as setSettings. The empty AppSettings handed to the client is
     * the object broadcast, via mqttAppSettings, for every handled code.
     */
    fun getSettings(uuid: String): Int {
        val settings = AppSettings("")
        // Assigned before the call: onRedirect, called inside it, and AsyncConnectMqtt both read it
        // to store and look up the redirect URL for this uuid.
        settingUUID = uuid
        val ret = mClient1!!.getSettings(uuid, settings)
        when (ret) {
            -7 -> {
                Log.e(tag, "UUID is invalid")
                getSettingsREponse(settings, -8, flagGet);
            }
            -1 -> {
                Log.e(tag, "Connection Failed Or Timeout")
                getSettingsREponse(settings, -1, flagGet);
            }
            7 -> {
                Log.e(tag, ">>>> Redirected to : " + mRedirectUrl!!)
                AsyncConnectMqtt(7, flagGet).execute()
            }
            0 -> getSettingsREponse(settings, 0, flagGet)
            -8 -> {
                Log.e(tag, "client not initialised")
                getSettingsREponse(settings, -7, flagGet)
            }
            -9 -> {
                Log.e(tag, "Message Processing Failed")
                getSettingsREponse(settings, -9, flagGet);
            }
        }
        return ret
    }

    /**
     * Uses the same code handling as setSettings, but every broadcast carries null settings, so
     * each handled reboot result clears mqttAppSettings.
     */
    fun reboot(uuid: String): Int {

        settingUUID = uuid
        val ret = mClient1!!.reboot(uuid)
        when (ret) {
            -7 -> {
                Log.e(tag, "UUID is invalid")
                getSettingsREponse(null, -8, flagReboot);
            }
            -1 -> {
                Log.e(tag, "Connection Failed Or Timeout")
                getSettingsREponse(null, -1, flagReboot);
            }
            0 ->  getSettingsREponse(null, 0, flagReboot)
            7 -> {
                Log.e(tag, ">>>> Redirected to : " + mRedirectUrl!!)
                AsyncConnectMqtt(7, flagReboot).execute()
            }
            -8 -> {
                Log.e(tag, "client not initialised")
                getSettingsREponse(null, -7, flagReboot);
            }
            -9 -> {
                Log.e(tag, "Msg Processing Failed")
                getSettingsREponse(null, -9, flagReboot);
            }
        }
        return ret
    }

    // Stores the settings and broadcasts the request result with its flags.
    private fun getSettingsREponse(settings: AppSettings?, msgFlag: Int, flag: Int) {
        try {
            val intent = Intent();
            intent.action = Constants.mqttSettingAction
            val bundle = Bundle();
            // The settings travel through this field, not the bundle. Each response overwrites it,
            // with null as well.
            mqttAppSettings = settings
            bundle.putInt("msgFlag", msgFlag)
            bundle.putInt("flag", flag)
            // Only 0 counts as success; for example, msgFlag -8 gives false. The broadcast from
            // AsyncConnectMqtt leaves this extra out.
            bundle.putBoolean(Constants.isSuccessful, msgFlag == 0)
            intent.putExtras(bundle)
            sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    var multiScreenStatus: Boolean = false
    var mapUCamStaus: HashMap<String, Boolean>? = null
    /**
     * Written only by getSettingsREponse, so it holds the settings of the latest handled response.
     */
    var mqttAppSettings: AppSettings? = null
        private set

    override fun onGroupStats(stats: List<*>) {

    }

    override fun onGetSettings(): AppSettings {
        TODO("not implemented")
    }

    override fun onAlarm(uuid: String) {

    }

    /**
     * Stores the redirect URL per uuid so AsyncConnectMqtt can reconnect to it. It is stored only
     * when settingUUID was set by an earlier getSettings, setSettings or reboot.
     */
    override fun onRedirect(mqttUrl: String) {
        Log.e("BelreMex Appliaiton ", "Redirect Call")
        mRedirectUrl = mqttUrl
        settingUUID?.let { prefObj.setRedirectMqttUrlUUIDWise(it, mqttUrl) }
    }

    override fun onServerRestart() {

    }
    /**
     * Cancels every notification this app has posted.
     */
    fun removeNotificaiton() {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()
    }
    override fun onSetSettings(settings: AppSettings) {

    }

    override fun onDisconnect() {

    }

    /**
     * The client's return value is only logged, and nothing is reported to the caller.
     */
    fun requestToVideoPackets(uuid: String, fileName: String, fileExtension: String) {
        Log.e(tag,"requestToVideoPackets---> $uuid, $fileName, $fileExtension")
        var retVal = mClient1!!.requestToVideoPackets(uuid, fileName, fileExtension)
        Log.e(tag,"retVa---> $retVal")

    }

    /**
     * The callback is handed to the client, and the return value is only logged.
     */
    fun getList(uuid: String, getListCallback: Activity_sdcard_setting.getListData, directoryName: String) {
        var retVal = mClient1!!.getList(uuid, getListCallback, directoryName)
        Log.e(tag,"retVa getList---> $retVal")
    }

    fun cancelPacket(uuid: String,getCancelDownloading: Activity_sdcard_setting.getCancelDownloading ){
        var retVal = mClient1!!.cancelDownloading(uuid, getCancelDownloading)
        Log.e(tag,"retVa cancel packets---> $retVal")
    }
    /**
     * Stores the handler in MainActivityStreaming and replays mWhat to it. It is synchronized with
     * sendEmptyMessage, so a replay and a new code cannot interleave. mWhat is never cleared: for
     * example, after sendEmptyMessage(5) with no handler set, this call and every later setHandler
     * call send 5.
     */
    @Synchronized
    fun setHandler(handler: Handler) {
        MainActivityStreaming.mHandler = handler
        if (MainActivityStreaming.mHandler != null && -1 != mWhat) {
            MainActivityStreaming.mHandler!!.sendEmptyMessage(mWhat)
        }
    }

    /**
     * Records the code even when no handler is set, so setHandler can deliver it later.
     */
    @Synchronized
    fun sendEmptyMessage(what: Int) {
        mWhat = what
        if (MainActivityStreaming.mHandler != null) {
            MainActivityStreaming.mHandler!!.sendEmptyMessage(what)
        }
    }

    /**
     * Unlike sendEmptyMessage, this method does not keep the message, so with no handler set it is
     * dropped.
     */
    @Synchronized
    fun sendMessage(msg: Message) {
        if (MainActivityStreaming.mHandler != null) {
            MainActivityStreaming.mHandler!!.sendMessage(msg)
        }
    }

    fun getSurfaceHolder(): SurfaceHolder? {
        return MainActivityStreaming.mSurfaceHolder
    }

    /**
     * The holder is stored in every case, but the camera is reconfigured only when setCamera has
     * supplied one. Preview is stopped before the parameters change, and the display is set before
     * startPreview restarts it. Only IOException is caught, and mIsSurfaceSet becomes true only
     * when every step succeeds.
     */
    fun setSurfaceHolder(surfaceHolder: SurfaceHolder, settings: SettingsManager) {
        Log.i(tag, "---------------  setSurfaceHolder Called")
        MainActivityStreaming.mSurfaceHolder = surfaceHolder

        if (mCamera != null && MainActivityStreaming.mSurfaceHolder != null) {
            val param: Camera.Parameters
            try {
                mCamera!!.reconnect()
                mCamera!!.stopPreview()
                param = mCamera!!.getParameters()!!
                val arr_camera = param.supportedPreviewSizes
                // Pick the widest supported preview size for the preview
                var tempImageSize: Camera.Size = arr_camera[0]
                // The strict > keeps the first size among sizes of equal width, whatever its
                // height.
                for (i in 0 until arr_camera.size) {
                    if (arr_camera[i].width > tempImageSize.width) {
                        tempImageSize = arr_camera[i]
                    }
                }
                param.setPreviewSize(tempImageSize.width, tempImageSize.height)
                param.setPreviewFormat(ImageFormat.NV21)

                if (param.isZoomSupported) {
                    // cameraZoom is a percentage of maxZoom, computed with integer division; for
                    // example, maxZoom 60 and cameraZoom 50 give 30.
                    param.zoom = param.maxZoom * settings.cameraZoom / 100
                }

                val minExpo = param.minExposureCompensation
                val maxExpo = param.maxExposureCompensation
                // cameraExpo maps 0..100 onto the min..max range; for example, min -12, max 12 and
                // cameraExpo 25 give -12 + 24*25/100 = -6.
                param.exposureCompensation = minExpo + (maxExpo - minExpo) * settings.cameraExpo / 100
                mCamera!!.setParameters(param)

                mCamera!!.setOrientation(0)
                mCamera!!.setPreviewDisplay(MainActivityStreaming.mSurfaceHolder)

                mCamera!!.startPreview()

                mIsSurfaceSet = true

            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    fun getCamera(): MyCamera? {
        return mCamera
    }

    fun setCamera(camera: MyCamera) {
        mCamera = camera
    }

    /**
     * Returns false when there is no active network. Otherwise it calls the alarm endpoint for the
     * stream name from SettingsManager, with 10-second connect and read timeouts, and returns what
     * readStreamWeb parses. Each failure is logged and yields false.
     */
    fun sendAlarm(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        if (null != netInfo) {
            val url: URL
            try {
                Log.e(tag, "Alarm : B4 url")
                url = URL(Constants.atHost("http://live.alarm-server.example/alarmapi/AlarmAPI.asmx/SendAlarm?stream=") + SettingsManager.get(this).streamName)
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                Log.e(tag, "Failed to get URL Connection : http://203.0.113.10/test")
                return false
            }

            val urlConnection: HttpURLConnection
            try {
                Log.e(tag, "Alarm : B4 open")
                urlConnection = url.openConnection() as HttpURLConnection
                Log.e(tag, "Alarm : B4 conect timeout")
                urlConnection.connectTimeout = 10000
                Log.e(tag, "Alarm : B4 read timeout")
                urlConnection.readTimeout = 10000
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(tag, "Failed to open URL Connection : http://203.0.113.10/test")
                return false
            }

            try {
                val `in` = BufferedInputStream(urlConnection.inputStream)
                val send = readStreamWeb(`in`)
                `in`.close()
                return send
            } catch (e: IOException) {
                e.printStackTrace()
                urlConnection.disconnect()
                Log.e(tag, "Failed to read BufferedStream")
                return false
            } finally {
                // Runs on every path out of the try, including the returns.
                urlConnection.disconnect()
            }
        }
        return false
    }

    /**
     * Returns true at most once per successful setSurfaceHolder, because reading clears the flag.
     */
    fun isSurfaceSet(): Boolean {
        val isSurfaceSet = mIsSurfaceSet
        mIsSurfaceSet = false
        return isSurfaceSet
    }

    // True when the character right after the boolean tag of the response is 't'.
    private fun readStreamWeb(`in`: InputStream): Boolean {

        var send = false
        // Reads only once, up to 16 KiB: if the tag or the character after it arrives in a later
        // chunk, the result is false. Bytes are decoded with the platform default charset. For
        // example, the tag followed by "true" gives 't' and so true, while "false" gives false.
        val buffer = ByteArray(16 * 1024)
        val length: Int
        try {
            length = `in`.read(buffer)
            if (length < 0) {
                return false
            } else {
                val data = String(buffer, 0, length)
                val index = data.indexOf("<boolean xmlns=\"http://tempuri.org/\">", 0)
                if (index >= 0) {
                    Log.e(tag, "Received Http Response : $data")
                    val values = data[index + "<boolean xmlns=\"http://tempuri.org/\">".length]
                    Log.e(tag, "Char is : $values")
                    if ('t' == values) {
                        send = true
                    }
                } else {
                    Log.e(tag, "Failed to rcv response.")
                }
                return send
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(tag, "Failed to read inputstream")
            return false
        }

    }

    /**
     * Copies in 10 KiB chunks until read returns 0 or -1. It returns 0 on success and -1 on any
     * exception, after deleting the destination, so a partial file never passes the exists() check
     * in onCreate.
     */
    fun copyFromAsset(ctx: Context, src: String, dstName: String): Int {
        var statusCode = 0

        try {
            val assetManager = ctx.assets
            Log.e(tag, "$src >>>>>>> $dstName")
            val `is` = assetManager.open(src)
            val os = FileOutputStream(dstName)

            val buffer = ByteArray(10240)
            var len = `is`.read(buffer)
            while (len > 0) {
                os.write(buffer, 0, len)
                len = `is`.read(buffer)
            }
            `is`.close()
            os.flush()
            os.close()

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("tag", "Exception in copyFile() of $dstName")
            Log.e("tag", "Exception in copyFile() $e")
            File(dstName).delete()
            statusCode = -1
        }

        return statusCode
    }

    fun setBatteryLow(isLow: Boolean) {
        mIsBatteryLow = isLow
    }

    /**
     * True when one of at most 50 running services reported by ActivityManager has a class name
     * containing MainActivityStreaming.VMUKTI_SERVICE.
     */
    val isServiceRunning: Boolean
        get() {
            val VMuktiServiceName = MainActivityStreaming.VMUKTI_SERVICE

            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager

            val serviceList = manager.getRunningServices(50)
            for (serviceInfo in serviceList) {

                val serviceName = serviceInfo.service

                if (serviceName.className.contains(VMuktiServiceName)) {
                    return true
                }
            }
            return false
        }

    /**
     * A call with the level already recorded returns at once, even when the 10-minute timeout has
     * let that lock lapse. A new level releases any held lock before a new lock is made and
     * acquired.
     */
    @Synchronized
    fun getWakeLock(levelAndFlags: Int) {
        if (mWakeLevel == levelAndFlags) {
            return
        }
        mWakeLevel = levelAndFlags
        if (::mWakeupLock.isInitialized && mWakeupLock.isHeld) {
            mWakeupLock.release()
        }
        mWakeupLock = mPowerManger!!.newWakeLock(levelAndFlags, tag)
        // 10 * 60 * 1000 = 600000 ms, so the lock releases itself after ten minutes.
        mWakeupLock.acquire((10 * 60 * 1000).toLong())
    }

    @Synchronized
    fun releaseWakeLock() {
        // Without the isInitialized check, reading mWakeupLock before any getWakeLock call would
        // throw UninitializedPropertyAccessException.
        if (::mWakeupLock.isInitialized) {
            mWakeLevel = -1
            if (mWakeupLock.isHeld) {
                mWakeupLock.release()
            }
        }
    }

    /**
     * Rebuilds mClient1 off the main thread and then broadcasts msgFlag and flag. The callers pass
     * 7 and the flag of the request that was redirected.
     */
    inner class AsyncConnectMqtt(internal var msgFlag: Int, internal var flag: Int) :
            AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String): String {
            val caPath = filesDir.absolutePath + "/" + "RootCa.crt"
            try {
                // Uses the URL that onRedirect stored for settingUUID. An exception here,
                // including one from settingUUID!! on null, is caught and leaves mClient1 as it
                // was, and the broadcast still follows.
                val redirectUrl = prefObj.getRedirectMqttUrlUUIDWise(settingUUID!!)
                if (redirectUrl != null && prefObj.email != null && prefObj.password != null) {
                    mClient1 = VMqttClient(
                        caPath, redirectUrl,
                        prefObj.email!!,
                        prefObj.password!!,
                        0,
                        this@BelremexApp,
                        this@BelremexApp
                    )
                } else {
                    // With no stored redirect URL or no credentials, the client is cleared;
                    // initMqttClient can build one again from the stored main URL.
                    mClient1 = null
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Runs on the main thread after doInBackground. This broadcast carries a null "setting"
         * and no isSuccessful extra.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            val intent = Intent();
            intent.action = Constants.mqttSettingAction
            val bundle = Bundle();
            bundle.putSerializable("setting", null)
            bundle.putInt("msgFlag", msgFlag)
            bundle.putInt("flag", flag)
            intent.putExtras(bundle)
            sendBroadcast(intent)
        }
    }

    fun facDefault(uuid: String): Int {
        return -1
    }

    /**
     * Checks foreground state on a background thread. The result is true only when a running
     * process named after the package has IMPORTANCE_FOREGROUND, and false when the process list
     * is null.
     */
    inner class ForegroundCheckTask : AsyncTask<Context, Void, Boolean>() {

        override fun doInBackground(vararg params: Context): Boolean {
            val context = params[0].applicationContext

            return isAppOnForeground(context)
        }

        private fun isAppOnForeground(context: Context): Boolean {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val appProcesses = activityManager.runningAppProcesses ?: return false
            val packageName = context.packageName
            for (appProcess in appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                    return true
                }
            }
            return false
        }
    }
}
