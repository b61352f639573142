/*
 * Holds process-wide state for the app: a static instance set in onCreate, one wake lock that is
 * swapped only when a different level is asked for, a handler that is replayed the last posted
 * message code even if that code was sent before the handler was attached, and the camera whose
 * preview is rebuilt when a surface holder arrives. setSurfaceHolder raises a one-shot flag that
 * isSurfaceSet reads and clears. sendAlarm makes a blocking HTTP request and reports whether the
 * reply carried a true boolean. The companion loads the native encoder library and serves a
 * file-descriptor callback to native code.
 */
package encoder.vmukti.gui

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.os.Process
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

import com.alnoVo.activity.MainActivityStreaming
import com.belremex.activities.utils.Constants

import encoder.vmukti.services.KitkatWrapper
import encoder.vmukti.services.MyCamera
import encoder.vmukti.services.StreamingUtility

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

/**
 * Responsible to initialize the application.
 */
class VmuktiApplication : Application() {

    /**
     * Assigned in onCreate; getWakeLock dereferences it with !!, so wake locks can only be
     * requested after onCreate has run.
     */
    private var mPowerManger: PowerManager? = null

    private var mWakeupLock: PowerManager.WakeLock? = null

    /**
     * Flags of the wake lock currently held, or -1 when none is held; this lets getWakeLock skip a
     * repeat request for the same level.
     */
    private var mWakeLevel = -1
    private var mHandler: Handler? = null
    /**
     * Last code passed to sendEmptyMessage, kept so setHandler can replay it to a handler attached
     * later; -1 means there is nothing to replay.
     */
    private var mWhat = -1
    /**
     * Written by setSurfaceHolder and cleared by the isSurfaceSet getter, which may run on
     * different threads.
     */
    @Volatile
    private var mIsSurfaceSet = false
    private var mSurfaceView: SurfaceView? = null
    var surfaceHolder: SurfaceHolder? = null
        private set

    var camera: MyCamera? = null

    var isBatteryLow: Boolean = false
        get() = field

    /**
     * Asks for at most 50 running services and matches by substring, so any service whose class
     * name contains the constant counts as running.
     */
    val isServiceRunning: Boolean
        get() {
            val packageName = MainActivityStreaming.VMUKTI_SERVICE
            val manager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (service in manager.getRunningServices(50)) {
                val runningService = service.service
                if (runningService.className.contains(packageName)) {
                    return true
                }
            }
            return false
        }

    /**
     * Read-and-clear: after a successful preview restart the first read returns true and later
     * reads return false until the next restart.
     */
    val isSurfaceSet: Boolean
        get() {
            val prev = mIsSurfaceSet
            mIsSurfaceSet = false
            return prev
        }

    override fun onCreate() {
        Log.i(TAG, "Application Create called")

        application = this
        mPowerManger = this.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWhat = -1
        super.onCreate()
    }

