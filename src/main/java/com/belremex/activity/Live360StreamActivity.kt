package com.belremex.activity

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.DatePicker
import android.widget.FrameLayout.LayoutParams
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.belremex.utils.VmuktiObject
import com.asha.vrlib.MDVRLibrary
import com.fisheye.ui.MediaPlayerWrapper
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import java.util.ArrayList
import java.util.HashMap

import org.belremex.discovery.Discovery

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
    InterfaceReleaseplayer {
    private var vRLibrary: MDVRLibrary? = null
    private var videoPrepared = false
    @Volatile
    private var mIsAudioActive: Boolean = false
    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    internal var tempPanx: Float = 0.toFloat()
    internal var tempPanY: Float = 0.toFloat()
    internal var tempZoom: Float = 0.toFloat()

    lateinit var pb_livestreaming: ProgressBar
    private lateinit var holder: SurfaceHolder
    var fromStart: Boolean = false

    lateinit var iv_sound: ImageView

    private var mMediaController: MediaController? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var videoViewWidth: Int = 0
    private var videoViewHeight: Int = 0
    internal var handlerImg: Handler? = null
    lateinit var dt_picker: DatePicker

    private var arrayListMotionAlert: ArrayList<String>? = null

    lateinit var runnablee: Runnable
    val TAG = "LiveStreaming.java"
    lateinit var iv_back: ImageView
    lateinit var iv_backvideoimg: ImageView
    lateinit var tv_title: TextView
    lateinit var tv_header: TextView
    lateinit var iv_playbtn: ImageView
    lateinit var iv_thermal: ImageView
    lateinit var rv_history_list: RecyclerView
    lateinit var handler: android.os.Handler
    private var mClient: VMqttClient? = null
    lateinit var runnable: Runnable
    lateinit var runnableImg: Runnable
    lateinit var tv_ok: TextView
    lateinit var tv_cancle: TextView
    lateinit var lay_bottom_menu: LinearLayout
    lateinit var lay_history_video: RelativeLayout
    private var runnableZoom: Runnable? = null
    lateinit var tv_land_zoom_per: TextView
    private var mPanZoomListener: PanAndZoomListenerPTZ? = null
    lateinit var lay_history_list: RelativeLayout
    lateinit var lay_header: LinearLayout
    lateinit var bean: CameraBean
    private var anim: RotateAnimation? = null

    private var mVideoPath: String? = ""
    private var isRegistered = false
    private var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            // The settings are read again on every broadcast, so handlerFlag works with the
            // current useMQTT and app ID and not a value cached at startup.
            getSettings = BelremexApp.app!!.mqttAppSettings
            // A broadcast with no extras throws here; a missing key is read as 0.
            val msgFlag = extras!!.getInt("msgFlag")
            val flag = extras.getInt("flag")
            handlerFlag(flag, msgFlag)
        }
    }
    private var sirenStatus = false
    private var isRunning = false
    private var Sirendialog: Dialog? = null
    /**
     * Confirming the siren marks audio as active for the siren and changes the icon. Nothing here
     * writes the SIREN_STATUS preference.
     */
    private var clickOnDlgSirenOk: View.OnClickListener = View.OnClickListener {
        Sirendialog!!.dismiss()
        mIsAudioActiveForSiren = true
        sirenStatus = true
        iv_sound.setImageResource(R.drawable.siren_on)
    }
    private var clickOnDlgSirenCancel: View.OnClickListener = View.OnClickListener {
        Sirendialog!!.dismiss()
    }
    private var getSettings: AppSettings? = null
    private var mqttIpAddr: String? = null
    private var discoveryFlag: Boolean = false
    private var mqttIpGet: Boolean = false
    private var ptzStatus = false

    private var buffInfo: Boolean = false
    private var listCameraIP = ArrayList<Discovery.BelremexList>()
    private var vObject = VmuktiObject.getInstance(this)
    private var mAudioThread: Thread? = null
    @Volatile
    private var mIsRunning: Boolean = false
    private var uuid: String? = ""
    private var imgType: String? = ""
    private var handlerRefresh: Handler = Handler()
    lateinit var runnableRefresh: Runnable
    private var baseServerName: String = ""
    private var streamName: String = ""
    private var loadFirstTime: Boolean = false
    private var strDate: String = ""
    var isPlay = false
    lateinit var inviteeDelDialog: Dialog
    private var recUrl: String = ""

    internal var handlerr: Handler = Handler()
    lateinit var dlg_share_cam: Dialog
    private var recordingList: ArrayList<StreamTimeInfo> = ArrayList()
    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList()
    private val hashmapListStart: HashMap<Int, ArrayList<String>> = HashMap()
    private val hashmapListEnd: HashMap<Int, ArrayList<String>> = HashMap()

    @RequiresApi(Build.VERSION_CODES.O)
    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
    // starting hours of the twelve two-hour slots of a day
    private var twoHourSlotArr = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
    /**
     * Twenty-four hours in milliseconds, that is 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val dayTimeinMilliSec: Long = 86400000

    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val HEADER = "#EXTM3U"

    // only the supported display modes are accepted
    var mode: Int = 0x67
        set(mode) {
            // Only 0x65, 0x66, 0x67 and 0xd0 are stored; any other value returns here, so the
            // previous mode stays in place with no error. In decimal these are 101, 102, 103 and
            // 208, the keys of sDisplayMode, and the default 0x67 is 103.
            if (mode !in intArrayOf(0x65, 0x66, 0x67, 0xd0)) {
                return
            }
            field = mode
        }
    private val mMediaPlayerWrapper = MediaPlayerWrapper()

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initContent() {
        getSettings = BelremexApp.app!!.mqttAppSettings
        mClient = VMqttClient.getInstance(this, this)
        // The saved siren state is loaded before the layout is set; nothing here updates the icon
        // to match it.
        sirenStatus = sPrefs.getBoolean(PreferenceKeys.SIREN_STATUS, false)
        isRunning = true
        setContentView(R.layout.activity_360_video_stream)

        Sirendialog = Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen)

        arrayListMotionAlert = ArrayList()
        // The motion alert list always starts with a single "0" entry and is never empty at
        // startup.
        arrayListMotionAlert!!.add("0")

        llAdView.visibility = View.GONE

        vRLibrary = MDVRLibrary.with(this)
            .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
            .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
            .asVideo { surface ->
                if (!videoPrepared) {
                    surface?.setOnPreparedListener { mp ->
                        flagRotation = true
                        mVideoWidth = mp.videoWidth
                        mVideoHeight = mp.videoHeight

                        Log.e(TAG, "initContent: $videoViewHeight $videoViewHeight $mVideoWidth  $mVideoHeight")
                        // A wider-than-tall frame takes a fixed height of 270 dp and the
                        // container's current width. A tall or square frame takes a width of 335
                        // dp and keeps whatever videoViewHeight already held, which is 0 if no
                        // wide frame came first.
                        if (mVideoWidth > mVideoHeight) {
                            videoViewHeight = getDP(270)
                            // mRatioVideo.width reads zero if the view has not been laid out yet
                            // by the time the player is prepared.
                            videoViewWidth = mRatioVideo.width

                            val laverparam = mRatioVideo.layoutParams as LinearLayout.LayoutParams

                            laverparam.setMargins(getDP(10), getDP(5), getDP(10), 0)
                            mRatioVideo.layoutParams = laverparam
                        } else {
                            videoViewWidth = getDP(335)
                            val laverparam = mRatioVideo.layoutParams as LinearLayout.LayoutParams
                            laverparam.setMargins(getDP(10), getDP(5), getDP(10), 0)
                            mRatioVideo.layoutParams = laverparam
                        }

                        // The controller uses the frame layout's LayoutParams, with a gravity,
                        // whereas mRatioVideo above uses LinearLayout.LayoutParams; each cast has
                        // to match its own parent.
                        val layoutParams =
                            LayoutParams(videoViewWidth, videoViewHeight)

                        layoutParams.gravity = Gravity.CENTER

                        mMediaController?.layoutParams = layoutParams
                        mMediaController?.alpha = 0.5f
                        // Set last, so the size and layout work above is finished before the flag
                        // blocks re-registration.
                        videoPrepared = true
                    }
                    surface?.setOnErrorListener { _, _, _ ->
                        try {
                            // show the play button again a few seconds after a playback error
                            Handler().postDelayed({
                                iv_playbtn.visibility = View.VISIBLE
                            }, 5000)


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Returning true marks the error as handled, so the media player does not
                        // go on to report completion.
                        true
                    }
                }


            }
            .ifNotSupport { mode ->
                val tip: String = when (mode) {
                    MDVRLibrary.INTERACTIVE_MODE_MOTION -> "onOrientationSensor"
                    MDVRLibrary.INTERACTIVE_MODE_TOUCH -> "onTouchEvent"
                    MDVRLibrary.INTERACTIVE_MODE_CARDBOARD -> "CardBoard"
                    MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH -> "onOrientationSensor&Touch"
                    MDVRLibrary.INTERACTIVE_MODE_CARDBOARD_WITH_TOUCH -> "CardBoard&Touch"
                    else -> "CardBoard&Touch"
                }
                // The formatted message is the result of this callback, and the tip text is chosen
                // by the interactive mode that was rejected.
                String.format("%s not supported with this interactive mode %s", mode, tip)
            }
            .playerFactory {
                // Each call builds a new wrapper from the fromStart and bean values current at
                // that moment; mMediaPlayerWrapper is a separate instance and is not the one
                // handed to the library.
                val player =
                    MediaPlayerWrapper(
                        fromStart,
                        bean
                    )

                Log.i(TAG, "initContent: ${player}")
                player
            }
            .defaultProjection()

            .ifNotSupport {
                finish()
            }
            .build(findViewById(R.id.gl_360_stream))


        Log.e(TAG, "initContent: $bean")
    }

    private fun getDP(dpValue: Int): Int {
        val scale = resources.displayMetrics.density
        // Rounds to the nearest pixel, not down. At density 2.75, 270 dp gives 270 × 2.75 + 0.5 =
        // 743.0, so 743 px; at density 1.5, 5 dp gives 8.0, so 8 px.
        val res = (dpValue * scale + 0.5f).toInt()
        return res
    }

    override val tag: String
        get() = this.TAG

    /**
     * Handles the MQTT state broadcasts.
     *
     * @param flag flag
     * @param msgFlag msgFlag
     */
    private fun handlerFlag(flag: Int, msgFlag: Int) {
        Log.i("Handler", "handlerFlag $flag $msgFlag")

        try {
            // A stream URL without "main" turns PTZ off and hides the control, whatever the flag
            // is and even when the camera is offline.
            if (bean.streamUrl != null) {
                if (!bean.streamUrl!!.contains("main")) {
                    ptzStatus = false

                    iv_control!!.visibility = View.GONE
                }

                // The whole body is inside a try with an empty catch, so a missing bean, settings
                // or view is silently ignored and the broadcast is dropped.
                if (bean != null) {
                    if (bean.isOnLine)
                        when (flag) {

                            // Registering the receiver happens only when the current settings
                            // enable MQTT; with MQTT off, a connected event does nothing.
                            Constant.MQTTConnected -> if (getSettings!!.useMQTT)
                                registerMQTTReceiver()


                            Contants.Publish -> {
                                try {
                                    logger("publish_" + getSettings!!.registeredAppID, false)
                                } catch (e: Exception) {
                                    logger("publish_" + e.toString(), false)
                                }

                            }
                            Contants.MessageArrived -> {
                                try {
                                    logger("messgearrived_" + getSettings!!.registeredAppID, false)
                                } catch (e: Exception) {
                                    logger("messgearrived_" + e.toString(), false)
                                }

                            }
                            Contants.connectionLost -> {
                                try {
                                    if (getSettings!!.useMQTT) {
                                        logger("consLost_" + getSettings!!.registeredAppID, false)
                                        // Reconnects only for client selection 0; other selections
                                        // just log the lost connection.
                                        if (clientSelection == 0) {
                                            /**
                                             * Below code is added for network type change(from mobile data to wifi vice versa)
                                             * */
                                            if (sPrefs.getBoolean(
                                                    PreferenceKeys.Preferences.IS_NETWORK_DATA_CHANGE_MQTT_CONNECTION,
                                                    false
                                                )
                                            ) {
                                                logger(
                                                    "called_publishMsg_RegisterID_isnetworkDataChange",
                                                    false
                                                )
                                                // After a switch between mobile data and Wi-Fi, the
                                                // old client is disconnected before connecting
                                                // again, and the preference is cleared afterwards so
                                                // the next lost connection takes the plain reconnect
                                                // path.
                                                OnDisconnect()
                                                OnConnect(1, mqttIpAddr)
                                                sPrefs.edit().putBoolean(
                                                    PreferenceKeys.Preferences.IS_NETWORK_DATA_CHANGE_MQTT_CONNECTION,
                                                    false
                                                ).apply()
                                            } else {
                                                logger(
                                                    "called_publishMsg_RegisterID_isnetworkDataChange_else",
                                                    false
                                                )
                                                // mqttIpAddr may still be null here if no address
                                                // has been found.
                                                OnConnect(1, mqttIpAddr)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    logger("consLost_" + e.toString(), false)
                                }

                            }
                        }
                }
            }
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * This private constant has the same name as the instance TAG; within the class the
         * instance property wins, so tag returns "LiveStreaming.java".
         */
        private const val TAG = "MD360PlayerActivity"
        var difference: Long = 0
        /**
         * This shared flag lives in the companion object, so it is set by whichever instance last
         * prepared a video and it outlives the activity.
         */
        var flagRotation = false
        var heightVideoLand: Int = 0
        private var isThermalRunning = false
        var playdays: Int = 0
        var widthVideoLand: Int = 0
        var createdDate: String? = ""
        var currentDate: String? = ""
        var daysToShow: String = ""
        private val sDisplayMode = SparseArray<String>()
        private val sInteractiveMode = SparseArray<String>()
        private val sProjectionMode = SparseArray<String>()
        private val sAntiDistortion = SparseArray<String>()
        private val sPitchFilter = SparseArray<String>()
        private val sFlingEnabled = SparseArray<String>()

        /**
         * These lookup tables map library mode codes to labels. Display code 208 ("PLAIN") and
         * projection code 208 ("PLANE CROP") are in separate arrays, so they do not clash.
         */
        init {
            sDisplayMode.put(103, "FOUR SPLIT")
            sDisplayMode.put(101, "NORMAL")
            sDisplayMode.put(102, "GLASS")
            sDisplayMode.put(208, "PLAIN")
            sInteractiveMode.put(3, "M & T")
            sInteractiveMode.put(1, "MOTION")
            sInteractiveMode.put(2, "TOUCH")
            sInteractiveMode.put(4, "CARDBOARD M")
            sInteractiveMode.put(5, "CARDBOARD M&T")
            sProjectionMode.put(201, "SPHERE")
            sProjectionMode.put(202, "DOME 180")
            sProjectionMode.put(203, "DOME 230")
            sProjectionMode.put(204, "DOME 180 UPPER")
            sProjectionMode.put(205, "DOME 230 UPPER")
            sProjectionMode.put(212, "STEREO H SPHERE")
            sProjectionMode.put(213, "STEREO V SPHERE")
            sProjectionMode.put(207, "PLANE FIT")
            sProjectionMode.put(208, "PLANE CROP")
            sProjectionMode.put(209, "PLANE FULL")
            sProjectionMode.put(210, "MULTI FISH EYE HORIZONTAL")
            sProjectionMode.put(211, "MULTI FISH EYE VERTICAL")
            sProjectionMode.put(9611, "CUSTOM MULTI FISH EYE")
            sAntiDistortion.put(1, "ANTI-ENABLE")
            sAntiDistortion.put(0, "ANTI-DISABLE")
            sPitchFilter.put(1, "FILTER PITCH")
            sPitchFilter.put(0, "FILTER NOP")
            sFlingEnabled.put(1, "FLING ENABLED")
            sFlingEnabled.put(0, "FLING DISABLED")
        }
    }
}
