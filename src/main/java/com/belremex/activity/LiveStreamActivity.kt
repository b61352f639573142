/*
 * Plays one camera's live stream in an IJK player and adds snapshots, a talkback siren,
 * pan/tilt/zoom, camera sharing and a recorded-history browser. onCreate loads the camera row into
 * the shared VmuktiObject through GETIntentAsync. onStart starts the audio thread, creates the
 * MQTT client, registers ReciverSetting, and then either runs LAN discovery or calls setVideoUrl,
 * which picks an RTSP or RTMP address and starts playback. Setting broadcasts can switch the
 * stream to a reported LAN address. In landscape, pan and zoom gestures are polled each second and
 * turned into PTZ moves. Server replies return through fetchResponse, which also turns a day
 * playlist into offsets for HistoryPlayerActivityHLS.
 */
package com.belremex.activity

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.SurfaceHolder
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import encoder.vmukti.provisioning.VMqttClient
import java.util.ArrayList
import java.util.HashMap

import org.belremex.discovery.Discovery
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Rational
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.belremex.BeanClasses.ChildData
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterDayList
import com.belremex.adapter.CameraShareAdapter
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomWidgets
import com.belremex.utils.DataPrarser
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiConfig
import com.belremex.utils.XMLParser
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Implements ResponseListner so server calls return to fetchResponse. It implements Runnable so
 * the activity itself is the body of the talkback thread started in onStart, OnAppSettingsListener
 * for the VMqttClient it creates, and PixelShot.PixelShotListener for snapshot results. The
 * remaining interfaces supply methodDeleteShareCamClick, relesePlayerrr and getRecordingFromDate;
 * the activity is handed as those interfaces to the share and day-list adapters.
 */