    /**
     * Stops the service if it is running, waits 2 s, requests a fresh service start and then kills
     * this process; any exception is printed and swallowed.
     */
    fun CrashHandler() {
        try {
            if (this.isServiceRunning) {
                // if service is running stop it.
                StreamingUtility.stopVmuktiService(this, false)
            }
            try {
                Thread.sleep(2000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            StreamingUtility.startVmuktiService(this)
            Process.killProcess(Process.myPid())
            System.exit(
                0
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
        }

    }

    @Synchronized
    fun getWakeLock(levelAndFlags: Int) {
        // A repeat call with the same flags is a no-op, so the lock is not released and
        // re-acquired.
        if (this.mWakeLevel == levelAndFlags) {
            return
        }
        mWakeLevel = levelAndFlags
        // The old lock is released before its replacement is created, so this object holds at most
        // one lock at a time.
        if (this.mWakeupLock != null) {
            this.mWakeupLock!!.release()
        }

        this.mWakeupLock = this.mPowerManger!!.newWakeLock(levelAndFlags, VmuktiApplication.TAG)
        this.mWakeupLock!!.acquire()
    }

    @Synchronized
    fun releaseWakeLock() {
        if (mWakeupLock != null) {
            // Resetting the level means the next getWakeLock call acquires a lock whatever flags
            // it passes.
            this.mWakeLevel = -1
            this.mWakeupLock!!.release()
            mWakeupLock = null
        }
    }

    fun setSurfaceHolder(surfaceHolder: SurfaceHolder, settings: SettingsManager) {
        Log.i(VmuktiApplication.TAG, "---------------  setSurfaceHolder Called")

        this.surfaceHolder = surfaceHolder

        if (this.camera != null && surfaceHolder != null) {
            try {
                camera!!.reconnect()
                camera!!.stopPreview()
                val param = camera!!.parameters
                val picSizes = param.getSupportedPreviewSizes()
                // Takes the widest supported preview size and uses it as the preview size;
                // picSizes must not be empty or this index throws.
                var maxPicSize = picSizes[0]
                val picSizelen = picSizes.size
                // Keeps the first size with the greatest width; for 640x480, 1280x720, 1280x960 it
                // picks 1280x720, because 1280 is not greater than 1280.
                for (i in 0 until picSizelen) {
                    if (picSizes[i].width > maxPicSize.width) {
                        maxPicSize = picSizes[i]
                    }
                }

                param.setPreviewSize(maxPicSize.width, maxPicSize.height)

                param.previewFormat = ImageFormat.NV21
                if (param.isZoomSupported) {
                    val maxZoom = param.getMaxZoom()
                    val zoom = settings.cameraZoom
                    // cameraZoom is treated as a percentage of the maximum, with integer division:
                    // zoom 50 and maxZoom 30 give 15.
                    param.setZoom(zoom * maxZoom / 100)
                }
                // maxExpo holds the minimum compensation and minExpo the maximum, so the formula
                // moves from minimum to maximum as expo goes from 0 to 100: with range -12..12 and
                // expo 50, -12 + 50*24/100 = 0.
                val maxExpo = param.minExposureCompensation
                val minExpo = param.maxExposureCompensation
                val expo = settings.cameraExpo
                param.exposureCompensation = maxExpo + expo * (minExpo - maxExpo) / 100

                camera!!.setParameters(param)

                camera!!.setOrientation(0)
                try {
                    camera!!.setPreviewDisplay(this.surfaceHolder)
                    camera!!.startPreview() // refreshing the preview
                    // Set only after the preview display is attached and the preview restarted
                    // without an IOException.
                    mIsSurfaceSet = true
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }


    }

    /**
     * Logs every supported preview size, then returns the entry at the index stored as recordRes
     * in the settings.
     */
    private fun getSize(settings: SettingsManager?): Camera.Size? {

        val param = this.camera!!.parameters
        val listSize = param.getSupportedPreviewSizes()
        for (s in listSize) {
            Log.i(VmuktiApplication.TAG, "${s.width}x${s.height}")
        }

        return listSize.get(settings!!.recordRes)
    }

    @Synchronized
    fun setHandler(handler: Handler) {
        this.mHandler = handler
        // The last code from sendEmptyMessage is sent again to a newly attached handler.
        if (-1 == mWhat || handler == null)
            return

        handler.sendEmptyMessage(mWhat)
    }

    @Synchronized
    fun sendEmptyMessage(what: Int) {
        // Stored even when no handler is set, so a later setHandler can deliver it.
        this.mWhat = what

        if (mHandler != null)
            mHandler!!.sendEmptyMessage(what)
    }

    @Synchronized
    fun sendMessage(msg: Message) {

        // Unlike sendEmptyMessage, nothing is stored here, so the message is dropped when no
        // handler is set.
        if (mHandler != null)
            mHandler!!.sendMessage(msg)
    }

    /**
     * Returns false at once when there is no active network; otherwise it opens a blocking HTTP
     * connection, so it must run on a thread that allows network I/O.
     */
    fun sendAlarm(): Boolean {
        val conMgr = this
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (conMgr.activeNetworkInfo != null) {
            val url: URL
            try {
                Log.e(TAG, "Alarm : B4 url")
                url = URL(
                    Constants.atHost("http://live.alarm-server.example/alarmapi/AlarmAPI.asmx/SendAlarm?stream=")
                            + SettingsManager.get(this).streamName
                )
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                Log.e(TAG, "Failed to get URL Connection : http://203.0.113.10/test")
                return false
            }

            var urlConnection: HttpURLConnection? = null
            try {
                Log.e(TAG, "Alarm : B4 open")
                urlConnection = url.openConnection() as HttpURLConnection
                Log.e(TAG, "Alarm : B4 conect timeout")
                // Connecting and reading may each take up to 10 s before an exception ends the
                // attempt with false.
                urlConnection!!.connectTimeout = 10000
                Log.e(TAG, "Alarm : B4 read timeout")
                urlConnection.readTimeout = 10000
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(TAG, "Failed to open URL Connection : http://203.0.113.10/test")
                return false
            }

            try {
                val `in` = BufferedInputStream(urlConnection!!.inputStream)
                val rcv = readStreamWeb(`in`)
                `in`.close()
                // true only when readStreamWeb finds a boolean element whose text starts with 't'.
                return rcv
            } catch (e: IOException) {
                e.printStackTrace()
                urlConnection!!.disconnect()
                Log.e(TAG, "Failed to read BufferedStream")
                return false
            } finally {
                // Runs on every path once the connection is open, including after the catch block
                // has already disconnected it.
                urlConnection!!.disconnect()
            }
        }
        return false
    }

    override fun onTerminate() {
        // Releases the lock only if one is held.
        mWakeupLock?.release()
        mWhat = -1

        super.onTerminate()
    }

    /**
     * reads a webPage stream and returns true or false
     */
    private fun readStreamWeb(`in`: InputStream): Boolean {
        val arr = ByteArray(1024 * 16)
        try {
            // A single read of at most 16 KiB, so only the first chunk the stream returns is
            // searched.
            val nread = `in`.read(arr)
            if (nread < 0) {
                return false
            }

            // The bytes are decoded with the platform default charset.
            val value = String(arr, 0, nread)
            var index = value
                .indexOf("<boolean xmlns=\"http://tempuri.org/\">")
            if (index >= 0) {
                Log.e(TAG, "Received Http Response : $value")
                // Moves past the opening tag so the first character of the value is checked: a
                // reply body of true gives 't' and returns true, and false gives 'f' and returns
                // false.
                index += "<boolean xmlns=\"http://tempuri.org/\">".length
                val temp = value[index]
                Log.e(TAG, "Char is : $temp")
                return 't' == value[index]

            } else {
                Log.e(TAG, "Failed to rcv response.")
                return false
            }

        } catch (e: IOException) {
            e.printStackTrace()

            Log.e(TAG, "Failed to read inputstream")
            return false
        }

    }

    companion object {
        val SD_MSG = "Select SD-Card"
        private val TAG = "Vmukti_Application"
        /**
         * Returns the application instance.
         */
        var application: VmuktiApplication? = null
            private set

        /**
         * Sets the application instance.
         */
        private fun setApplication(application: VmuktiApplication) {
            VmuktiApplication.application = application
        }

        /**
         * Runs when the class is initialized, so the native library is loaded before any instance
         * exists or any native call is made.
         */
        init {
            System.loadLibrary("VEncoder")
        }

        /**
         * this function should only get called from the native code
         *
         * @param fullpath - full path of ".flv" file to be opened.
         */
        fun getFlvFd(fullpath: String): Int {
            Log.e(TAG, "getFlvFd callback called for : $fullpath")
            // Passes the stored application instance, which is still null if this is called before
            // onCreate.
            return KitkatWrapper.getFlvFd(application, fullpath)
        }
    }
}