class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    /**
     * Looked up again in playijkVideo before each start. releasePlayer, onPause and the screenshot
     * button check isInitialized before touching it.
     */
    lateinit var video_view: IjkVideoView
    lateinit var iv_playbtn: ImageView
    lateinit var iv_backvideoimg: ImageView
    lateinit var pb_livestreaming: ProgressBar

    /**
     * Read from the "isPlay" extra by loadBundle. The delayed task in onStart only uses it to
     * decide whether fromStart is cleared.
     */
    var isPlay: Boolean = false

    val TAG = "LiveStreaming.java"
    /**
     * Stored video size, passed to setSize on every configuration change. It stays 0 until
     * minimize copies videoViewWidth and videoViewHeight into it, and setSize returns early while
     * the product of width and height is 0 or 1.
     */
    private var mVideoHeight: Int = 0
    private var mVideoWidth: Int = 0
    /**
     * Stream address built by setVideoUrl and handed to the player in playijkVideo. setVideoUrl
     * resets it to empty first, so a branch that assigns nothing leaves an empty path.
     */
    private var mVideoPath = ""
    /**
     * Set false in onStart and set true by a task posted one second later; only that task reads
     * it.
     */
    private var loadFirstTime: Boolean = false
    /**
     * Lets only the first successful prepare of this activity instance schedule the automatic
     * thumbnail runnablee. Later prepares after retries or refreshes skip it.
     */
    private var videoPrepared: Boolean = false

    /**
     * Process-wide object that holds the selected camera in beanCamera. GETIntentAsync fills it,
     * onStart re-fetches it and finishes the activity when it holds no camera, and onDestroy
     * clears beanCamera.
     */
    var vObject = VmuktiObject.getInstance(this) as VmuktiObject
    lateinit var handler: Handler
    lateinit var runnable: Runnable

    /**
     * Becomes true only when AsyncGetListForCameraIp finds this camera's device id on the LAN;
     * setVideoUrl then searches listCameraIP for the camera's address. onStart resets it before
     * each discovery.
     */
    private var discoveryFlag : Boolean = false
    /**
     * Devices found by the last LAN discovery, each carrying a uuid and an ip. onStart replaces it
     * with a new empty list before each discovery.
     */
    private var listCameraIP: ArrayList<Discovery.BelremexList> =  ArrayList()
    /**
     * Key for the camera row read in GETIntentAsync, taken from the "uuid" intent extra in
     * onCreate.
     */
    private var uuid: String = ""

    lateinit var runnableImg: Runnable
    internal var handlerImg: Handler? = null

    lateinit var dlg_share_cam : Dialog
    /**
     * The value "Manually" makes CreateBitmapFileManuallyScreenShot write a time-stamped file in
     * the per-device Screenshot folder. Any other value overwrites the single <deviceid>.jpg
     * thumbnail in the root folder.
     */
    var imgType : String= ""

    lateinit var dt_picker: DatePicker

    /**
     * Main-thread handler that carries runnableRefresh and the not-connected runnable from
     * playijkVideo. releasePlayer and onDestroy empty it with removeCallbacksAndMessages, which
     * also cancels any pending retry.
     */
    private var handlerRefresh : Handler= Handler()
    lateinit var runnableRefresh: Runnable
    lateinit var rv_history_list : RecyclerView
    lateinit var lay_header : LinearLayout
    lateinit var lay_bottom_menu : LinearLayout
    private var baseServerName: String = ""
    lateinit var iv_back : ImageView
    private var  streamName : String = ""
    lateinit var bean : CameraBean
    lateinit var lay_history_list : RelativeLayout
    lateinit var lay_history_video : RelativeLayout
    private var strDate: String = ""
    private var recUrl : String =""

    /**
     * Segments of the selected day's playlist. getRecordingList creates it empty and getFragments
     * appends to it, so getFragments needs it to be non-null.
     */
    private var recordingList: ArrayList<StreamTimeInfo>? = null


    /**
     * Start offset of each segment, stored as a string of milliseconds since midnight of strDate
     * and built in fetchResponse. Index i here and index i in diffTimeMillSArrEndTime describe the
     * same segment.
     */
    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList()

    /**
     * Keyed by a slot's starting hour from twoHourSlotArr. Each value lists segment starts clipped
     * to that slot; hashmapListEnd holds the matching ends in the same order.
     */
    private val hashmapListStart: HashMap<Int, java.util.ArrayList<String>> = HashMap()
    private val hashmapListEnd: HashMap<Int, java.util.ArrayList<String>> = HashMap()
    /**
     * Starting hours of the twelve two-hour slots that together cover one day.
     */
    private var twoHourSlotArr = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
    /**
     * Maps each segment's start time in epoch milliseconds to the playback milliseconds that come
     * before it in the playlist. It is passed to the history player as the "hashMapSeekPlayer"
     * extra.
     */
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
    /**
     * Set just before ReciverSetting is registered in onStart. onPause and onDestroy unregister
     * only when it is true, and they catch the exception Android throws for a receiver that is no
     * longer registered.
     */
    var isRegistered: Boolean = false
    lateinit var runnablee: Runnable
    lateinit var btn_PIP : ImageView
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, used by getTimeSlot.
     */
    private val dayTimeinMilliSec = (86400000).toLong()
    /**
     * Set false by the not-connected runnable in playijkVideo; runnableRefresh replays the stream
     * only while it is false.
     */
    private var isRunning: Boolean = false
    /**
     * HLS playlist tags, matched at the start of lines by getFragments and _parseManifest, and
     * matched anywhere in a line by playerSeekingForHashMap.
     */
    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val HEADER = "#EXTM3U"
    /**
     * Carries runnablee, the delayed automatic thumbnail. The same handler and runnable are handed
     * to AdapterDayList and getDaysPlan, and both relesePlayerrr and the player error path remove
     * it.
     */
    private var handlerr: Handler = Handler()



    //region audio
    private var mMediaController: MediaController? = null
    private var buffInfo = false
    private var holder: SurfaceHolder? = null

    /**
     * Outer loop condition of the audio thread in run(). The thread sets it true when it starts
     * and onStop sets it false; the loop then exits once its inner loops have finished, and the
     * recorder is released.
     */
    @Volatile
    private var mIsRunning: Boolean = false

    /**
     * While true, the audio thread streams microphone audio to the camera; orientation layouts set
     * it false. It is volatile because the UI thread writes it and the audio thread reads it.
     */
    @Volatile
    var mIsAudioActive: Boolean = false

    /**
     * While true, the audio thread streams the bundled siren.wav instead of the microphone. The
     * siren dialog's OK button sets it. Toggling the siren off, cancelling the bottom sheet, an
     * orientation layout, or a failed start or write clears it.
     */
    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    /**
     * A new thread is created on each onStart that happens outside picture-in-picture mode.
     */
    private var mAudioThread: Thread? = null
    //endregion

    var fromStart: Boolean = false
    /**
     * Motion alert offsets, in milliseconds since midnight of strDate, taken from "MD:" titles in
     * the day playlist and passed to the history player.
     */
    private var arrayListMotionAlert: java.util.ArrayList<String>? = null

    /**
     * Last settings that ReciverSetting copied from BelremexApp.app.mqttAppSettings. setPTZConfig
     * edits its ptzCfg in place and AsyncSetMqttPlayer sends it. While it is null, PTZ moves
     * change nothing and nothing is sent.
     */
    private var getSettings: AppSettings? = null

    /**
     * True while the landscape zoom loop is handling a PTZ camera. While it is set, handlerMsgFlag
     * ignores setting broadcasts, so they do not rebuild the stream address. Portrait layout and
     * onStart reset it.
     */
    private var ptzStatus: Boolean = false

    private var mqttIpGet : Boolean = false
    private var mqttIpAddr : String? = null
    /**
     * Created in onStart; the audio thread starts and stops talkback and writes audio frames
     * through it.
     */
    private var mClient: VMqttClient? = null

    lateinit var inviteeDelDialog: Dialog
    /**
     * Pan and zoom values seen on the previous ZoomVideoStatus tick. They start at no pan and zoom
     * 1, so the first tick measures movement from that baseline.
     */
    internal var tempPanx: Float = 0.toFloat()
    internal var tempPanY: Float = 0.toFloat()
    internal var tempZoom: Float = 1.toFloat()

    /**
     * Size of the video area that setOriantionBaseLayout computes for the current orientation;
     * minimize uses it for the picture-in-picture aspect ratio.
     */
    private var videoViewWidth = 0
    private var videoViewHeight = 0

    // Thermal Sensor
    lateinit var iv_thermal : ImageView
    lateinit var iv_sound : ImageView
    /**
     * Current ZoomVideoStatus loop body. ZoomVideoStatus and onDestroy remove it from handlerZoom,
     * so at most one loop runs at a time.
     */
    private var runnableZoom: Runnable? = null
    private val handlerZoom: Handler = Handler()
    lateinit var tv_land_zoom_per: TextView

    lateinit var tv_header : TextView
    lateinit var tv_title : TextView
    lateinit var tv_ok : TextView
    lateinit var tv_cancle : TextView

    /**
     * True while the siren is switched on. createSiren uses it to choose between switching the
     * siren off and asking for confirmation.
     */
    private var  sirenStatus : Boolean = false

    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()

    private var anim: RotateAnimation? = null
    /**
     * Siren confirmation dialog, recreated by createSirenDialog; landscape layout dismisses it.
     */
    private var Sirendialog : Dialog? = null
    /**
     * Created on the first landscape layout and reused after that. Portrait layout resets it and
     * then disables it.
     */
    private var mPanZoomListener : PanAndZoomListenerPTZ? = null

    /**
     * Registered in onStart for Constants.mqttSettingAction. Before dispatching, it refreshes
     * getSettings from the application and reads the "flag" and "msgFlag" int extras. A missing
     * int reads as 0, which handlerMsgFlag treats as success. Example: flag 1 and msgFlag 0 lead
     * to handlerMsgFlag(0, 1), which takes the reported IP and rebuilds the stream address.
     */
    private var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val extras = intent.extras
            this@LiveStreamActivity.getSettings = BelremexApp.app!!.mqttAppSettings

            val msgFlag = extras!!.getInt("msgFlag")
            val flag = extras.getInt("flag")
            handlerFlag(flag, msgFlag)
        }
    }

    /**
     * Setting mIsAudioActiveForSiren makes the idle audio thread enter its siren loop within about
     * 100 ms. iv_sound is assigned in createSiren before this dialog is created.
     */
    private var clickOnDlgSirenOk: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            Sirendialog!!.dismiss()
            mIsAudioActiveForSiren = true
            sirenStatus =true

            iv_sound.setImageResource(R.drawable.siren_on)

        }
    }

    /**
     * Only closes the dialog; the siren flags stay off.
     */
    private var clickOnDlgSirenCancel: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            Sirendialog!!.dismiss()

        }
    }

    /**
     * Shared by every instance of this activity and by the static getDaysPlan task, so values such
     * as playdays and isThermalRunning outlive a single activity instance.
     */
    companion object {
        /**
         * Whole days between the camera's creation date and today, computed by getDaysPlan.
         */
        private var difference: Long = 0
        /**
         * While false, onConfigurationChanged forces portrait instead of rebuilding the layout. It
         * is set true when the player prepares, after an MQTT error and when the share dialog is
         * cancelled. It is set false in onCreate and when sharing starts.
         */
        private var flagRotation: Boolean = false
        private var heightVideoLand: Int = 0
        /**
         * Whether the thermal stream is selected; setVideoUrl then uses the "thermal" path or
         * appends "-thermal". Both back actions clear it.
         */
        var isThermalRunning: Boolean = false
        /**
         * Number of recording days that can be browsed: the camera's plan days, capped by the days
         * since the camera was created. It also sets the earliest date in setDatepicker.
         */
        private var playdays: Int = 0
        /**
         * Landscape screen size, parsed from getScreenResolution on each landscape layout.
         */
        private var widthVideoLand: Int = 0
        private var createdDate: String = ""
        private var currentDate: String = ""
        private var daysToShow: String = ""
        var imgTopOffset = 0
        private var videoUrl: String? = null
        private var mqttIpgetFlag = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream)


        // The native player libraries must be loaded before any IjkVideoView plays. The
        // native_profileBegin call here is paired with native_profileEnd in releasePlayer.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        /* Parse the extras */
        loadBundle()

        // Until the player prepares, configuration changes force portrait.
        flagRotation = false

        // Automatic thumbnail, posted on handlerr five seconds after the first prepare. After the
        // capture, imgType is set to "Automatic" for the shots that follow.
        runnablee = Runnable {
            handlerr.removeCallbacks(this)
            CreateBitmapFileManuallyScreenShot()
            imgType = "Automatic"
        }

        // Retry step. The not-connected runnable in playijkVideo posts it five seconds later, and
        // it replays the stream through playVideo unless isRunning is true.
        runnableRefresh = Runnable {

            if (!isRunning) {
                playVideo()
            }
            handlerRefresh.removeCallbacks(runnableRefresh)
        }

        // Device id of the camera to show; GETIntentAsync uses it to read the camera row from the
        // database.
        uuid = intent.getStringExtra("uuid")
        Log.e("Live stream Oncreate ", "" + uuid)

        initViews()

        // Runs on the serial AsyncTask executor. It publishes the camera bean it builds to
        // vObject, and then GetIntentLoadRunnable runs on the UI thread.
        GETIntentAsync().execute()

        // Hides the header ten seconds after launch; dispatchTouchEvent shows it again on touch.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                lay_header.visibility = View.GONE
            }


        }, 10000)

        // In portrait, the root view has not been measured yet on this first call, so only the
        // visibility and state changes apply until a later call.
        setOriantionBaseLayout()
    }

    /**
     * Each touch shows the header and posts another hide for ten seconds later. Earlier hides stay
     * queued, so the header disappears ten seconds after the earliest pending touch. The event
     * then reaches the views as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lay_header.visibility = View.VISIBLE
        Handler().postDelayed(object : Runnable {
            override fun run() {
                lay_header.visibility = View.GONE
            }


        }, 10000)
        return super.dispatchTouchEvent(ev)
    }



    /* Load the play flag from extras */
    fun loadBundle() {
        // Any exception, including missing extras, leaves isPlay false.
        try {
            if (intent.hasExtra("isPlay")) {
                val bundl = intent.extras
                isPlay = bundl!!.getBoolean("isPlay")
            }
        } catch (e: Exception) {
            isPlay = false
            e.printStackTrace()
        }

    }


    /**
     * setSize uses the stored video size and returns early while that size is still 0. While
     * flagRotation is false (before the first prepare, or while the share dialog is open),
     * portrait is requested; otherwise the layout is rebuilt for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("System out", "Orientation Change: " + flagRotation)
        setSize(mVideoWidth, mVideoHeight)


        if (!flagRotation) {
            Log.d("System out", "flagRotation: " + flagRotation)
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        } else {

            setOriantionBaseLayout()
        }


    }




    private fun setOriantionBaseLayout() {
        // Called from onCreate, from GETIntentAsync once the bean is built, on configuration
        // changes and after discovery finds the camera. Portrait gives the video the full width
        // and 30 % of the screen height, for example 1080 × 600 on a 1080 × 2000 screen. Landscape
        // gives it the whole screen.
        val orientation = resources
        val config = orientation.getConfiguration()
        Log.e("System out", "Config: " + config)
        if (config.orientation === Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The picture-in-picture button is shown only on Android 8.0 and later, which
                // minimize requires.
                btn_PIP.setVisibility(View.VISIBLE)
            }
            val metrics2 = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics2)
            val height = metrics2.heightPixels * 30 / 100
            val width = metrics2.widthPixels


            videoViewHeight = height
            videoViewWidth = width


            val rootView = findViewById(R.id.root_vieww) as RelativeLayout

                // Portrait layout ends PTZ handling, so setting broadcasts can rebuild the stream
                // address again.
                ptzStatus = false

                lay_history_list.visibility=View.VISIBLE

            try {

                // Leaving landscape stops microphone talkback and the siren; the audio thread
                // notices the cleared flags on its next check.
                mIsAudioActive = false
                mIsAudioActiveForSiren = false
                sirenStatus = false

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The zoom label and pan-zoom gestures are landscape-only.
            tv_land_zoom_per.visibility = View.GONE
            PanAndZoomListenerPTZ.setZoomStatus(false)

            // The listener is enabled only long enough to reset its pan and zoom, then disabled
            // again.
            if (mPanZoomListener != null) {
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()
                mPanZoomListener!!.enable(false)
            }



            // Sizes are applied only after the root view has been measured; before the first
            // layout pass its width is 0.
            if (rootView.width != 0) {

                rootView.layoutParams.width = width
                rootView.invalidate()

                video_view.layoutParams.width = width
                lay_history_video.layoutParams.width = width
                rootView.layoutParams.width = width
                video_view.layoutParams.height = height
                lay_history_video.layoutParams.height = height
            }

        } else if (config.orientation === Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("System out", "Landscap...")

            val metrics2 = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics2)

            val height = metrics2.heightPixels
            val width = metrics2.widthPixels

            videoViewHeight = height
            videoViewWidth = width


            // In picture-in-picture mode, only the video size above is recorded; full-screen
            // setup, gestures and the zoom loop are skipped.
            if (!isInPictureInPictureMode()) {


                // Landscape hides the status bar.
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


                lay_history_list.visibility = View.GONE
                btn_PIP.setVisibility(View.GONE)

                // As in portrait, talkback and the siren stop. The sheet's siren icon is reset
                // only once createSiren has assigned it.
                try {
                    mIsAudioActive = false

                    if(this::iv_sound.isInitialized){
                        iv_sound.setImageResource(R.drawable.siren_off)
                    }

                    mIsAudioActiveForSiren = false
                    sirenStatus = false

                    try {
                        if (Sirendialog != null) {
                            Sirendialog!!.dismiss()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                tv_land_zoom_per.visibility = View.VISIBLE
                try {
                    // Starts the one-second PTZ polling loop; ZoomVideoStatus removes any earlier
                    // loop first.
                    ZoomVideoStatus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                 Log.e("On Config Change","LANDSCAPE")

                // getScreenResolution returns "width,height", so the two parts become the
                // landscape size.
                val screenResolution: String = getScreenResolution()

                val strs = screenResolution.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                widthVideoLand = strs[0].toInt()
                heightVideoLand = strs[1].toInt()


                val rootView = findViewById(R.id.root_vieww) as View
                Log.d("System out", "width : " + width + " Height: " + height)
                video_view.layoutParams.width = width
                lay_history_video.layoutParams.width = width
                rootView.layoutParams.width = width
                video_view.layoutParams.height = height
                lay_history_video.layoutParams.height = height
                rootView.invalidate()
                // Created once and then reused; it is attached to the root view and reset on every
                // landscape layout.
                if (mPanZoomListener == null) {
                    mPanZoomListener =
                        PanAndZoomListenerPTZ(rootView, lay_history_video, video_view, 1)
                }
                // While the listener is enabled, touches on the root view drive pan and zoom.
                rootView.setOnTouchListener(mPanZoomListener)
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()



                // The share dialog is closed when the layout turns landscape.
                if (this::dlg_share_cam.isInitialized) {
                    if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
                }
            }

            invalidateOptionsMenu()
        }
    }

    // Polls the pan/zoom gesture state every second and turns changes into PTZ moves.
    fun ZoomVideoStatus() {
        // Polling period in milliseconds. Each tick compares the gesture listener's current pan
        // and zoom with the values from the previous tick.
        val r = 1000
        var h = handlerZoom
        runnableZoom?.let { h.removeCallbacks(it) }
        runnableZoom = object : Runnable {
            public override fun run() {
                try {
                    // The listener reports zoom as text; its first three characters become the
                    // label below, so "2.5…" shows as "2.5 X".
                    val CurrentZoomingStatus = mPanZoomListener!!.currentZoomingStatus
                    mPanZoomListener!!.ptz = false
                    ptzStatus = false

                    // For cameras without PTZ, the listener's ptz flag is cleared and the tick
                    // does nothing else.
                    if (bean.getPTZStatus() == true) {
                        ptzStatus = true
                        mPanZoomListener!!.ptz = true
                        var currentPanXStatus = mPanZoomListener!!.currentPanXStatus
                        var currentPanYStatus = mPanZoomListener!!.currentPanYStatus
                        var Zoom = CurrentZoomingStatus.toFloat()
                        val PanX = currentPanXStatus.toFloat()
                        val PanY = currentPanYStatus.toFloat()
                        var x = 0f
                        var y = 0
                        var dT = 1
                        var PanX_M = "M"
                        var PanDiff = ""
                        // A zoom change wins over pan in the same tick. Zooming up maps to "n" and
                        // zooming down to "f", in steps of 100 per whole zoom unit. Example:
                        // tempZoom 1.0 to Zoom 2.4 gives x = 1.4, rounded to 1, so nearPos becomes
                        // 100. A change of 0.3 rounds to 0 and still sends a move of 0.
                        if (Zoom != tempZoom) {
                            if (Zoom > tempZoom) {
                                PanDiff = " Pos : far"
                                x = (Zoom - tempZoom)
                                y = Math.round(x)
                                y = y * 100
                                PanX_M = "n"
                                PanDiff = PanDiff + " PanDiff :" + x
                            } else {
                                PanDiff = " Pos : near"
                                x = (tempZoom - Zoom)
                                y = Math.round(x)
                                y = y * 100
                                PanX_M = "f"
                                PanDiff = PanDiff + " PanDiff :" + x
                            }
                        } else {
                            var differenceX = 0f
                            var differenceY = 0f
                            var PanDiff_X = ""
                            var PanDiff_Y = ""
                            // The pan direction is worked out only when X changed. A change in Y
                            // alone leaves both differences at 0, so nothing is sent.
                            if (PanX != tempPanx) {
                                if (PanX > tempPanx) {
                                    PanDiff_X = "r"
                                    differenceX = (PanX - tempPanx)
                                } else {
                                    PanDiff_X = "l"
                                    differenceX = (tempPanx - PanX)
                                }
                                if (PanY > tempPanY) {
                                    PanDiff_Y = "b"
                                    differenceY = (PanY - tempPanY)
                                } else {
                                    PanDiff_Y = "t"
                                    differenceY = (tempPanY - PanY)
                                }
                            }
                            // The axis with the larger change decides the direction. With dT = 1,
                            // the step equals the rounded difference: PanX up by 40 and PanY up by
                            // 10 gives "r" with 40. Equal changes pick neither direction and send
                            // nothing.
                            if (differenceX > differenceY) {
                                if (PanDiff_X.equals("l", ignoreCase = true)) {
                                    PanDiff = " Pos : left"
                                    PanX_M = "l"
                                    y = Math.round(differenceX)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceX
                                } else {
                                    PanDiff = " Pos : right"
                                    PanX_M = "r"
                                    y = Math.round(differenceX)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceX
                                }
                            } else if (differenceX < differenceY) {
                                if (PanDiff_Y.equals("t", ignoreCase = true)) {
                                    PanDiff = " Pos : top"
                                    PanX_M = "t"
                                    y = Math.round(differenceY)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceY
                                } else {
                                    PanDiff = " Pos : bottom"
                                    PanX_M = "b"
                                    y = Math.round(differenceY)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceY
                                }
                            }
                        }
                        // The baselines move on every tick, whether or not a move was sent, so
                        // each move covers only the change since the last tick.
                        tempZoom = Zoom
                        tempPanx = PanX
                        tempPanY = PanY
                        // A move is sent only when a direction was chosen. Its size is capped at
                        // 1000, so a zoom jump of 12 sends 1000 rather than 1200.
                        if (!PanDiff.equals("", ignoreCase = true)) {
                            if (y > 1000) {
                                y = 1000
                            }
                            setPTZConfig(PanX_M, y)
                            // Sending runs on the pool executor, off the main thread.
                            AsyncSetMqttPlayer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }

                    if (bean.getPTZStatus()) {
                        // A zoom of exactly "1.0" hides the label. A status shorter than three
                        // characters throws here; the catch below skips the label for that tick,
                        // and the loop still reschedules.
                        if (CurrentZoomingStatus.substring(0, 3) == "1.0") {
                            tv_land_zoom_per.visibility = View.INVISIBLE
                        } else {
                            tv_land_zoom_per.visibility = View.VISIBLE
                        }
                        Log.d("System out", "New Zoom: " + CurrentZoomingStatus.substring(0, 3) + " X")
                        tv_land_zoom_per.text = CurrentZoomingStatus.substring(0, 3) + " X"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Rescheduling happens after the try block, so the loop never stops on its own;
                // a new pass or onDestroy removes the callback.
                h.postDelayed(runnableZoom, r.toLong())
            }
        }
        h.post(runnableZoom)
    }

    /**
     * Sends the edited getSettings to the application on a background thread.
     */
    inner class AsyncSetMqttPlayer : AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg params: String?): String? {
            setSettingCall()
            return ""
        }
    }

    /**
     * All positions are cleared first, so each send carries one direction only; an unknown
     * direction letter leaves every position at 0. Nothing changes while no settings have arrived.
     */
    private fun setPTZConfig(pos: String, moveVal: Int) {
        val getSettings = getSettings
        if (getSettings != null) {
            getSettings.ptzCfg.currPanPos = 0
            getSettings.ptzCfg.currTiltPos = 0
            getSettings.ptzCfg.currZoomPos = 0
            getSettings.ptzCfg.downPos = 0
            getSettings.ptzCfg.farPos = 0
            getSettings.ptzCfg.leftPos = 0
            getSettings.ptzCfg.nearPos = 0
            getSettings.ptzCfg.rightPos = 0
            getSettings.ptzCfg.upPos = 0
            if (pos.equals("l", ignoreCase = true)) {
                getSettings.ptzCfg.leftPos = moveVal
            } else if (pos.equals("r", ignoreCase = true)) {
                getSettings.ptzCfg.rightPos = moveVal
            } else if (pos.equals("t", ignoreCase = true)) {
                getSettings.ptzCfg.upPos = moveVal
            } else if (pos.equals("b", ignoreCase = true)) {
                getSettings.ptzCfg.downPos = moveVal
            } else if (pos.equals("f", ignoreCase = true)) {
                getSettings.ptzCfg.farPos = moveVal
            } else if (pos.equals("n", ignoreCase = true)) {
                getSettings.ptzCfg.nearPos = moveVal
            }
        }
    }

    /**
     * Asks the application for the settings of the given device; AsyncGetMqttPlayer calls it on a
     * background thread.
     */
    private fun getSettingCall(uuid: String) {
        val app = application as BelremexApp
        app.getSettings(uuid)
    }

    /**
     * Does nothing until a settings broadcast has supplied getSettings.
     */
    private fun setSettingCall() {
        if (getSettings != null) {
            BelremexApp.app!!.setSettings(getSettings!!)
        }
    }

    /**
     * Binds views and click handlers once, from onCreate, before GETIntentAsync is started.
     */
    private fun initViews() {
        iv_playbtn = findViewById(R.id.iv_playbtn)

        video_view = findViewById(R.id.simple_player)
        lay_history_list = findViewById(R.id.lay_history_list)
        rv_history_list = findViewById(R.id.rv_history_list)
        iv_back = findViewById(R.id.iv_back)

        dt_picker = findViewById(R.id.dt_picker)
        lay_header = findViewById(R.id.lay_header)
        lay_bottom_menu = findViewById(R.id.lay_bottom_menu)
        lay_history_video = findViewById(R.id.lay_video)
        tv_header = findViewById(R.id.tv_header)
        tv_land_zoom_per = findViewById(R.id.zoomPersontage)
        pb_livestreaming = findViewById(R.id.pb_livestreaming)
        iv_backvideoimg = findViewById(R.id.iv_backvideoimg)
        iv_thermal = findViewById(R.id.iv_thermal)
        btn_PIP = findViewById(R.id.btn_PIP)

        // Tapping the bottom bar first saves an automatic thumbnail of the current frame, then
        // opens the menu sheet.
        lay_bottom_menu.setOnClickListener(View.OnClickListener {
            CreateBitmapFileManuallyScreenShot()
            imgType = "Automatic"
            showBottomSheetDialog()
        })

        // Back clears the thermal choice and starts MainActivity; finishAffinity closes this
        // activity and those below it in the task.
        iv_back.setOnClickListener(View.OnClickListener {
            isThermalRunning = false
            startActivity(Intent(this@LiveStreamActivity, MainActivity::class.java))
            finishAffinity()
        })
        btn_PIP.setOnClickListener(View.OnClickListener {
            minimize()
        })

        // Toggles the thermal view and rebuilds the address; setVideoUrl then starts playback with
        // the new path.
        iv_thermal.setOnClickListener{
            if (!isThermalRunning) {
                isThermalRunning = true
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))
            } else {
                isThermalRunning = false
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))

            }
            setVideoUrl()
        }

        iv_playbtn.setOnClickListener {
            playVideo()
        }

        findViewById<ImageView>(R.id.ic_date_picker).setOnClickListener(View.OnClickListener {
            setDatepicker()
        })
    }

    /**
     * The aspect ratio is the current video area, so 1080 × 600 gives 1080:600. The size is also
     * copied into mVideoWidth and mVideoHeight for setSize on the configuration change that
     * follows.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    internal fun minimize() {
        mVideoHeight = videoViewHeight
        mVideoWidth = videoViewWidth
        Log.d("System out", "Width : " + videoViewWidth + " X Height: " + videoViewHeight)
        mPictureInPictureParamsBuilder.setAspectRatio(Rational(videoViewWidth, videoViewHeight)).build()
        enterPictureInPictureMode(mPictureInPictureParamsBuilder.build())
    }

    /**
     * Entering picture-in-picture hides the zoom label and the button. Leaving it releases the
     * player and rebuilds the address, so playback restarts on a fresh connection. Below Android
     * 8.0 the button stays hidden.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isInPictureInPictureMode) {
                btn_PIP.visibility = View.GONE
                tv_land_zoom_per.visibility = View.GONE
            } else {
                btn_PIP.visibility = View.VISIBLE
                releasePlayer()
                setVideoUrl()
            }
        } else {
            btn_PIP.visibility = View.GONE
        }
    }


    /**
     * Shows the thermal toggle only when the device's stored thermal flag (column 1 of
     * fetchThermalFlags) is the text "true"; with no row, the toggle is left as it was. It then
     * shows the spinner and starts playijkVideo.
     */
    fun playVideo() {

        val dataBaseHelper = DataBaseHelper(this)
        val cursor_cameralist = dataBaseHelper.fetchThermalFlags(vObject.beanCamera.deviceid)
        cursor_cameralist.moveToFirst()
        if (cursor_cameralist.count > 0) {
            if (cursor_cameralist.getString(1) != "true") {
                iv_thermal.visibility = View.INVISIBLE
            } else {
                iv_thermal.visibility = View.VISIBLE
                if (isThermalRunning) {
                    iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))
                } else {
                    iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))
                }
            }
        }

        pb_livestreaming.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
        findViewById<TextView>(R.id.tv_notConnect).visibility = View.GONE
        playijkVideo()
    }

    private fun playijkVideo() {
        // The screen stays on while this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val playerHandler = handlerRefresh
        var playerRunnable: Runnable
        // Error recovery. Five seconds after a player error, this shows the not-connected text and
        // posts runnableRefresh for five seconds later, which calls playVideo again. A camera that
        // keeps failing is therefore retried about every ten seconds.
        playerRunnable = Runnable {
            isRunning = false
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notConnect).text= getString(R.string.camnotconnected)
            //recall this runnable to stream later
            handlerRefresh.removeCallbacks(runnableRefresh)
            handlerRefresh.postDelayed(runnableRefresh, 5000)
        }
        video_view = findViewById<View>(R.id.simple_player) as IjkVideoView
        video_view.setMediaController(null)
        video_view.setVideoPath(mVideoPath)
        // On prepare, the placeholder image, spinner and play button are hidden, and rotation is
        // unlocked by setting flagRotation.
        video_view.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            video_view.start()
            iv_backvideoimg.visibility = View.GONE
            pb_livestreaming.visibility = View.GONE
            iv_playbtn.visibility = View.GONE
            flagRotation = true
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.GONE
            // The automatic thumbnail is scheduled only for the first prepare.
            if (!videoPrepared) {
                videoPrepared = true
                handlerr.postDelayed(runnablee, 5000)
            }
        })

        // On error, the pending thumbnail is cancelled, playback stops and the not-connected
        // runnable is rescheduled, replacing any earlier copy on the same handler.
        video_view.setOnErrorListener(IMediaPlayer.OnErrorListener { mp, what, extra ->
            Log.d("System out", "Player Error: ")
            pb_livestreaming.visibility = View.GONE
            iv_playbtn.visibility = View.GONE
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
            handlerr.removeCallbacks(runnablee)
            video_view.stopPlayback()
            playerHandler.removeCallbacks(playerRunnable)
            playerHandler.postDelayed(playerRunnable, 5000)
            return@OnErrorListener false
        })
    }

    override fun onBackPressed() {
        // Same as the header back button: the thermal choice is cleared, MainActivity is started
        // and the activities below in the task are finished.
        super.onBackPressed()
        isThermalRunning = false
        startActivity(Intent(this, MainActivity::class.java))
        finishAffinity()
    }

    override fun onResume() {
        // Shows the placeholder and spinner until the player's prepare callback hides them; it
        // does not start playback itself.
        super.onResume()
        Log.d("System out", "On resume called.....")
        pb_livestreaming.visibility = View.VISIBLE
        iv_backvideoimg.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
    }

    /**
     * Picks the stream address for the camera (local RTSP or cloud RTMP),
     * updates the live label to match and starts playback.
     */
    private fun setVideoUrl() {

    mVideoPath = ""
    if (vObject.beanCamera.isDemoFrag) {
        if (vObject.beanCamera != null) {
            mVideoPath = if (isThermalRunning) {
                "rtmp://" + vObject.beanCamera.cameraurl + "-thermal"
            } else {
                "rtmp://" + vObject.beanCamera.cameraurl
            }
            Log.e("Video Path: ", "" + mVideoPath)
        }

        lay_bottom_menu.visibility = View.GONE
    } else if (BelremexApp.prefObj.getP2PMode(vObject.beanCamera.deviceid)) {
        var mOnlineIp: String? = null
        var isDeviceOnline = false
        // This branch runs only after AsyncGetListForCameraIp found the camera, so listCameraIP
        // holds a uuid matching the device id, compared ignoring case.
        if (discoveryFlag) {

            if (listCameraIP.size > 0) {
                for (j in listCameraIP.indices) {
                    val belremexList = listCameraIP[j]
                    val mOnlineUUID= belremexList.uuid
                    val mOnlineLanIp = belremexList.ip
                    //Find the LAN ip of this camera among the discovered cameras
                    if (mOnlineUUID.equals(vObject.beanCamera.deviceid, ignoreCase = true)){
                        mOnlineIp = mOnlineLanIp
                        isDeviceOnline = true
                        break
                    }
                }
            }
            if (isDeviceOnline) {
                findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                mVideoPath = if (isThermalRunning) {

                    "rtsp://" + mOnlineIp + "/" + "thermal"
                } else {
                    "rtsp://" + mOnlineIp + "/" + 12
                }
            } else {


                if (mqttIpGet) {
                    if (!mqttIpAddr.equals("", ignoreCase = true) && !mqttIpAddr.equals("0.0.0.0", ignoreCase = true)) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                        findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                        mVideoPath = if (isThermalRunning) {

                            "rtsp://" + mqttIpAddr + "/" + "thermal"
                        } else {
                            "rtsp://" + mqttIpAddr + "/" + 12
                        }
                    } else {
                        if (vObject.beanCamera != null) {
                            findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                            findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                            findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                            mVideoPath = if (isThermalRunning) {
                                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                            } else {
                                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                            }
                            Log.e("Video Path: ", "" + mVideoPath)
                        }
                    }
                } else {
                    if (vObject.beanCamera != null) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                        mVideoPath = if (isThermalRunning) {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                        } else {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                        }
                        Log.e("Video Path: ", "" + mVideoPath)
                    }
                }
            }
        } else {
            // P2P camera not found on the LAN: the same fallback applies, so an address reported
            // later by a settings broadcast switches to local view when handlerMsgFlag calls this
            // again.
            if (mqttIpGet) {
                if (mqttIpAddr.equals("", ignoreCase = true) || mqttIpAddr.equals("0.0.0.0", ignoreCase = true)) {
                    if (vObject.beanCamera != null) {
                        findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                        findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                        findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                        mVideoPath = if (isThermalRunning) {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                        } else {
                            "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                        }
                        Log.e("Video Path: ", "" + mVideoPath)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_local_view)
                    findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_blue))
                    findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(resources.getColor(R.color.color_grey))
                    findViewById<TextView>(R.id.tv_live_lbl).setShadowLayer(1.0F, -2.0F, -2.0F, resources.getColor(R.color.color_grey))

                    mVideoPath = if (isThermalRunning) {

                        "rtsp://" + mqttIpAddr + "/" + "thermal"
                    } else {
                        "rtsp://" + mqttIpAddr + "/" + 12
                    }
                }
            } else {
                if (vObject.beanCamera != null) {
                    findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
                    findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
                    findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))


                    mVideoPath = if (isThermalRunning) {
                        "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
                    } else {
                        "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
                    }
                    Log.e("Video Path: ", "" + mVideoPath)
                }
            }
        }
    } else {
        // Cameras outside P2P mode use the cloud stream with the cloud label.
        if (vObject.beanCamera != null) {
            findViewById<TextView>(R.id.tv_live_lbl).text = resources.getString(R.string.live_tv_cloud_view)
            findViewById<TextView>(R.id.tv_live_lbl).setTextColor(resources.getColor(R.color.color_white))
            findViewById<TextView>(R.id.tv_live_lbl).setBackgroundColor(Color.parseColor("#73FF0000"))
            mVideoPath = if (isThermalRunning) {
                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0] + "-thermal"
            } else {
                "rtmp://" + vObject.beanCamera.cameraurl + vObject.beanCamera.listStream[0]
            }
            Log.e("Video Path: ", "" + mVideoPath)
        }
    }
    // Playback starts whichever branch ran; exceptions from playVideo are only logged.
    try {

        Log.e("Video Path: ", "" + mVideoPath)
        playVideo()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    }

    /**
     * Called when the user leaves the screen.
     */
    override fun onPause() {
        // In picture-in-picture mode, the player keeps running and the receiver stays registered.
        // Only a full pause releases the player, closes the share dialog and unregisters
        // ReciverSetting.
        super.onPause()
        Log.d("System out", "On pause called.....")


        if (!isInPictureInPictureMode()) {

                CustomWidgets.CustomProgressBarVisibility(false)
                pb_livestreaming.visibility = View.GONE

                releasePlayer()

            if (this::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) {
                    dlg_share_cam.dismiss()
                }
            }
            try {
                if (isRegistered) unregisterReceiver(ReciverSetting)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A thumbnail is requested on every pause, including the pause when entering
        // picture-in-picture.
        if (this::video_view.isInitialized) {

            CreateBitmapFileManuallyScreenShot()


            imgType = "Automatic"

        }
    }

    /**
     * call when Activity Destroy
     */
    override fun onDestroy() {
        // Stops the zoom loop and any pending retry, unregisters the receiver if it was
        // registered, and clears the shared camera.
        super.onDestroy()
        runnableZoom?.let { handlerZoom.removeCallbacks(it) }
        handlerRefresh.removeCallbacksAndMessages(null)
        try {
            if (isRegistered) unregisterReceiver(ReciverSetting)
            vObject.beanCamera=null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getDefaultVolume(){
        val audioManager = this.getSystemService(Context.AUDIO_SERVICE) as  AudioManager
        val focusChangeListener = DefaultVolumeFocusListener(this)

        audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    private fun setSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height

        // Nothing is fitted while the size is unknown: 0 × 0, the state before minimize sets it,
        // returns here.
        if (mVideoWidth * mVideoHeight <= 1) {
            return
        }

        if (holder != null && video_view != null) {
            var w = window.decorView.width
            var h = window.decorView.height
            // Make the decor dimensions follow the current orientation
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // The decor view can still report the previous orientation's size, so width and height
            // are swapped when they disagree with the current orientation.
            if (w > h && isPortrait || w < h && !isPortrait) {
                val i = w
                w = h
                h = i
            }
            // Fits the video inside the window and keeps its ratio. Example: a 1080 × 600 video
            // (ratio 1.8) in a 1080 × 1920 portrait window (ratio 0.56) gets height 1080 / 1.8 =
            // 600 and keeps width 1080.
            val aspectRatio = mVideoWidth.toFloat() / mVideoHeight.toFloat()
            val streamAspectRatio = w.toFloat() / h.toFloat()
            if (streamAspectRatio < aspectRatio)
                h = (w / aspectRatio).toInt()
            else
                w = (h * aspectRatio).toInt()

            holder!!.setFixedSize(mVideoWidth, mVideoHeight)
            val lp = video_view.layoutParams
            lp.width = w
            lp.height = h
            video_view.layoutParams = lp
            video_view.invalidate()
        }
    }

    private fun releasePlayer() {
        // Each step checks initialization, so this can run before the player or the runnables
        // exist. handlerRefresh is emptied completely, which cancels the not-connected runnable as
        // well as runnableRefresh.
        try {
            if (::video_view.isInitialized) {
                video_view.stopPlayback()
                video_view.release(true)
                video_view.stopBackgroundPlay()
            }
            // Ends the native profiling started in onCreate.
            IjkMediaPlayer.native_profileEnd()
            if (::runnablee.isInitialized)
                handlerr.removeCallbacks(runnablee)
            if (::runnableRefresh.isInitialized)
                handlerRefresh.removeCallbacks(runnableRefresh)
            handlerRefresh.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only flags 1 and 2 are handled, both in the same way; any other flag value is ignored.
     */
    private fun handlerFlag(keyname: Int, keyValue: Int) {
        when (keyname) {
            1 -> {
                handlerMsgFlag(keyValue, keyname)
            }
            2 -> {
                handlerMsgFlag(keyValue, keyname)
            }
        }
    }

    private fun handlerMsgFlag(keyValue: Int, keyname: Int) {
        when (keyValue) {
            0 -> {
                if (!ptzStatus) {
                    // ReciverSetting refreshed getSettings just before this call.
                    val nwInfo = getSettings!!.nwInfo
                    val ip = nwInfo.ip
                    if (!ip.equals("0.0.0.0", ignoreCase = true)) {
                        mqttIpGet = true
                        mqttIpAddr = ip
                    }
                    setVideoUrl()
                }
            }
            else -> {
                if (!ptzStatus) {
                    mqttFailonError()
                }
            }
        }
    }

    /**
     * Explains why there is no picture: an add-camera message when the device's stored add-camera
     * view flag is "set", the generic not-connected text otherwise, or the no-internet text when
     * offline. Rotation is then unlocked with full-sensor orientation and flagRotation.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun mqttFailonError() {
        if (::handler.isInitialized)
            handler.removeCallbacks(runnable)
        if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
            try {
                // Replaces the shared preference object with one created for this activity before
                // reading the per-device flag.
                BelremexApp.prefObj = SharedPrefObject.newInstance(this@LiveStreamActivity)
                if (BelremexApp.prefObj.getAddCameraView(vObject.beanCamera.deviceid) == "set") {
                    findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_notConnect).text =
                        resources.getString(R.string.live_lbl_add_cam_until_view_not_get_on_player)
                } else {
                    findViewById<TextView>(R.id.tv_notConnect).text =
                        resources.getString(R.string.live_lbl_cam_not_connected)
                    findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_notConnect).text =
                    resources.getString(R.string.live_lbl_cam_not_connected)
                findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notConnect).text = resources.getString(R.string.alert_msg_nointernet)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        flagRotation = true
        try {
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a new sheet on each tap. The refresh, settings, share and screenshot buttons close
     * the sheet; mute and siren leave it open.
     */
    private fun showBottomSheetDialog() {
        val bottomSheetView = layoutInflater.inflate(R.layout.bottomsheet_livestreaming, null)
        val bottomSheetDialog = BottomSheetDialog(this@LiveStreamActivity)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetView.findViewById<ImageView>(R.id.iv_down)
            .setOnClickListener(ShowBottomSheetDialogClickListener(bottomSheetDialog))
        // Refresh tears the player down and plays again with the current mVideoPath, without
        // rebuilding the address.
        bottomSheetView.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iv_backvideoimg.visibility = View.VISIBLE
                pb_livestreaming.visibility = View.VISIBLE
                releasePlayer()
                playVideo()
                bottomSheetDialog.dismiss()
            }
        })
        bottomSheetView.findViewById<ImageView>(R.id.iv_settings).visibility = View.VISIBLE
        bottomSheetView.findViewById<ImageView>(R.id.iv_clip).visibility = View.GONE
        bottomSheetView.findViewById<ImageView>(R.id.iv_settings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bottomSheetDialog.dismiss()
                val intent = Intent(this@LiveStreamActivity, ActivitySettings::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            }
        })
        // Touches on the mute icon go to ShowBottomSheetTouchListener first, and the icon's
        // selected state flips on release. Returning true consumes every touch, so no click is
        // delivered.
        bottomSheetView.findViewById<ImageView>(R.id.iv_mute).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                ShowBottomSheetTouchListener(this@LiveStreamActivity, bottomSheetView).onTouch(v, event)
                if (event.action == MotionEvent.ACTION_UP) {
                    val muteView = bottomSheetView.findViewById<ImageView>(R.id.iv_mute)
                    muteView.isSelected = !muteView.isSelected
                }
                return true
            }
        })
        bottomSheetView.findViewById<ImageView>(R.id.iv_shareCam)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss()
                    try {
                        // With flagRotation false, configuration changes keep requesting portrait
                        // while the share dialog is open; cancelling the dialog unlocks rotation
                        // again.
                        flagRotation = false
                        getshareCameraList()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        bottomSheetView.findViewById<ImageView>(R.id.iv_screenshot).visibility = View.VISIBLE
        bottomSheetView.findViewById<ImageView>(R.id.iv_screenshot)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss()
                    try {
                        if (::video_view.isInitialized)
                            // A manual snapshot needs the player view; without it, a message is
                            // shown instead.
                            CptureImagemanually()
                        else
                            showMessage(resources.getString(R.string.lbl_snap_onlive))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        bottomSheetView.findViewById<ImageView>(R.id.iv_sound)
            .visibility = View.VISIBLE
        bottomSheetView.findViewById<ImageView>(R.id.iv_sound).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                createSiren(bottomSheetView.findViewById<ImageView>(R.id.iv_sound))
            }
        })
        bottomSheetDialog.show()
        // Cancelling the sheet, for example by back or by touching outside it, also switches the
        // siren off.
        bottomSheetDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (sirenStatus) {
                    sirenStatus = false
                    mIsAudioActiveForSiren = false
                }
            }
        })
    }

    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {
        /**
         * Requests the settings of the device id in params[0] off the main thread.
         */
        override fun doInBackground(vararg params: String): String {
            getSettingCall(params[0])
            return ""
        }
    }

    override fun onStop() {
        // Ends the audio thread's outer loop; onStart creates a new thread next time.
        mIsRunning = false
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        // While in picture-in-picture mode, the running session is kept and setup is skipped.
        if (!isInPictureInPictureMode) {
            fromStart = true
            loadFirstTime = false
            ptzStatus = false
            try {
                // One second later, loadFirstTime becomes true, and fromStart is cleared when the
                // activity was opened with isPlay.
                Handler().postDelayed({
                    loadFirstTime = true
                    if (isPlay) {
                        try {
                            if (loadFirstTime) {
                                fromStart = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            vObject = VmuktiObject.getInstance(this)
            // With no camera in the shared object there is nothing to show, so the activity
            // closes.
            if (vObject!!.getBeanCamera() == null) {
                finish()
                return
            }
            try {
                // The activity itself is the thread body; see run().
                mAudioThread = Thread(this)
                mAudioThread!!.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                // The MQTT client uses the CA file stored in the app's files, the per-device
                // redirect URL saved by onRedirect, and the stored account email and password.
                mClient = VMqttClient(
                    filesDir.absolutePath + "/RootCa.crt",
                    BelremexApp.prefObj.getRedirectMqttUrlUUIDWise(vObject!!.getBeanCamera().deviceid),
                    BelremexApp.prefObj.email,
                    BelremexApp.prefObj.password,
                    0,
                    this, this
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val isP2P = BelremexApp.prefObj.getP2PMode(vObject!!.getBeanCamera().deviceid)
            // The address choice starts over on each start, with no discovery result and no
            // reported local address.
            discoveryFlag = false
            mqttIpGet = false
            isRegistered = true
            registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))
            // PTZ cameras request their settings right away.
            if (vObject!!.getBeanCamera().getPTZStatus()) {
                AsyncGetMqttPlayer().execute(vObject!!.getBeanCamera().deviceid)
            }
            // P2P cameras first search the LAN on the pool executor and pick the address in
            // onPostExecute; other cameras pick it now.
            if (isP2P) {
                BelremexApp.prefObj.getSWVerProvisioning(vObject!!.getBeanCamera().deviceid)
                try {
                    listCameraIP = ArrayList()
                    AsyncGetListForCameraIp().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                setVideoUrl()
            }
        }
    }

    // Talkback loop: sends microphone audio, or the bundled siren sound, to the camera while active.
    override fun run() {
        try {
            var ret = 0
            var startedTalkback = false
            var sirenFp: ByteBuffer? = null
            // The recording buffer is twice the minimum size for mono 16-bit PCM at the configured
            // sampling rate.
            val bufferSize = AudioRecord.getMinBufferSize(
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
            ) * 2
            val recorder = AudioRecord(
                MediaRecorder.AudioSource.DEFAULT, VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize
            )
            var talkbackBuffer = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
            var size = 0
            var readCntr = 0
            try {
                // The whole siren file is read into memory once. WAV samples are little-endian, so
                // the buffer uses that byte order before it is read as 16-bit shorts.
                val `is` = assets.open("siren.wav")
                val iSize = `is`.available()
                val fBuff = ByteArray(iSize)
                `is`.read(fBuff, 0, fBuff.size)
                `is`.close()
                sirenFp = ByteBuffer.wrap(fBuff)
                sirenFp.order(ByteOrder.LITTLE_ENDIAN)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            startedTalkback = false
            mIsRunning = true
            mIsAudioActive = false
            mIsAudioActiveForSiren = false
            // Idle passes sleep 100 ms, so a flag set on the UI thread is picked up within about
            // that time.
            while (mIsRunning) {
                while (mIsAudioActive) {
                    // The recorder and the talkback session start once per streaming session. A
                    // non-zero result from startTalkBack switches microphone streaming off again.
                    if (!startedTalkback) {
                        recorder.startRecording()
                        ret = mClient!!.startTalkBack(false, 4)

                        if (ret != 0) {
                            mIsAudioActive = false
                            startedTalkback = false
                        } else {
                            startedTalkback = true
                        }
                    }
                    size = 0
                    // Keeps reading until exactly TALKBACK_SND_SIZE shorts are buffered; reads
                    // that return 0 or an error code add nothing, so the loop reads again.
                    while (size < VmuktiConfig.TALKBACK_SND_SIZE) {
                        readCntr = recorder.read(
                            talkbackBuffer,
                            size, VmuktiConfig.TALKBACK_SND_SIZE - size
                        )
                        if (readCntr > 0) {
                            size += readCntr
                        }
                    }
                    if (size > 0) {
                        ret = mClient!!.writeTalkBackAudio(
                            vObject!!.getBeanCamera().deviceid,
                            talkbackBuffer, size
                        )
                        Log.e("Talkback", "Snd Audio : $size")
                        // Any failed write ends microphone streaming; stopping follows after the
                        // loop.
                        if (ret != 0) {
                            mIsAudioActive = false
                        }
                    } else {
                        Log.e("Talkback", "Ignoring while dialog is shown")
                    }
                }
                // Each pass plays the siren from the start, one TALKBACK_SND_SIZE chunk every 600
                // ms, until the flag clears.
                while (mIsAudioActiveForSiren) {
                    if (!startedTalkback) {
                        ret = mClient!!.startTalkBack(false, 4)
                        if (ret != 0) {
                            mIsAudioActiveForSiren = false
                            startedTalkback = false
                        } else {
                            startedTalkback = true
                        }
                    }
                    val sirenAudioBuffer = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
                    val talkbackBufSize = VmuktiConfig.TALKBACK_SND_SIZE

                    sirenFp!!.rewind()
                    val sfb = sirenFp.asShortBuffer()
                    while (sfb.hasRemaining()) {
                        if (!mIsAudioActiveForSiren) {
                            try {
                                mClient!!.stopTalkBack()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                            break
                        }
                        try {
                            // When fewer than TALKBACK_SND_SIZE shorts remain, this bulk get
                            // throws BufferUnderflowException and the catch leaves the inner loop.
                            // The last partial chunk is therefore not sent, and the next pass
                            // restarts the file.
                            sfb[sirenAudioBuffer, 0, talkbackBufSize]
                            ret = mClient!!.writeTalkBackAudio(
                                vObject!!.getBeanCamera().deviceid,
                                sirenAudioBuffer,
                                sirenAudioBuffer.size
                            )
                            if (ret != 0) {
                                mIsAudioActiveForSiren = false
                            }
                            Thread.sleep(600)
                        } catch (e: Exception) {
                            break
                        }
                    }
                }
                // After either loop ends, talkback and the recorder are stopped once; each stop is
                // wrapped, so its failure is only logged.
                if (startedTalkback) {
                    try {
                        mClient!!.stopTalkBack()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        recorder.stop()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    try {
                        startedTalkback = false
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // The recorder is released when the thread leaves its outer loop after onStop.
            recorder.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun checkCallListFeedApi() {
        // Cameras with callflag 2 list their days locally from the plan through getDaysPlan; the
        // others ask the server for the recording list.
        if (bean.callflag == 2) {
            asyncTaskForDate()
        } else {
            getHistoryList()
        }
    }

    private fun getHistoryList() {
        if (ConnectionDetector(this).isConnectingToInternet) {

            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)


            val cameraId: String? = vObject!!.getBeanCamera().cameraid
            val strEmail: String? = BelremexApp.prefObj.email
            val strlang: String = java.util.Locale.getDefault().language
            var sbGetListCameraByEmail: String = ""
            // The camera id and email are HTML-escaped before being placed in the SOAP body; the
            // reply comes back to fetchResponse under GETRECORDINGLIST.
            sbGetListCameraByEmail = """ <GetRecordingList xmlns="http://tempuri.org/">
            <cameraid>${cameraId?.let { TextUtils.htmlEncode(it) }}</cameraid>
            <email>${strEmail?.let { TextUtils.htmlEncode(it) }}</email>
            <langflag>$strlang</langflag>
        </GetRecordingList>"""

            Utility.fetchDataFromServer(
                sbGetListCameraByEmail,
                BelremexApp.prefObj.mainUrl,
                this,
                Constants.GETRECORDINGLIST
            ).execute()
        } else {
            val strNoInternet: String = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(strNoInternet, this)
        }
    }

    private fun asyncTaskForDate() {
        try {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)

            // When the task finishes, it fills rv_history_list and shows or hides the date picker
            // icon.
            getDaysPlan(
                bean, rv_history_list, findViewById<ImageView>(R.id.ic_date_picker), this, this,
                handlerr, runnablee
            ).execute()
        } catch (e: Exception) {
            e.printStackTrace()

        }

    }



    // Only dates within the last playdays days, up to today, can be picked.
    private fun setDatepicker() {
        val c = Calendar.getInstance()
        // The earliest date is today minus (playdays − 1) days in the VOD time zone, so playdays 7
        // allows today and the six days before it.
        val now = Calendar.getInstance(Locale.US)
        now.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        now.add(Calendar.DATE, -playdays + 1)
        val datePickerDialog = DatePickerDialog(
            this, R.style.DatePickerDialogTheme,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                getListofRecording(year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth)
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
        )
        datePickerDialog.datePicker.spinnersShown = false
        datePickerDialog.datePicker.calendarViewShown = true
        // Future dates cannot be picked.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.datePicker.minDate = now.timeInMillis
        datePickerDialog.show()
    }

    private fun getListofRecording(selecteddate: String) {

        CustomWidgets.CustomProgressBar(this)
        CustomWidgets.CustomProgressBarVisibility(true)

        baseServerName = bean.cameraurl
        streamName = bean.listStream[0]
        // The date becomes dd-MM-yyyy, which serves both as the playlist name and as strDate for
        // the offsets computed later.
        strDate = convertDateinDDMMYYYY(selecteddate)

        val portNumber: List<String> = bean.cameraurl.split(":")
        val pathParts: Array<String> =
            portNumber[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        recUrl = "http://" + portNumber[0] + ":8080/" + pathParts[1] + "/" + streamName + "/" + strDate + ".m3u8"

        getRecordingList()
    }

    private fun getRecordingList() {
        val cd = ConnectionDetector(this@LiveStreamActivity)
        if (cd.isConnectingToInternet) {
            try {
                // Starts a fresh segment list for getFragments. The playlist text returns to
                // fetchResponse as STREAMLISTOFDAY.
                recordingList = ArrayList()
                recordingList!!.clear()
            } catch (ex: Exception) {
            }

            Utility.fetchDataFromServerGet(recUrl, Constants.STREAMLISTOFDAY, this).execute()
        } else {
            CustomWidgets.CustomProgressBarVisibility(false)
            val msg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(msg, this)
        }
    }

    private fun convertDateinDDMMYYYY(strdate: String): String {
        var date = ""
        // Returns "" when the input cannot be parsed, and that empty string then becomes the
        // playlist name.
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val d = inputFormat.parse(strdate)

            val outputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            date = outputFormat.format(d.time).toString()
        } catch (pe: Exception) {
            Log.w("Exception ", pe)
        }
        Log.e("DEBUG", "selected date :$date strdate $strdate")
        return date
    }


    /** Parses a level playlist into recording segments, split at discontinuities and at the end tag. **/
    fun getFragments(data: String, _base: String, level: Int): ArrayList<StreamTimeInfo>? {
        // A new StreamTimeInfo per line is filled only at a discontinuity or end tag, and kept
        // only when its duration is positive. Example: "#EXTINF:10.0,", "1000.ts",
        // "#EXTINF:10.0,", "1010.ts", "#EXT-X-ENDLIST" gives start 1,000,000, end 1,010,000 + 10 ×
        // 1000 = 1,020,000 and duration 20.
        val lines = data.split("\n").dropLastWhile { it.isEmpty() }
        var newbyte: Long = 0
        var duration = 0L
        var next = false
        var fragments = LinkedList<String>()
        for (line in lines) {
            val streamTimeInfo = StreamTimeInfo()
            if (line.indexOf(DISCONTINUITY) == 0) {
                if (fragments.size > 0) {
                    // File names are read as a number of seconds: the part before the first dot,
                    // times 1000, gives milliseconds.
                    streamTimeInfo.starting_time =
                        fragments[0].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    streamTimeInfo.ending_time =
                        fragments[fragments.size - 1].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + newbyte * 1000
                    streamTimeInfo.duration = duration
                }
                fragments = LinkedList()
                duration = 0
                newbyte = 0
            } else if (line.indexOf(FRAGMENT) == 0) {
                // The segment length is the number after the tag, up to the comma when there is
                // one. Fractions are truncated, so 9.9 counts as 9.
                var index = line.indexOf(',')
                if (index == -1) {
                    index = line.substring(FRAGMENT.length).toFloat().toInt()
                } else {
                    index = line.substring(FRAGMENT.length, index).toFloat().toInt()
                }
                // newbyte keeps the last segment's length, which is added to the last file's start
                // to give the end time.
                newbyte = index.toLong()
                duration += index
                next = true
            } else if (next) {
                // the line following a segment tag holds the segment file name
                fragments.add(line)
                next = false
            } else if (line.indexOf(ENDLIST) == 0) {
                if (fragments.size > 0) {
                    streamTimeInfo.starting_time =
                        fragments[0].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    streamTimeInfo.ending_time =
                        fragments[fragments.size - 1].split(".").dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + newbyte * 1000
                    streamTimeInfo.duration = duration
                }
                fragments = LinkedList()
                duration = 0
                newbyte = 0
            }

            if (streamTimeInfo.duration > 0) {
                // Appends to the list created by getRecordingList.
                recordingList!!.add(streamTimeInfo)
            }
        }
        return recordingList
    }


    fun epochFromGetTimeInMillis(time: String, curDate: String): String {
        var timeStamp: String
        DataPrarser.Epoch2DateString(
            time.toLong(),
            "yyyy-MMM-dd"
        )
        // Returns the milliseconds from midnight of curDate (dd-MM-yyyy) to the given epoch time,
        // at one-second precision. Both strings are parsed by the VOD time zone formatter, so a
        // time at 02:30:00 that day gives 9,000,000. Returns "" when parsing fails.
        val currentline: String = DataPrarser.Epoch2DateString(
            time.toLong(),
            "yyyy-MMM-dd hh:mm:ss aa"
        )
        val tempdate = convertDateinyyyyMMMdd(curDate)
        val stradate = "$tempdate 00:00:00 AM"
        val formatter = SimpleDateFormat(
            "yyyy-MMM-dd hh:mm:ss aa",
            Locale.US
        )
        formatter.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        try {
            val date = formatter.parse(stradate)
            val date1 = formatter.parse(currentline)
            val millis = (date1.time - date.time)
            timeStamp = millis.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            timeStamp = ""
        }
        return timeStamp
    }

    // Maps each segment's start time to its playback offset and collects motion alert offsets.
    private fun playerSeekingForHashMap(result: String) {
        // Builds the seek map in one pass. Example: "#EXTINF:10.0,", "1000.ts", "#EXTINF:10.0,",
        // "1010.ts" maps 1,000,000 to 0 and 1,010,000 to 10,000, because each tag stores the
        // running total before adding its own length.
        hashmapForSeekingPlayer = HashMap()
        arrayListMotionAlert = ArrayList()
        val arrPlayLiID = result.split("\n").dropLastWhile { it.isEmpty() }.toTypedArray()
        var previousTime = 0L
        var duration = 0L
        for (strPlayLI in arrPlayLiID) {
            try {
                if (strPlayLI.contains(FRAGMENT) || strPlayLI.contains(".ts")) {
                    if (strPlayLI.contains(FRAGMENT)) {
                        val strByte =
                            strPlayLI.split(FRAGMENT).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val strFrag =
                            strByte[1].split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                        // A title of the form "MD:<seconds>" marks motion in that segment; its
                        // time becomes an offset within strDate.
                        if (strFrag.size == 2) {
                            val strMD =
                                strFrag[1].split("MD:").dropLastWhile { it.isEmpty() }
                                    .toTypedArray()
                            val md = strMD[1].toLong().times(1000).toString()
                            val alarmtime = epochFromGetTimeInMillis(md, strDate)
                            arrayListMotionAlert!!.add(alarmtime)

                        }
                        // Segments longer than 100 seconds are left out of the running total, and
                        // the file after such a tag maps to the same offset as the file before it.
                        if (strFrag[0].toFloat().toInt() <= 100) {
                            duration = previousTime
                            previousTime += (strFrag[0].toFloat() * 1000).toInt()
                        }
                    } else {
                        val strFrag2 = strPlayLI.split(".ts".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()


                        val strFrg = strFrag2[0]
                        val startTime = strFrg.toLong().times(1000)
                        hashmapForSeekingPlayer!![startTime] = duration
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun convertDateinyyyyMMMdd(strdate: String): String {
        var date = ""
        try {
            // Turns dd-MM-yyyy into yyyy-MMM-dd with English month abbreviations, the form that
            // epochFromGetTimeInMillis parses; returns "" on failure.
            val inputFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val d = inputFormat.parse(strdate)
            val outputFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            date = outputFormat.format(d.time).toString()
        } catch (pe: Exception) {
            Log.w("Exception ", pe)
        }
        return date
    }

    private fun _parseManifest(str: String, requrl: String): ArrayList<StreamTimeInfo>? {
        // Only a playlist that starts with #EXTM3U and contains a segment tag is parsed. Anything
        // else returns null, which fetchResponse reports as no recording.
        if (str.indexOf(HEADER) == 0 && str.indexOf(FRAGMENT) > 0) {
            recordingList = _parseLevelPlaylist(str, requrl, 0)
            return recordingList
        }
        return null
    }

    private fun _parseLevelPlaylist(str: String?, _url: String, level: Int): ArrayList<StreamTimeInfo>? {
        if (str != null) {
            recordingList = getFragments(str, _url, level)
        }
        return recordingList
    }

    private fun getSlotWiseHashMapStartAndTime() {
        // Fills both slot maps for all twelve slots from the offset lists.
        for (i in twoHourSlotArr.indices) {
            getArrayFrom2HourSlot(this.twoHourSlotArr[i])
        }
    }

    private fun getArrayFrom2HourSlot(timeslot:Int){
        // With no segments, the maps keep their previous contents.
        if(diffTimeMillSArrStartTime.size>0) {
            val ArrStartTime1 = ArrayList<String>()
            ArrStartTime1.clear()
            val ArrEndTime1 = ArrayList<String>()
            ArrEndTime1.clear()
            // For example, slot 10 spans 36,000,000 to 43,200,000 ms. Both ends are inclusive, so
            // a segment ending exactly on a boundary also leaves a zero-length piece in the next
            // slot.
            val START_POINT = getTimeSlot(timeslot)
            val END_POINT = getTimeSlot(timeslot+2)
            for (counterTime in diffTimeMillSArrStartTime.indices) {
                // Whether the start time and the end time fall inside the 2 hour slot.
                val isStartInslot = diffTimeMillSArrStartTime[counterTime].toLong() in START_POINT..END_POINT
                val isEndInslot = diffTimeMillSArrEndTime[counterTime].toLong() in START_POINT..END_POINT
                if (isStartInslot && isEndInslot) {
                    ArrEndTime1.add(diffTimeMillSArrEndTime[counterTime])
                    ArrStartTime1.add(diffTimeMillSArrStartTime[counterTime])
                } else if (!isStartInslot && isEndInslot) {        //startTime=9; endTime=11; start=10; end=12
                    ArrEndTime1.add(diffTimeMillSArrEndTime[counterTime])
                    ArrStartTime1.add(START_POINT.toString())
                } else if (isStartInslot && !isEndInslot) {        //startTime=11; endTime=13; start=10; end=12
                    ArrEndTime1.add(END_POINT.toString())
                    ArrStartTime1.add(diffTimeMillSArrStartTime[counterTime])
                } else if (diffTimeMillSArrStartTime[counterTime].toLong() < START_POINT && diffTimeMillSArrEndTime[counterTime].toLong() > END_POINT) {        //startTime=9; endTime=13 start=10; end=12
                    ArrEndTime1.add(END_POINT.toString())
                    ArrStartTime1.add(START_POINT.toString())
                }
            }
            // Slots with no overlapping segment still get empty lists.
            hashmapListStart[timeslot] = ArrStartTime1
            hashmapListEnd[timeslot] = ArrEndTime1
        }
    }

    private fun getTimeSlot(timeslot: Int): Long {
        // Converts hours to milliseconds: 86,400,000 × 14 / 24 = 50,400,000 for hour 14.
        // Multiplying before dividing keeps the result exact.
        val dayTime: Long = dayTimeinMilliSec
        val AMPMTIME = dayTime
        val HOURS = 24
        return AMPMTIME * timeslot / HOURS
    }

    private fun createSiren(view_sound: ImageView) {
        // Offline, a toast is shown and nothing changes. Switching off is immediate; switching on
        // needs confirmation, and a confirmation dialog already on screen is not opened a second
        // time. iv_sound points at this sheet's icon so the dialog and layout changes can update
        // it.
        if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
            iv_sound = view_sound
            if (sirenStatus) {
                sirenStatus = false
                mIsAudioActiveForSiren = false
                view_sound.setImageResource(R.drawable.siren_off)
            } else {
                if (Sirendialog != null) {
                    if (!Sirendialog!!.isShowing()) {
                        try {
                            var str = resources.getString(R.string.live_sirenmsg1)
                            createSirenDialog(str)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    try {
                        var str = resources.getString(R.string.live_sirenmsg1)
                        createSirenDialog(str)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            Toast.makeText(applicationContext, resources.getString(R.string.alert_msg_nointernet), Toast.LENGTH_SHORT).show()
        }
    }

    private fun createSirenDialog(message: String) {
        // A new full-screen, translucent, title-less dialog is created each time.
        Sirendialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        Sirendialog!!.setContentView(R.layout.layout_dialog)
        initDialogComponentSiren(message)
        Sirendialog!!.show()
    }

    private fun initDialogComponentSiren(message: String) {
        tv_title = Sirendialog!!.findViewById<View>(R.id.tv_title) as TextView
        tv_ok = Sirendialog!!.findViewById<View>(R.id.tv_ok) as TextView
        tv_cancle = Sirendialog!!.findViewById<View>(R.id.tv_cancle) as TextView

        tv_title.text = message
        tv_ok.text = resources.getString(R.string.live_yes)
        tv_cancle.text = resources.getString(R.string.live_no)
        tv_ok.setOnClickListener(clickOnDlgSirenOk)
        tv_cancle.setOnClickListener(clickOnDlgSirenCancel)
    }

    private fun showMessage(msg: String) {


        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    private fun CptureImagemanually() {
        // Shows progress (hidden by onPixelShotSuccess), saves a time-stamped shot, and runs
        // CptureImagemanuallyRunnable five seconds later.
        CustomWidgets.CustomProgressBar(this@LiveStreamActivity)
        CustomWidgets.CustomProgressBarVisibility(true)
        imgType = "Manually"
        CreateBitmapFileManuallyScreenShot()
        Handler().postDelayed(CptureImagemanuallyRunnable, 5000)
    }

    fun CreateBitmapFileManuallyScreenShot() {
        var back: String?
        back = try {
            val c = Calendar.getInstance(Locale.US)
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            df.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            c.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            df.format(c.time)
        } catch (e: Exception) {
            ""
        }
        val root: String = Environment.getExternalStorageDirectory().toString() + File.separator + "Belremex"
        val myDir: File
        var fname: String
        if (imgType == "Manually") {
            val value = root + File.separator + "Screenshot" + File.separator + vObject.beanCamera.deviceid
            myDir = File(value)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val file = File(value, "$back.jpg")
            // An existing file with the same name is deleted first.
            if (file.exists()) {
                val d = file.delete()
                Log.e("file exist", "$file,Bitmap= $back Delete $d")
            }
            fname = back!!
            PixelShot.pathh="/Belremex/Screenshot/" +vObject.beanCamera.deviceid

            PixelShot.filename=fname
        } else {
            val value = root
            myDir = File(value)
            if (!myDir.exists()) {
                myDir.mkdirs()
            }
            val file = File(value, vObject.beanCamera.deviceid + ".jpg")
            if (file.exists()) {
                val d = file.delete()
                Log.e(
                    "file exist",
                    "$file,Bitmap= " + vObject.beanCamera.deviceid + " Delete " + d
                )
            }
            fname = vObject.beanCamera.deviceid
            PixelShot.pathh="/Belremex"
            PixelShot.filename=fname

        }

        // Captures the player view's first child; the result arrives in onPixelShotSuccess or
        // onPixelShotFailed.
        PixelShot.of(video_view.getChildAt(0))
            .setResultListener(this@LiveStreamActivity)
            .save()

    }

    override fun onPixelShotSuccess(path: String) {
        // Automatic thumbnails are saved silently; only manual shots show a message.
        CustomWidgets.CustomProgressBarVisibility(false)
        if (imgType == "Manually") {
            var str = resources.getString(R.string.lbl_snap_success)
            showMessage(str)
        }
    }

    override fun onPixelShotFailed() {
        var str = resources.getString(R.string.lbl_snap_fail)
        showMessage(str)
    }

    private fun imageSetBackground() {
        try {
            val directoryPath = Environment.getExternalStorageDirectory().toString()
            val imagePath = directoryPath + "/Belremex/" + vObject.beanCamera.deviceid + ".jpg"
            val imageFile = File(imagePath)
            var x = getScreenResolution()
            var screenpixel = x.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (imagePath.isNotEmpty()) {
                if (imageFile.exists()) {

                    val bmp = BitmapFactory.decodeFile(imagePath)
                    val resized = Bitmap.createScaledBitmap(
                        bmp,
                        screenpixel[0].toInt(), (screenpixel[1].toInt()) / 3, true
                    )

                    iv_backvideoimg.setImageBitmap(resized)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getshareCameraList() {
        // The reply returns to fetchResponse as GETSHAREDCAMLIST and opens the share dialog.
        if (ConnectionDetector(this).isConnectingToInternet()) {
            CustomWidgets.CustomProgressBar(this@LiveStreamActivity)
            CustomWidgets.CustomProgressBarVisibility(true)
            val cameraid = vObject.beanCamera.cameraid
            val UserName = BelremexApp.prefObj.email
            val language: String = Locale.getDefault().language

            // Values are escaped so they cannot alter the XML request structure
            val mRequestBody = " <Getsharecameralist xmlns=\"http://tempuri.org/\">\n" +
                    "            <camID>" + TextUtils.htmlEncode(cameraid.toString()) + "</camID>\n" +
                    "            <Uname>" + TextUtils.htmlEncode(UserName.toString()) + "</Uname>\n" +
                    "            <langflag>" + language + "</langflag>\n" +
                    "        </Getsharecameralist>"

            Utility.fetchDataFromServer(mRequestBody, BelremexApp.prefObj.mainUrl, this, Constants.GETSHAREDCAMLIST).execute()

        } else {
            val msg = resources.getString(R.string.alert_msg_nointernet)
            Utility.createDialog(msg, this)
        }
    }

    override fun fetchResponse(result: String, method: String?) {
        // Progress is hidden first for every reply, and the method constant then picks the
        // handler; empty results are ignored.
        CustomWidgets.CustomProgressBarVisibility(false)
        if (method == Constants.GETRECORDINGLIST) {
            if (result.isNotEmpty()) {
                handlerResponseRecording(result)
            }
        } else if (method == Constants.GETSHAREDCAMLIST) {
            if (result.isNotEmpty()) {
                HandlerResponseListOfShareCamList(result)
            }
        } else if (method == Constants.ADDSHARINGCAMERA) {
            if (result.isNotEmpty()) {
                HandlerResponseAddShareInvite(result)
            }
        } else if (method == Constants.DELETESHARECAMERA) {
            if (result.isNotEmpty()) {
                HandlerResponseDeleteShareItem(result)
            }
        } else if (method == Constants.STREAMLISTOFDAY) {
            // The GET helper returns the text "Error" on failure; anything else is the day's
            // playlist.
            if (result != "Error") {
                playerSeekingForHashMap(result)
                // The live player is stopped before the history player opens.
                relesePlayerrr()
                try {
                    recordingList = _parseManifest(result, recUrl)
                    if (recordingList != null && recordingList!!.size > 0) {
                        // The offsets are rebuilt from scratch for each playlist, one start and
                        // one end per segment.
                        diffTimeMillSArrStartTime.clear()
                        diffTimeMillSArrEndTime.clear()
                        for (i in 0 until recordingList!!.size) {
                            val startTime = epochFromGetTimeInMillis(recordingList!![i].starting_time.toString(), strDate)
                            diffTimeMillSArrStartTime.add(startTime)
                            val endTime = epochFromGetTimeInMillis(recordingList!![i].ending_time.toString(), strDate)
                            diffTimeMillSArrEndTime.add(endTime)
                        }
                        getSlotWiseHashMapStartAndTime()
                        CustomWidgets.CustomProgressBarVisibility(false)
                        val intent = if (bean.is360) {
                            Intent(this, HistoryPlayerActivityHLS::class.java)
                        } else {
                            Intent(this, HistoryPlayerActivityHLS::class.java)
                        }
                        val bundle = Bundle()
                        bundle.putStringArrayList("ArrListStart", diffTimeMillSArrStartTime)
                        bundle.putStringArrayList("ArrListEnd", diffTimeMillSArrEndTime)
                        bundle.putStringArrayList("arrayListMotionAlert", arrayListMotionAlert)
                        bundle.putString("strDate", strDate)
                        // Passed to HistoryPlayerActivityHLS: the offset lists, motion offsets and
                        // date go in a bundle, and the three HashMaps go as serializable extras.
                        intent.putExtra("hashMapStart", hashmapListStart)
                        intent.putExtra("hashMapEnd", hashmapListEnd)
                        intent.putExtra("hashMapSeekPlayer", hashmapForSeekingPlayer)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
                        return
                    }
                    Utility.createDialog(this.resources.getString(R.string.record_no_recording), this)
                } catch (e: Exception) {
                }
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                Utility.createDialog(this.resources.getString(R.string.record_no_recording), this)
            }
        }
    }

    // Server results have the form "SUCCESS:<payload>" or "ERROR:<message>"
    private fun HandlerResponseAddShareInvite(result: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        Utility(this)
        SharedPrefObject.newInstance(this)
        val parser = XMLParser()
        // When several response elements are present, the last one decides.
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("AddSharingCameraResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "AddSharingCameraResult")
        }
        // "ERROR" is checked before "SUCCESS", so a reply containing both counts as an error. On
        // success the share list is reloaded, which rebuilds the share dialog with the new entry.
        if (strResult.contains("ERROR")) {
            val arrResult = strResult.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        } else if (strResult.contains("SUCCESS")) {
            val arrResult = strResult.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult.getOrElse(1) { "" }, Toast.LENGTH_SHORT).show()
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    private fun HandlerResponseDeleteShareItem(result: String) {
        val parser = XMLParser()
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("DeleteSharingcameradetailResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "DeleteSharingcameradetailResult")
        }
        // Only a result equal to "true", ignoring case, reloads the list.
        if (strResult.equals("true", ignoreCase = true)) {
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    private fun handlerResponseRecording(res: String) {
        val parser = XMLParser()
        // Pulls the result text out of the SOAP reply and passes it to recordingListHandler.
        val NodeLs: NodeList = parser.getDomElement(res).getElementsByTagName("GetRecordingListResponse")
        var strResult = ""
        for (i in 0 until NodeLs.length) {
            val element = NodeLs.item(i) as Element
            strResult = parser.getValue(
                element, "GetRecordingListResult"
            )
        }
        recordingListHandler(strResult)
    }

    private fun recordingListHandler(resp: String) {
        // On ERROR, the server's message is shown, or a generic one. On SUCCESS, a payload other
        // than "[]" becomes the day list.
        if (resp.contains("ERROR")) {
            val arrResult = resp.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val activity: Activity = this
            Utility(activity)
            Utility.createDialog(arrResult.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), activity)
        } else if (resp.contains("SUCCESS")) {
            val arrResult = resp.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strData = arrResult.getOrElse(1) { "[]" }
            if (strData != "[]") {
                val prarser = DataPrarser()
                val subStreams: ArrayList<ListofSubStreams>? = prarser.dataParserSubStreamNew(strData)
                val vmuktiObject = VmuktiObject.getInstance(this)
                val planDays = bean.planDays
                // One less than the plan days is passed, so 7 becomes 6 while 0 stays 0.
                val days = prarser.dataParserChildData(subStreams, if (planDays != 0) planDays - 1 else planDays)
                // The parsed days are stored in the shared object as well as shown.
                vmuktiObject.setChilFeed(days)
                rv_history_list.adapter = AdapterDayList(this, days!!, bean, this, handlerr, runnablee)
            } else {
                Utility.createDialog(this.resources
                    .getString(R.string.record_no_recording), this)
            }
        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_notConnect_server), this)
        }
    }

    private fun HandlerResponseListOfShareCamList(result: String) {
        val parser = XMLParser()
        val nlList: NodeList = parser.getDomElement(result).getElementsByTagName("GetsharecameralistResponse")
        var strResult = ""
        for (i in 0 until nlList.length) {
            val element = nlList.item(i) as Element
            strResult = parser.getValue(element, "GetsharecameralistResult")
        }
        if (strResult.contains("ERROR")) {
            val arrResult = strResult.split("ERROR:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, arrResult.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        } else if (strResult.contains("SUCCESS")) {
            val arrResult = strResult.split("SUCCESS:".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                // The payload after "SUCCESS:" is a JSON array whose objects give receiver_emailID
                // and sharingID. The two arrays stay index-aligned for the adapter.
                val jsonArray = JSONArray(arrResult[1])
                val recEmailIds = Array(jsonArray.length()) { "" }
                val sharingIds = Array(jsonArray.length()) { "" }
                for (i in 0 until jsonArray.length()) {
                    val jsonObject: JSONObject = jsonArray.optJSONObject(i)
                    recEmailIds[i] = jsonObject.optString("receiver_emailID")
                    sharingIds[i] = jsonObject.optString("sharingID")
                }
                try {
                    // Any open share dialog is replaced, so after adding or deleting an invite a
                    // fresh list is shown.
                    if (this::dlg_share_cam.isInitialized) {
                        if (dlg_share_cam.isShowing) {
                            dlg_share_cam.dismiss()
                        }
                    }
                    DialogShareCamera(recEmailIds, sharingIds)
                    val dialogWindow = dlg_share_cam.window
                    // screen resolution is returned as "width,height"
                    val screenSize = getScreenResolution().split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val width = screenSize[0].toInt()
                    screenSize[1].toInt()
                    // The dialog width is four fifths of the screen width, so 1080 px gives 864.
                    dialogWindow!!.setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                Log.w("Exception ", e)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    private fun DialogShareCamera(recEmailIds: Array<String>, sharingId: Array<String>) {
        // A new dialog is created each time. It cannot be cancelled by back or by touching
        // outside; it closes with Cancel, or is replaced when the list reloads.
        dlg_share_cam = Dialog(this@LiveStreamActivity)
        val window = dlg_share_cam.window

        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val root = layoutInflater.inflate(R.layout.dialog_sharecam, null)

        dlg_share_cam.setContentView(root)

        dlg_share_cam.setCancelable(false)
        // An empty list shows the empty text instead of the list view.
        if (sharingId.isEmpty()) {
            root.findViewById<TextView>(R.id.txt_empty).visibility = View.VISIBLE
            root.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.GONE
        } else {
            root.findViewById<TextView>(R.id.txt_empty).visibility = View.GONE
            val modelAdapter = CameraShareAdapter(
                this@LiveStreamActivity,
                recEmailIds,
                sharingId,
                this@LiveStreamActivity
            )
            root.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.VISIBLE
            root.findViewById<ListView>(R.id.lst_availableShareCam).adapter = modelAdapter

        }

        // call ok & cancel method here
        root.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            methodCancelShareCamClick()
            dlg_share_cam.dismiss()
        }
        root.findViewById<TextView>(R.id.tvOk).setOnClickListener {


            // Checks run in order: email present, message present, email format valid, and not the
            // user's own email; only then is the invite sent. The dialog stays open until the
            // reloaded list replaces it.
            val s = root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
            if (s.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validemail),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (root.findViewById<EditText>(R.id.edt_personal_msg).text.toString().trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validmsg),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (!Utility.isValidEmail(root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' })) {
                Toast.makeText(
                    this@LiveStreamActivity,
                    resources.getString(R.string.invite_validemail1),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val email = BelremexApp.prefObj.email
                val cameraid = vObject.beanCamera.cameraid
                // Inviting one's own account is refused, ignoring case.
                if (root.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
                        .equals(email, ignoreCase = true)) {
                    Toast.makeText(
                        Utility.activity,
                        Utility.activity.resources.getString(R.string.invite_validnotinvite),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    try {
                        methodOkClick(
                            cameraid,
                            root.findViewById<EditText>(R.id.edt_cust_email).text.toString()
                                .trim { it <= ' ' },
                            root.findViewById<EditText>(R.id.edt_personal_msg).text.toString()
                                .trim { it <= ' ' },
                            email
                        )

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        dlg_share_cam.show()
    }

    fun methodCancelShareCamClick() {
        // Lets the screen rotate again after the share dialog closes.
        flagRotation = true
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }

    fun methodOkClick(camId: String, cust_email: String, msg: String, send_email: String?) {
        val cd = ConnectionDetector(this)
        // Offline, this call does nothing.
        if (cd.isConnectingToInternet) {
            CustomWidgets.CustomProgressBar((this@LiveStreamActivity as Activity))
            CustomWidgets.CustomProgressBarVisibility(true)

            val locale = Locale.getDefault()
            // user-entered values are escaped so they cannot break the XML request body
            val addsharing = (" <AddSharingCamera xmlns=\"http://tempuri.org/\">\n            <cameraid>" + camId
                    + "</cameraid>\n            <rec_email>" + TextUtils.htmlEncode(cust_email) + "</rec_email>\n            <txtmsg>" + TextUtils.htmlEncode(msg)
                    + "</txtmsg>\n            <senderemail>" + send_email
                    + "</senderemail>\n            <langflag>" + locale.language + "</langflag>\n        </AddSharingCamera>"
                    )
            // The reply returns to fetchResponse as ADDSHARINGCAMERA.
            Utility.fetchDataFromServer(
                addsharing,
                BelremexApp.prefObj.mainUrl,
                this,
                Constants.ADDSHARINGCAMERA
            ).execute()

        }
    }

    override fun methodDeleteShareCamClick(shareId: String) {
        // Called with a sharing id; the deletion waits for confirmation.
        val msgdel = resources.getString(R.string.invite_deletemsg)
        createSharingInviteDelete(msgdel, shareId)
    }


    fun createSharingInviteDelete(message: String, shareIdStr: String) {

        inviteeDelDialog = Dialog(this@LiveStreamActivity)
        // Android requires requestFeature to come before setContentView.
        inviteeDelDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val rootvalue = layoutInflater.inflate(R.layout.layout_dialog, null)
        inviteeDelDialog.setContentView(rootvalue)
        inviteeDelDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inviteeDelDialog.window!!.setDimAmount(0.0F)
        inviteeDelDialog.setCancelable(false)

        rootvalue.findViewById<TextView>(R.id.tv_dlg_title).text = message
        rootvalue.findViewById<TextView>(R.id.tv_dlg_ok).text = resources.getString(R.string.str_ok)
        rootvalue.findViewById<TextView>(R.id.tv_dlg_cancel).text = resources.getString(R.string.str_cancel)
        rootvalue.findViewById<TextView>(R.id.tv_dlg_ok).setOnClickListener {
            // The dialog closes first. When online, the delete is sent and its reply returns as
            // DELETESHARECAMERA; when offline, nothing is sent.
            inviteeDelDialog.dismiss()

            val cd = ConnectionDetector(applicationContext)
            if (cd.isConnectingToInternet) {
                CustomWidgets.CustomProgressBar((this@LiveStreamActivity as Activity))
                CustomWidgets.CustomProgressBarVisibility(true)

                val msg = (" <DeleteSharingcameradetail xmlns=\"http://tempuri.org/\">\n            <shareID>"
                        + shareIdStr + "</shareID>\n        </DeleteSharingcameradetail>")
                Utility.fetchDataFromServer(
                    msg,
                    BelremexApp.prefObj.mainUrl,
                    this@LiveStreamActivity,
                    Constants.DELETESHARECAMERA
                ).execute()

            }
        }
        rootvalue.findViewById<TextView>(R.id.tv_dlg_cancel).setOnClickListener { inviteeDelDialog.dismiss() }

        inviteeDelDialog.show()
    }

    //get screen resolution as "width,height"
    fun getScreenResolution(): String {
        val wm = this.windowManager
        val display = wm.defaultDisplay
        val myWidth: Int
        val myHeight: Int
        // Display.getSize exists from API 13; older versions read the display's width and height
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val size = Point()
            display.getSize(size)
            myWidth = size.x
            myHeight = size.y
        } else {
            myWidth = display.width
            myHeight = display.height
        }
        return "$myWidth,$myHeight"
    }

    //AppSettingListener
    override fun onGetSettings(): AppSettings {
        TODO("not implemented")
    }

    override fun onSetSettings(settings: AppSettings) {
        TODO("not implemented")
    }

    override fun onGroupStats(stats: List<*>) {
        TODO("not implemented")
    }

    override fun onAlarm(uuid: String) {
        TODO("not implemented")
    }

    override fun onRedirect(mqttUrl: String) {
        // Saves the redirected MQTT URL for this device; onStart passes it to the next
        // VMqttClient.
        BelremexApp.prefObj.setRedirectMqttUrlUUIDWise(
            vObject.beanCamera.deviceid,
            mqttUrl
        )

    }

    override fun relesePlayerrr() {
        // Stops the live player, hides the spinner and cancels any pending automatic thumbnail.
        releasePlayer()
        pb_livestreaming.visibility = View.GONE
        handlerr.removeCallbacks(runnablee)
    }

    override fun getRecordingFromDate(selecteddate: String) {
        // Loads the recording playlist for a date given as yyyy-MM-dd.
        getListofRecording(selecteddate)
    }

    override fun onServerRestart() {
    }

    override fun onDisconnect() {
    }

    inner class GETIntentAsync : AsyncTask<String, String, String>() {
        val activity = this@LiveStreamActivity

        override fun doInBackground(vararg params: String?): String {
            try {
                val db = DataBaseHelper(this@LiveStreamActivity)
                db.getDb(db)
                // Columns are read by position 0 to 13, so the query's column order must match. A
                // non-numeric frame rate or time zone throws, and the bean is then not set.
                val cursor = db.fetchCamraData(uuid!!)
                cursor!!.moveToFirst()

                if (cursor.count != 0) {

                    val httpRtsp = cursor.getString(0)

                    val httpRtspDomain = ArrayList<String>()
                    httpRtspDomain.add(httpRtsp)

                    val camraPassword = cursor.getString(1)
                    val camraUsername = cursor.getString(2)
                    val deviceid = cursor.getString(3)
                    val manufacturerId = cursor.getString(4)
                    val camraName = cursor.getString(5)
                    val modelName = cursor.getString(6)
                    val wentLive = java.lang.Boolean.parseBoolean(cursor.getString(7))

                    val framePerSecond = Integer.parseInt(cursor.getString(8))
                    val daylightFlag = cursor.getString(9)
                    val timezone = Integer.parseInt(cursor.getString(10))
                    val alertFlag = java.lang.Boolean.parseBoolean(cursor.getString(11))
                    val autoSleep = java.lang.Boolean.parseBoolean(cursor.getString(12))
                    val ipaddress = cursor.getString(13)

                    val bean = CameraBean(deviceid, modelName, httpRtspDomain, camraPassword, camraUsername, camraName,
                        manufacturerId, wentLive, false, framePerSecond, daylightFlag, timezone, alertFlag, autoSleep, ipaddress)
                    // The new bean replaces the shared camera, and the layout is then refreshed on
                    // the UI thread.
                    vObject.beanCamera = bean
                    runOnUiThread { setOriantionBaseLayout() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Posted whether or not the row was loaded.
            runOnUiThread(GetIntentLoadRunnable(this))

            return ""
        }
    }


    inner class AsyncGetListForCameraIp :
        AsyncTask<List<Discovery.BelremexList>, Unit, List<Discovery.BelremexList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: List<Discovery.BelremexList>?): List<Discovery.BelremexList>? {
            try {
                val discovery = Discovery()
                // Discovery blocks, so it runs on the executor thread. On failure, the empty list
                // set in onStart is returned.
                listCameraIP = discovery.searchBelremex(5) as java.util.ArrayList<Discovery.BelremexList>
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return listCameraIP
        }

        override fun onPostExecute(result: List<Discovery.BelremexList>) {
            super.onPostExecute(result)
            try {
                listCameraIP = result as ArrayList<Discovery.BelremexList>
                if (listCameraIP != null) {

                    // Look for the selected camera among the devices found on the local network
                    var isDeviceFind = false
                    for (i in listCameraIP!!.indices) {
                        if (listCameraIP!![i].uuid.equals(
                                vObject.beanCamera.deviceid,
                                true
                            )
                        ) {
                            isDeviceFind = true
                            break
                        }
                    }
                    // If the camera was found, discoveryFlag lets setVideoUrl use the LAN address.
                    // If not, the cloud address plays now and the device settings are requested; a
                    // later settings broadcast carrying a local IP rebuilds the address.
                    if (isDeviceFind) {
                        discoveryFlag = true
                        setVideoUrl()
                        setOriantionBaseLayout()

                    } else {
                        setVideoUrl()
                        AsyncGetMqttPlayer().execute(vObject.getBeanCamera().getDeviceid())

                    }
                } else {
                    AsyncGetMqttPlayer().execute(vObject.getBeanCamera().getDeviceid())
                }

            } catch (e: Exception) {
                e.printStackTrace()

            }
        }
    }


    /**
     * A static nested task, so it gets its references explicitly. It writes the companion's
     * playdays, createdDate, currentDate and difference, which setDatepicker reads later.
     */
    class getDaysPlan(
            val bean: CameraBean,
            val rv_history_list: RecyclerView,
            val ic_date_picker: ImageView,
            val activity: LiveStreamActivity,
            val interfaceReleaseplayer: InterfaceReleaseplayer,
            val handler: Handler,
            val runnable: Runnable
    ) : AsyncTask<String, String, String>() {

        var data: ChildData? = null

        override fun doInBackground(vararg params: String?): String {
            // The date math runs on the background thread; the adapter is built in onPostExecute
            // on the UI thread.
            data = getPreviousDatesUsingDvrPlan(bean)
            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.e("system out", "Previous dates " + "${data!!.listDataHeader.toString()}")
            CustomWidgets.CustomProgressBarVisibility(false)
            val adapterDayList =
                AdapterDayList(activity, data!!, bean, interfaceReleaseplayer, handler, runnable)
            rv_history_list.adapter = adapterDayList
            // With 8 plan days or fewer, the list already covers every browsable day, so the date
            // picker icon is hidden.
            if (bean.planDays <= 8)
                ic_date_picker.visibility = View.GONE
            else
                ic_date_picker.visibility = View.VISIBLE
        }

        private fun getPreviousDatesUsingDvrPlan(bean: CameraBean): ChildData {
            val dates = java.util.ArrayList<String>()
            val recordingHashmap = HashMap<String, List<ListofSubStreams>>()
            playdays = bean.planDays
            createdDate = bean.createdDate
            Log.d(
                "System out", "Created Date: " + createdDate + " DVR Plan: " + bean.planDays
            )
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            sdf.timeZone =
                TimeZone.getTimeZone(Constants.vodTimeZone)
            currentDate = sdf.format(Date())
            val sdf1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            try {
                sdf1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
                val date1 = sdf1.parse(createdDate)
                val date2 = sdf1.parse(currentDate)
                // Whole days between creation and today: milliseconds are divided down to hours
                // and then to days. Created 3 days ago with a 30-day plan gives playdays 4,
                // because today counts too. The same day gives 1, and an unparseable date keeps
                // the plan value.
                difference = date2.time - date1.time
                difference = difference / 1000 / 60 / 60
                difference = difference / 24

                // Limit the playable days to the days since the camera was created
                if (difference == 0L) {
                    playdays = 1
                } else if (difference < playdays) {
                    playdays = difference.toInt() + 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // At most eight days are listed: today first, then one day earlier for each further
            // entry.
            val li = if (playdays < 8) playdays else  8
            for (i in 0 until li) {
                val cal = Calendar.getInstance(Locale.US)
                cal.timeZone =
                    TimeZone.getTimeZone(Constants.vodTimeZone)
                if (i != 0)
                    cal.add(Calendar.DATE, -i)
                dates.add(getFormattedDate(cal.timeInMillis))
            }

            return ChildData(dates, recordingHashmap, "")
        }

        /**
         * Formats the time as yyyy-MM-dd in the device's default time zone.
         */
        fun getFormattedDate(smsTimeInMilis: Long): String {
            var date = ""
            val smsTime = Calendar.getInstance(Locale.US)
            try {
                smsTime.timeInMillis = smsTimeInMilis
                val now = Calendar.getInstance(Locale.US)
                val dateTimeFormatString = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(dateTimeFormatString, Locale.US)
                date = sdf.format(smsTime.time).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return date
        }
    }


}
