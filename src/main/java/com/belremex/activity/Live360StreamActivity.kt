/*
 * Plays one camera's live stream in a 360° renderer and adds PTZ moves, siren and talkback audio,
 * screenshots, camera sharing and a way into recorded days. onCreate builds the VR library before
 * the views that read it, then loads the camera row into the shared camera holder in the
 * background. onStart starts the audio thread, the MQTT client and the settings receiver, then
 * either runs LAN discovery or calls setVideoUrl, which picks a local RTSP or cloud RTMP address
 * and ends in playVideo. Server replies return through fetchResponse, keyed by request constant; a
 * day's HLS playlist becomes ranges, slot clips and a seek map for the history player.
 */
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
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Rational
import android.view.MotionEvent
import android.view.Surface
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast
import com.asha.vrlib.MD360Director
import com.asha.vrlib.MD360DirectorFactory
import com.asha.vrlib.model.BarrelDistortionConfig
import com.asha.vrlib.model.MDPinchConfig
import com.belremex.BeanClasses.ChildData
import com.belremex.BeanClasses.ListofSubStreams
import com.belremex.activities.utils.Constants
import com.belremex.adapter.AdapterDayList
import com.belremex.adapter.CameraShareAdapter
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.CustomProjectionFactory
import com.belremex.utils.CustomWidgets
import com.belremex.utils.CustomWidgets.Companion.CustomProgressBar
import com.belremex.utils.CustomWidgets.Companion.CustomProgressBarVisibility
import com.belremex.utils.DataPrarser
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.SpinnerHelper
import com.belremex.utils.Utility
import com.belremex.utils.Utility.Companion.createDialog
import com.belremex.utils.VmuktiConfig
import com.belremex.utils.XMLParser
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.w3c.dom.Element
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * This class is used for recorded video streaming as well as live streaming.
 */
@Suppress("NAME_SHADOWING", "DEPRECATION", "UNREACHABLE_CODE")
class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
    InterfaceReleaseplayer {
    /**
     * Built first in onCreate; later code dereferences it with !!, so every caller depends on
     * onCreate having run createVRLibrary before anything else touches it.
     */
    private var vRLibrary: MDVRLibrary? = null
    /**
     * Set on the first onPrepared only, so the automatic thumbnail capture is scheduled once per
     * activity instance even when playback is restarted by refresh, thermal toggling or the error
     * retry chain.
     */
    private var videoPrepared = false
    /**
     * Volatile because the audio thread in run() polls it while the main thread clears it on
     * orientation changes; when true, the thread streams microphone chunks to the camera.
     */
    @Volatile
    private var mIsAudioActive: Boolean = false
    /**
     * Volatile for the same reason as mIsAudioActive; set by the siren dialog's OK button and
     * cleared by the sheet's cancel, by createSiren and by orientation changes, and the audio loop
     * checks it between siren chunks.
     */
    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    /**
     * Pan and zoom values from the previous one-second poll in ZoomVideoStatus; each poll compares
     * the current values with these, sends at most one move, and then overwrites them, so each
     * move reflects only the change since the last poll.
     */
    internal var tempPanx: Float = 0.toFloat()
    internal var tempPanY: Float = 0.toFloat()
    internal var tempZoom: Float = 0.toFloat()

    lateinit var pb_livestreaming: ProgressBar
    private var holder: SurfaceHolder? = null
    /**
     * Set true on every onStart and set false one second later when the intent asked for isPlay.
     */
    var fromStart: Boolean = false

    lateinit var iv_sound: ImageView

    private var mMediaController: MediaController? = null
    /**
     * Last video size passed to setSize or copied from the view size in minimize.
     */
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    /**
     * Size of the player area computed by setOriantionBaseLayout for the current orientation;
     * minimize uses it as the picture-in-picture aspect ratio.
     */
    private var videoViewWidth: Int = 0
    private var videoViewHeight: Int = 0
    internal var handlerImg: Handler? = null
    lateinit var dt_picker: DatePicker

    /**
     * Motion alert offsets collected by playerSeekingForHashMap from EXTINF lines carrying an MD:
     * value, handed to the history player as an extra.
     */
    private var arrayListMotionAlert: ArrayList<String>? = null

    /**
     * Automatic thumbnail capture posted on handlerr 5 s after the first prepare; it is also
     * handed to the day-list adapters and getDaysPlan together with handlerr.
     */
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
    /**
     * MQTT client created in onStart from the stored certificate path, the per-device redirect URL
     * and the saved login; the audio thread uses it for all talkback calls.
     */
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

    /**
     * URL built by setVideoUrl and read by play360Video; setVideoUrl clears it to empty first, so
     * a branch that assigns nothing leaves an empty path for the player.
     */
    private var mVideoPath: String? = ""
    /**
     * Set in onStart just before registering, and cleared before each unregister in onPause and
     * onDestroy, so the receiver is unregistered at most once per registration.
     */
    private var isRegistered = false
    /**
     * Runs on the main thread for each mqttSettingAction broadcast; it first copies the
     * application's current MQTT settings into getSettings, so handlerMsgFlag and setPTZConfig
     * always see the latest snapshot.
     */
    private var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras
            getSettings = BelremexApp.app!!.mqttAppSettings
            // Bundle.getInt returns 0 for a missing key, so a broadcast without flag reaches
            // handlerFlag as 0 and is ignored; the !! throws when the intent carries no extras at
            // all.
            val msgFlag = extras!!.getInt("msgFlag")
            val flag = extras.getInt("flag")
            handlerFlag(flag, msgFlag)
        }
    }
    /**
     * UI state of the siren toggle; createSiren reads it to decide between turning the siren off
     * at once and asking for confirmation.
     */
    private var sirenStatus = false
    /**
     * runnableRefresh restarts playback only while this is false; playerRunnable sets it false
     * before scheduling that refresh.
     */
    private var isRunning = false
    /**
     * Confirmation dialog for the siren, replaced by a new instance on each createSirenDialog
     * call; the click listeners below act on whichever instance is current.
     */
    private var Sirendialog: Dialog? = null
    /**
     * Confirming the siren only flips state: the audio thread sees mIsAudioActiveForSiren on its
     * next pass and starts streaming the siren clip, and the stored sheet icon switches to the on
     * image.
     */
    internal var clickOnDlgSirenOk: View.OnClickListener = View.OnClickListener {
        if (::iv_sound.isInitialized)
            iv_sound.setImageResource(R.drawable.siren_on)
        sirenStatus = true
        mIsAudioActiveForSiren = true
        Sirendialog!!.dismiss()

    }
    internal var clickOnDlgSirenCancel: View.OnClickListener =
        View.OnClickListener { vv -> Sirendialog!!.dismiss() }
    /**
     * Snapshot of the camera's AppSettings copied from the application on each settings broadcast;
     * setPTZConfig edits its ptzCfg in place and AsyncSetMqttPlayer pushes the same object back,
     * so both must run after a snapshot exists.
     */
    private var getSettings: AppSettings? = null
    /**
     * Camera LAN address reported by an MQTT settings reply; only used by setVideoUrl when
     * mqttIpGet is true.
     */
    private var mqttIpAddr: String? = null
    /**
     * True once LAN discovery has found this camera's uuid; setVideoUrl then searches listCameraIP
     * before falling back to the MQTT address or the cloud URL.
     */
    private var discoveryFlag: Boolean = false
    /**
     * Reset in onStart and set by a successful settings reply whose IP is not 0.0.0.0.
     */
    private var mqttIpGet: Boolean = false
    /**
     * While true, handlerMsgFlag ignores settings broadcasts, so the replies caused by PTZ moves
     * do not rebuild the URL and restart playback; orientation and onStart reset it.
     */
    private var ptzStatus = false

    private var buffInfo: Boolean = false
    /**
     * Cameras found by LAN discovery; replaced by AsyncGetListForCameraIp and scanned by uuid in
     * setVideoUrl.
     */
    private var listCameraIP = ArrayList<Discovery.BelremexList>()
    /**
     * Shared holder whose beanCamera is the camera being shown; GETIntentAsync fills it, onStart
     * re-reads the holder and finishes when it is empty, and onDestroy clears it.
     */
    var vObject = VmuktiObject.getInstance(this)
    /**
     * A new thread is created on every onStart; onStop clears mIsRunning so the previous thread
     * leaves its loop.
     */
    private var mAudioThread: Thread? = null
    @Volatile
    private var mIsRunning: Boolean = false
    /**
     * Camera uuid from the launching intent, used as the key of the database lookup in
     * GETIntentAsync.
     */
    private var uuid: String? = ""
    /**
     * "Manually" or "Automatic"; CreateBitmapFileManuallyScreenShot reads it to choose the folder
     * and file name, and onPixelShotSuccess reads it again when the save completes to decide
     * whether to show a toast.
     */
    private var imgType: String? = ""
    /**
     * Main-thread handler carrying the retry chain (playerRunnable and runnableRefresh);
     * releasePlayer and onDestroy clear all of its callbacks.
     */
    private var handlerRefresh: Handler = Handler()
    lateinit var runnableRefresh: Runnable
    private var baseServerName: String = ""
    private var streamName: String = ""
    private var loadFirstTime: Boolean = false
    /**
     * Selected day as dd-MM-yyyy; part of the playlist URL, and the day whose midnight
     * epochFromGetTimeInMillis measures offsets from.
     */
    private var strDate: String = ""
    var isPlay = false
    lateinit var inviteeDelDialog: Dialog
    /**
     * Playlist URL for the selected day, built by getListofRecording and fetched by
     * getRecordingList.
     */
    private var recUrl: String = ""

    /**
     * Carries runnablee; passed to the day-list adapters and getDaysPlan along with it.
     */
    internal var handlerr: Handler = Handler()
    lateinit var dlg_share_cam: Dialog
    /**
     * Recorded ranges parsed from the day's playlist; getRecordingList replaces it before each
     * request because getFragments appends to it.
     */
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    /**
     * Range starts as millisecond offsets from the day's midnight, kept as strings; index i here
     * pairs with index i of diffTimeMillSArrEndTime.
     */
    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList()
    /**
     * Slot start hour to clipped range starts; hashmapListEnd holds the matching ends at the same
     * positions.
     */
    private val hashmapListStart: HashMap<Int, ArrayList<String>> = HashMap()
    private val hashmapListEnd: HashMap<Int, ArrayList<String>> = HashMap()
    /**
     * Segment start time in epoch ms mapped to that segment's offset in ms from the start of the
     * playlist, built by playerSeekingForHashMap.
     */
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null

    /**
     * One builder reused by every minimize call; the picture-in-picture API it belongs to exists
     * from Android 8.0 (API 26).
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
    // starting hours of the twelve two-hour slots of a day
    private var twoHourSlotArr = intArrayOf(0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22)
    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    private val dayTimeinMilliSec: Long = 86400000

    /**
     * Standard HLS playlist tags: a discontinuity separates recorded runs, EXTINF gives the next
     * segment's duration, ENDLIST closes the list and EXTM3U must open it.
     */
    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val HEADER = "#EXTM3U"

    // only the supported display modes are accepted
    var mode: Int = 0x67
        set(mode) {
            // 0x65, 0x66, 0x67 and 0xd0 are 101, 102, 103 and 208, the keys of sDisplayMode; any
            // other value, such as a projection key like 201, leaves the field unchanged.
            if (mode !in intArrayOf(0x65, 0x66, 0x67, 0xd0)) {
                return
            }
            field = mode
        }
    /**
     * The VR library's surface callback hands its Surface to this wrapper, which is what links the
     * decoded video to the renderer; play360Video re-initialises it for every playback.
     */
    private val mMediaPlayerWrapper = MediaPlayerWrapper()

    /**
     * Converts dp to pixels with rounding: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private fun getDP(dpValue: Int): Int {
        val scale = resources.displayMetrics.density
        val res = (dpValue * scale + 0.5f).toInt()
        return res
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }
    /**
     * Order matters: the layout must exist before createVRLibrary looks up gl_live_player, and the
     * library must exist before initViews reads its display mode and setOriantionBaseLayout
     * switches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_360_stream)

        this.vRLibrary = createVRLibrary()
        loadBundle()
        // With flagRotation false, onConfigurationChanged forces portrait; onPrepared,
        // mqttFailonError and the share dialog's cancel set it back to true.
        flagRotation = false

        // Writes the device thumbnail through CreateBitmapFileManuallyScreenShot and then marks
        // the capture type as automatic.
        runnablee = object : Runnable {
            override fun run() {
                handlerr.removeCallbacks(this@Live360StreamActivity)
                CreateBitmapFileManuallyScreenShot()
                imgType = "Automatic"
            }
        }

        // Last step of the error retry chain: it restarts playback unless isRunning is set, and
        // removes any other pending copy of itself.
        runnableRefresh = object : Runnable {
            override fun run() {
                if (!isRunning){
                    playVideo()
                }
                handlerRefresh.removeCallbacks(runnableRefresh)
            }
        }

        // GETIntentAsync dereferences this with !!, so without the extra its lookup throws inside
        // its own try and the camera row is not loaded.
        uuid = intent.getStringExtra("uuid")
        Log.e("Live stream Oncreate ", uuid + "")

        // initViews binds views and listeners; the next statement then starts GETIntentAsync,
        // which reads the camera row off the main thread and continues to discovery on the main
        // thread.
        initViews()
        (GETIntentAsync(this)).execute()

        // Hides the header 10 s after start; dispatchTouchEvent shows it again on touch.
        Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        lay_header.setVisibility(View.GONE);
                    }
                }, 10000L
        )
        // Applies the layout for the orientation the activity starts in.
        setOriantionBaseLayout()
    }

    override
    /**
     * Every touch shows the header and posts one more hide; earlier posts are not cancelled, so
     * with touches at 0 s and 8 s the header disappears at 10 s, when the first post fires.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lay_header.visibility = View.VISIBLE

        Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        lay_header.setVisibility(View.GONE);
                    }
                }, 10000L
        )
        return super.dispatchTouchEvent(ev)
    }



    /**
     * Reads the optional isPlay extra; any failure leaves playback flagged off.
     */
    fun loadBundle() {
        try {
            if (intent.hasExtra("isPlay")) {
                isPlay = intent.extras!!.getBoolean("isPlay")
            }
        } catch (e: Exception) {
            isPlay = false
            e.printStackTrace()
        }
    }
    override
    /**
     * Until flagRotation is set, any orientation change is answered by locking the activity to
     * portrait; after that the layout is rebuilt for the new orientation.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("System out", "Orientation Change: " + flagRotation)
        setSize(mVideoWidth, mVideoHeight)
        if (!flagRotation) {
            Log.d("System out", "flagRotation: " + flagRotation)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else  {
            setOriantionBaseLayout()
        }
    }

    // Resizes the player and switches the VR display/projection mode to match the current orientation
    private fun setOriantionBaseLayout() {
        // Portrait gives the player the full width and 30% of the height, shows the history list
        // and stops audio; landscape gives it the whole screen, hides the list and closes the
        // share and siren dialogs.
        val configuration = resources.configuration
        Log.e("System out", "Config: " + configuration)
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // 30% of the screen height: 2160 px gives 648 px.
            val height = metrics.heightPixels * 30 / 100
            val widthPixels = metrics.widthPixels
            videoViewHeight = height
            videoViewWidth = widthPixels
            val context: Context = this
            // 208 is the "PLAIN" key in sDisplayMode and "PLANE CROP" in sProjectionMode; both
            // switches are given the same number, then the player is told to rebind.
            vRLibrary!!.switchDisplayMode(context, 208)
            vRLibrary!!.switchProjectionMode(context, 208)
            vRLibrary!!.notifyPlayerChanged()
            val rootview: RelativeLayout = findViewById(R.id.root_vieww_360_live)
            // Portrait ends any PTZ session, so settings broadcasts are handled again by
            // handlerMsgFlag.
            ptzStatus = false
            lay_history_list.visibility = View.VISIBLE
            try {
                mIsAudioActive = false
                mIsAudioActiveForSiren = false
                sirenStatus = false
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            tv_land_zoom_per.visibility = View.GONE
            findViewById<Spinner>(R.id.spinner_display).visibility = View.VISIBLE
            findViewById<Spinner>(R.id.spinner_display).setSelection(3)
            // Zoom state is cleared and the pan/zoom listener is enabled only long enough to reset
            // it, so portrait starts unzoomed with gestures off.
            PanAndZoomListenerPTZ.zoomStatus = false
            if (mPanZoomListener != null) {
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()
                mPanZoomListener!!.enable(false)
            }
            // Before the first layout pass the root view's width is 0 and the size change is
            // skipped; once laid out, the root, GL view and video container are resized together.
            if (rootview.width != 0) {
                rootview.layoutParams.width = widthPixels
                rootview.invalidate()
                findViewById<GLSurfaceView>(R.id.gl_live_player).layoutParams.width = widthPixels
                lay_history_video.layoutParams.width = widthPixels
                rootview.layoutParams.width = widthPixels
                findViewById<GLSurfaceView>(R.id.gl_live_player).layoutParams.height = height
                lay_history_video.layoutParams.height = height
            }
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("System out", "Landscap...")
            val context: Context = this
            // 103 is the "FOUR SPLIT" key in sDisplayMode, used for both the display and the
            // projection switch.
            vRLibrary!!.switchDisplayMode(context, 103)
            vRLibrary!!.switchProjectionMode(context, 103)
            vRLibrary!!.notifyPlayerChanged()
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val heightPixels = metrics.heightPixels
            val widthPixels = metrics.widthPixels
            videoViewHeight = heightPixels
            videoViewWidth = widthPixels
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            lay_history_list.visibility = View.GONE
            try {
                mIsAudioActive = false
                if (::iv_sound.isInitialized) {
                    iv_sound.setImageResource(R.drawable.siren_off)
                }
                mIsAudioActiveForSiren = false
                sirenStatus = false
                try {
                    if (Sirendialog != null) {
                        Sirendialog!!.dismiss()
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            findViewById<Spinner>(R.id.spinner_display).visibility = View.VISIBLE
            findViewById<Spinner>(R.id.spinner_display).setSelection(2)
            val view = findViewById<View>(R.id.root_vieww_360_live) as View
            Log.d("System out", "width : " + widthPixels + " Height: " + heightPixels)
            findViewById<GLSurfaceView>(R.id.gl_live_player).layoutParams.width = widthPixels
            lay_history_video.layoutParams.width = widthPixels
            view.layoutParams.width = widthPixels
            findViewById<GLSurfaceView>(R.id.gl_live_player).layoutParams.height = heightPixels
            lay_history_video.layoutParams.height = heightPixels
            view.invalidate()
            // Entering landscape closes the share dialog, whose field is only set once a share
            // list has been shown.
            if (::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) {
                    dlg_share_cam.dismiss()
                }
            }
        }
    }

    // Polls the pan and zoom state every second and turns the change since the last poll into one PTZ move.
    fun ZoomVideoStatus() {
        // The runnable re-posts itself every 1000 ms after each run, including after a caught
        // exception, because the post sits outside the try.
        val handlerZoom = Handler()
        runnableZoom = object : Runnable {
            override fun run() {
                try {
                    // Must be at least three characters long, because the label code below takes
                    // substring(0, 3); a shorter value throws and is caught, skipping the rest of
                    // this poll.
                    val currentZoomingStatus = mPanZoomListener!!.currentZoomingStatus
                    mPanZoomListener!!.ptz = false
                    ptzStatus = false

                   // Only PTZ cameras turn gestures into moves; for others ptz stays false on the
                   // listener and nothing is sent.
                   if(bean.getPTZStatus() == true) {
                       ptzStatus = true
                       mPanZoomListener!!.ptz = true
                       val currentPanXStatus = mPanZoomListener!!.currentPanXStatus
                       val currentPanYStatus  = mPanZoomListener!!.currentPanYStatus
                       var xPanDiff = 0f
                       var yPanDiff = 0f

                       var xPtzStatus =""
                       var yPtzStatus =""
                       // Direction sent to the camera; a move to the right keeps the default "r"
                       var zoomStatus = "r"
                       // Description of the detected move; stays empty when nothing moved
                       var panDiffStatus = ""

                       var zoomPos = 0

                       var currentZoom = currentZoomingStatus.toFloat()
                       var currentPanx = currentPanXStatus.toFloat()
                       var currentPanY = currentPanYStatus.toFloat()


                        // A zoom change wins over any pan change in the same poll. Zooming in from
                        // 1.0 to 2.4 sends "n" with round(1.4) × 100 = 100; zooming out from 3.0
                        // to 1.2 sends "f" with round(1.8) × 100 = 200.
                        if (currentZoom != tempZoom) {
                                 if (currentZoom > tempZoom ){
                                     panDiffStatus = " Pos : far PanDiff :" + (currentZoom - tempZoom)
                                     zoomStatus = "n"
                                     zoomPos = Math.round((currentZoom - tempZoom))
                                 }else{
                                     panDiffStatus = " Pos : near PanDiff :" + (tempZoom  - currentZoom)
                                     zoomStatus = "f"
                                     zoomPos = Math.round((tempZoom  - currentZoom))
                                 }
                                 zoomPos = zoomPos * 100
                        }else{
                                  // Axis differences are only measured when X changed; a change in
                                  // Y alone leaves both differences at 0 and sends nothing.
                                  // Example: X 10→25, Y 40→45 gives 15 right and 5 down.
                                  if (currentPanx != tempPanx ) {

                                           if (currentPanx > tempPanx) {
                                                    xPanDiff = (currentPanx - tempPanx)
                                                    xPtzStatus = "r"
                                           }else{
                                                xPanDiff = (tempPanx  - currentPanx)
                                                xPtzStatus = "l"

                                           }
                                          if (currentPanY > tempPanY) {
                                                  yPanDiff = (currentPanY - tempPanY)
                                                  yPtzStatus = "b"
                                            }else{
                                                  yPanDiff = (tempPanY  - currentPanY)
                                                  yPtzStatus = "t"
                                            }
                                    }
                                    // The larger axis wins: with 15 right and 5 down the move is
                                    // right by round(15) = 15 and zoomStatus stays at its default
                                    // "r". Equal differences, including both 0, choose nothing.
                                    if (xPanDiff > yPanDiff) {
                                            if (xPtzStatus.equals("l", ignoreCase = true)) {
                                                   panDiffStatus = " Pos : left PanDiff :" + xPanDiff
                                                   zoomPos = Math.round(xPanDiff)
                                                   zoomStatus = "l"
                                            }else{
                                                    panDiffStatus = " Pos : right PanDiff :" + xPanDiff
                                                    zoomPos = Math.round(xPanDiff)
                                            }
                                    }else{
                                            if (xPanDiff < yPanDiff) {
                                                   if (yPtzStatus.equals("t", ignoreCase = true)) {
                                                       panDiffStatus = " Pos : top PanDiff :" + yPanDiff
                                                       zoomPos = Math.round(yPanDiff)
                                                       zoomStatus = "t"
                                                   }else{
                                                        panDiffStatus = " Pos : bottom PanDiff :" + yPanDiff
                                                        zoomPos = Math.round(yPanDiff)
                                                        zoomStatus = "b"
                                                   }
                                            }
                                    }
                          }
                          // Saved on every poll whether or not a move was sent.
                          tempZoom = currentZoom
                          tempPanx = currentPanx
                          tempPanY = currentPanY

                      // panDiffStatus is non-empty only when a direction was chosen; the step is
                      // then capped at 1000, so a pan difference of 1500 is sent as 1000.
                      if (!panDiffStatus.equals("", ignoreCase = true)) {
                               var zoomPos2 = zoomPos
                               if (zoomPos > 1000 )
                               {
                                   zoomPos2 = 1000
                               }
                               // The move is written into the shared settings snapshot here and
                               // pushed on the thread pool, so it does not wait behind AsyncTasks
                               // queued on the serial executor.
                               setPTZConfig(zoomStatus, zoomPos2)
                               val longOperation = AsyncSetMqttPlayer()
                               longOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                      }
                   }

                   // Shows the zoom factor from the first three characters: "2.345" is shown as
                   // "2.3 X", and "1.0" hides both the label and the display spinner.
                   if(bean.getPTZStatus() == true) {
                       var nVal = currentZoomingStatus.substring(0, 3)

                       if (nVal.equals("1.0")) {
                          tv_land_zoom_per!!.setVisibility(View.INVISIBLE)
                           findViewById<Spinner>(R.id.spinner_display).setVisibility(View.INVISIBLE)
                       } else {
                           tv_land_zoom_per!!.setVisibility(View.VISIBLE)

                           findViewById<Spinner>(R.id.spinner_display).setVisibility(View.VISIBLE)
                       }

                       Log.d("System out", "New Zoom: " + currentZoomingStatus.substring(0, 3) + " X")
                       tv_land_zoom_per.setText(currentZoomingStatus.substring(0, 3) + " X")
                   }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                handlerZoom.postDelayed(runnableZoom, 1000)

            }
        }
        handlerZoom.post(runnableZoom)
    }

    /**
     * Every position is zeroed and then exactly one is set from the direction code, so each push
     * carries a single move; e.g. "t" with 200 sets upPos to 200. An unknown code leaves all
     * positions at 0, and a missing snapshot returns before any change.
     */
    private fun setPTZConfig(`val`: String, moveVal: Int) {
            if (getSettings == null)
            {
               return
            }

            val config = getSettings!!.ptzCfg
            config.currPanPos = 0
            config.currTiltPos = 0
            config.currZoomPos = 0
            config.downPos = 0
            config.farPos = 0
            config.leftPos = 0
            config.nearPos = 0
            config.rightPos = 0
            config.upPos = 0

            if (`val`.equals("l", ignoreCase = true)) {
                config.leftPos = moveVal
            } else if (`val`.equals("r", ignoreCase = true)) {
                config.rightPos = moveVal
            } else if (`val`.equals("t", ignoreCase = true)) {
                config.upPos = moveVal
            } else if (`val`.equals("b", ignoreCase = true)) {
                config.downPos = moveVal
            } else if (`val`.equals("f", ignoreCase = true)) {
                config.farPos = moveVal
            } else if (`val`.equals("n", ignoreCase = true)) {
                config.nearPos = moveVal
            }
    }

    /**
     * Pushes the settings snapshot off the main thread; nothing happens when no snapshot exists.
     */
    inner class AsyncSetMqttPlayer : AsyncTask<String, String, String>() {
        protected override fun doInBackground(vararg params: String): String? {
            setSettingCall()

            return ""
        }

    }

    /**
     * Only asks the application to fetch settings for the device; the result is not returned here,
     * and ReciverSetting copies the application's settings when a status broadcast arrives.
     */
    private fun getSettingCall(uuid: String)
    {
        (application as BelremexApp).getSettings(uuid)
    }

    private fun setSettingCall()
    {
        if (getSettings!=null) {
            BelremexApp.app!!.setSettings(getSettings!!)
        }
    }

    /**
     * Needs vRLibrary to exist already, because the display spinner is initialised with the
     * library's current display mode.
     */
    private fun initViews() {
        iv_playbtn = findViewById(R.id.iv_playbtn_360_live)

        lay_history_list =  findViewById(R.id.lay_history_list_360_live)
        rv_history_list = findViewById(R.id.rv_history_list_360_live)
        iv_back = findViewById(R.id.iv_back_360_live)
        dt_picker = findViewById(R.id.dt_picker_360_live)
        lay_header = findViewById(R.id.lay_header_360_live)
        lay_bottom_menu = findViewById(R.id.lay_bottom_menu_360_live)
        lay_history_video = findViewById(R.id.lay_video_360_live)

        tv_header = findViewById(R.id.tv_header_360_live)
        tv_land_zoom_per = findViewById(R.id.zoomPersontage_360_live)

        pb_livestreaming = findViewById(R.id.pb_livestreaming_360_live)
        iv_backvideoimg = findViewById(R.id.iv_backvideoimg_360_live)
        iv_thermal = findViewById(R.id.iv_thermal_360_live)

        // Choosing an entry passes its key, a display-mode number, straight to refreshVideo.
        val helper = SpinnerHelper.with(this).setData(sDisplayMode)
        helper.setDefault(vRLibrary!!.displayMode)
                .setClickHandler(object :SpinnerHelper.ClickHandler{
                    override fun onSpinnerClicked(index: Int, key: Int, value: String?) {
                        Log.d("System out", "Mode: $key")
                        refreshVideo(key)
                    }

                }).init(R.id.spinner_display)


        // Opening the sheet also starts a screenshot of the player view, using whatever imgType
        // was in effect before this tap.
        lay_bottom_menu.setOnClickListener {
            CreateBitmapFileManuallyScreenShot()
            imgType = "Automatic"
            showBottomSheetDialog()

        }
        // The thermal flag lives in the companion object and outlives this instance, so it is
        // cleared before returning to the main screen and ending the task's activities.
        iv_back.setOnClickListener {
            isThermalRunning = false
            startActivity(Intent(this@Live360StreamActivity, MainActivity::class.java))
            finishAffinity()
        }
        // Flips the shared thermal flag, updates the icon, and rebuilds the URL, which restarts
        // playback with or without the thermal suffix.
        iv_thermal!!.setOnClickListener {
            if (!isThermalRunning) {
                isThermalRunning = true

                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))

            }
            else
            {
                isThermalRunning = false
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))

            }
            setVideoUrl()

           }

        iv_playbtn.setOnClickListener {
            playVideo()
        }

        findViewById<ImageView>(R.id.ic_date_picker_360_live).setOnClickListener {
            setDatepicker()
        }
    }

    /**
     * The mode setter drops unsupported values, but the library is switched with vr_mode as given
     * in either case.
     */
    private fun refreshVideo(vr_mode: Int) {
        mode = vr_mode
        vRLibrary!!.switchDisplayMode(this@Live360StreamActivity, vr_mode)
        vRLibrary!!.switchProjectionMode(this@Live360StreamActivity, vr_mode)
        vRLibrary!!.setDisplayMode(vr_mode)
        vRLibrary!!.notifyPlayerChanged()
    }


    /**
     * The view size is taken as the window size so the picture-in-picture window keeps the
     * player's ratio: a 1080 × 648 player gives a 1080:648 window.
     */
    internal fun minimize() {
        mVideoHeight = videoViewHeight
        mVideoWidth = videoViewWidth
        Log.d("System out", "Width : $videoViewWidth X Height: $videoViewHeight")
        // The built result here is not kept; the builder retains the ratio for the build on the
        // next line.
        mPictureInPictureParamsBuilder.setAspectRatio(Rational(videoViewWidth, videoViewHeight)).build()
        enterPictureInPictureMode(mPictureInPictureParamsBuilder.build())
    }



    /**
     * Refreshes the thermal button from the device's stored flag before playing: a value of "true"
     * in column 1 shows it in the state of the shared flag, another value hides it, and no row
     * leaves it as it is.
     */
    fun playVideo() {
        val dbHelper = DataBaseHelper(this)
        val cursor=dbHelper.fetchThermalFlags(vObject.beanCamera.deviceid)
        cursor.moveToFirst()
        if(cursor.count>0) {
            if (cursor.getString(1) == "true") {
                iv_thermal.visibility = View.VISIBLE
                if (isThermalRunning) {
                    iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))
                } else {
                    iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))
                }
            } else {
                iv_thermal.visibility = View.INVISIBLE
            }
        }

        // Loading state: spinner on, play button and "not connected" text hidden, until onPrepared
        // or onError changes them.
        pb_livestreaming.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
        findViewById<TextView>(R.id.tv_notConnect_360_live).visibility=View.GONE
        play360Video()
    }
    /**
     * Keeps the screen on and starts the path in mVideoPath. On an error: a toast at once, the
     * "not connected" text and refresh scheduling after 5 s, and playVideo about 5 s later, so
     * failures retry roughly every 10 s.
     */
    private fun play360Video() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Shows the "not connected" message and schedules a refresh after a player error
        val playerHandler = handlerRefresh
        // Removed before each re-post in onError, so repeated errors leave a single pending copy.
        val playerRunnable = object : Runnable {
            override fun run() {
                isRunning = false
                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_notConnect_360_live).text =
                    getString(R.string.camnotconnected)
                handlerRefresh.postDelayed(runnableRefresh, 5000L)
            }
        }

        mMediaPlayerWrapper.init()
        mMediaPlayerWrapper.setPreparedListener(object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                iv_backvideoimg.visibility = View.GONE
                pb_livestreaming.visibility = View.GONE
                iv_playbtn.visibility = View.GONE
                // A successful prepare lets rotation take effect, since onConfigurationChanged
                // only lays out by orientation once flagRotation is true.
                flagRotation = true

                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.GONE

                // The automatic thumbnail is captured 5 s after the first successful prepare,
                // giving the renderer frames to grab.
                if (!videoPrepared) {
                    videoPrepared = true
                    handlerr.postDelayed(runnablee, 5000L)
                }
            }
        })
        // Returning true reports the error as handled by this listener; recovery is left to
        // playerRunnable.
        mMediaPlayerWrapper.player!!.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(iMediaPlayer: IMediaPlayer, i: Int, i1: Int): Boolean {
                var what = String.format("Play Error what=%d extra=%d", i, i1)
                Toast.makeText(this@Live360StreamActivity, what, Toast.LENGTH_SHORT).show()
                Log.d("System out","Player Error: ")

                pb_livestreaming.visibility = View.GONE
                iv_playbtn.visibility = View.GONE
                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                handlerr.removeCallbacks(runnablee)
                playerHandler.removeCallbacks(playerRunnable)
                playerHandler.postDelayed(playerRunnable, 5000L)
                return true
            }
        })

        mMediaPlayerWrapper.player!!.setOnVideoSizeChangedListener(object :
            IMediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(
                iMediaPlayer: IMediaPlayer,
                width: Int,
                height: Int,
                sarNumber: Int,
                sarDenominator: Int
            ) {
                // The renderer needs the decoded frame size to map the texture onto the
                // projection.
                vRLibrary!!.onTextureResize(width.toFloat(), height.toFloat())
            }
        })
        // Opens whatever setVideoUrl last stored; an empty path is still handed to the player.
        var uri = Uri.parse(mVideoPath)
        if (uri != null) {
            mMediaPlayerWrapper.openRemoteFile(uri.toString())
            mMediaPlayerWrapper.prepare()
        }
    }



    /**
     * Display mode comes from mode, interaction combines motion and touch, pinch zoom is limited
     * to 1×–8×, each director index gets a default director, projections come from
     * CustomProjectionFactory and barrel distortion starts off. The surface callback wires the
     * player output into the GL view.
     */
    protected fun createVRLibrary(): MDVRLibrary {
        return MDVRLibrary.with(this)
            .displayMode(mode)
            .setSetSplitMode(1)
            .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
            .asVideo(object : MDVRLibrary.IOnSurfaceReadyCallback {
                override fun onSurfaceReady(surface: Surface) {
                    mMediaPlayerWrapper.setSurface(surface)
                }
            })
            .ifNotSupport(object : MDVRLibrary.INotSupportCallback {
                override fun onNotSupport(mode: Int) {
                    // 1 is the "MOTION" key of sInteractiveMode; other unsupported modes are shown
                    // by number.
                    var tip = if (mode == 1)
                        "onNotSupport:MOTION"
                    else
                        "onNotSupport:$mode"
                    Toast.makeText(this@Live360StreamActivity, tip, Toast.LENGTH_SHORT).show()
                }
            })
            .pinchConfig(MDPinchConfig().setMin(1.0f).setMax(8.0f).setDefaultValue(0.1f))
            .pinchEnabled(true)
            .directorFactory(object : MD360DirectorFactory() {
                override fun createDirector(index: Int): MD360Director {
                    return MD360Director.builder().build()
                }
            })
            .projectionFactory(CustomProjectionFactory())
            .barrelDistortionConfig(BarrelDistortionConfig().setDefaultEnabled(false))
            .build(findViewById<View>(R.id.gl_live_player) as GLSurfaceView)
    }



    /**
     * Clears the shared thermal flag so the next camera starts without it, then returns to the
     * main screen and closes the task's activities.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        isThermalRunning = false

        startActivity(Intent(this@Live360StreamActivity, MainActivity::class.java))
        finishAffinity()
    }

    /**
     * Shows the placeholder image and spinner until onPrepared hides them, and resumes both the
     * renderer and the player that onPause paused.
     */
    override fun onResume() {
        super.onResume()
        Log.d("System out","On resume called.....")
        pb_livestreaming.visibility = View.VISIBLE
        iv_backvideoimg.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
        vRLibrary!!.onResume(this)
        mMediaPlayerWrapper.resume()
    }

    /**
     * In picture-in-picture the activity is paused but still visible, so the player keeps running;
     * otherwise playback is paused, the share dialog closed and the settings receiver
     * unregistered.
     */
    override fun onPause() {
        super.onPause()
        Log.d("System out", "On pause called.....")
        if (!isInPictureInPictureMode) {
            CustomWidgets.CustomProgressBarVisibility(false)
            pb_livestreaming.visibility = View.GONE
            releasePlayer()
            if (this::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
            }
            try {
                if (isRegistered) {
                    isRegistered = false
                    unregisterReceiver(ReciverSetting)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clears every pending retry and then destroys the renderer and the player; the shared camera
     * is cleared so that a later onStart finishes unless GETIntentAsync sets it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        handlerRefresh.removeCallbacksAndMessages(null)
        try {
            if (isRegistered) {
                isRegistered = false
                unregisterReceiver(ReciverSetting)
            }
            vObject.beanCamera = null
            vRLibrary!!.onDestroy()
            mMediaPlayerWrapper.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setVideoUrl() {
        mVideoPath = ""
        if (vObject.getBeanCamera().isDemoFrag) {
            if (vObject.getBeanCamera() != null) {
                if (isThermalRunning) {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera().getCameraurl() + "-thermal"
                } else {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera().getCameraurl()
                }
                Log.e("Video Path: ", "" + mVideoPath)
            }
            lay_bottom_menu.setVisibility(View.GONE)
        } else {

            if (BelremexApp.prefObj.getP2PMode(vObject.getBeanCamera().getDeviceid())) {
                if (discoveryFlag) {
                    var boolCameraExist = false
                    var cameraIp: String? = null
                    //check camera ip available in discovery list
                    if (listCameraIP!!.size > 0) {
                        // First discovery entry whose uuid matches the device id, ignoring case,
                        // supplies the LAN address.
                        var i = 0
                        val size = listCameraIP!!.size
                        while (i < size) {
                            if (listCameraIP!!.get(i).uuid
                                    .equals(vObject.getBeanCamera().getDeviceid(), ignoreCase = true)
                            ) {
                                cameraIp = listCameraIP!!.get(i).ip
                                boolCameraExist = true
                                break
                            }
                            i++
                        }
                    }


                    // Local playback relabels the badge as local view in blue on grey; each cloud
                    // branch below labels it as cloud view in white.
                    if (boolCameraExist) {


                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                            getResources().getColor(
                                R.color.color_blue
                            )
                        )

                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                            getResources().getColor(R.color.color_grey)
                        )
                        findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                            1f,
                            -2f,
                            -2f,
                            getResources().getColor(R.color.color_grey)
                        )

                        // Local streams are RTSP on the camera's address, with a different path
                        // for the thermal stream.
                        if (!isThermalRunning) {
                            mVideoPath =
                                "rtsp://" + cameraIp + "/12"
                        } else {
                            mVideoPath =
                                "rtsp://" + cameraIp + "/thermal"
                        }


                    } else { //Local discovery not working
                        // Only reached when discovery ran but missed this camera: the MQTT address
                        // is used when it is neither empty nor 0.0.0.0.
                        if (mqttIpGet) {  //local ip get from cloud
                            if (!mqttIpAddr.equals("", ignoreCase = true) && !mqttIpAddr.equals(
                                    "0.0.0.0",
                                    ignoreCase = true
                                )
                            ) {

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_blue
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    getResources().getColor(R.color.color_grey)
                                )
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                                    1f,
                                    -2f,
                                    -2f,
                                    getResources().getColor(R.color.color_grey)
                                )

                                if (!isThermalRunning) {
                                    mVideoPath = "rtsp://" + mqttIpAddr + "/12"
                                } else {
                                    mVideoPath = "rtsp://" + mqttIpAddr + "/thermal"
                                }
                            } else {   //cloud ip not available
                                if (vObject.getBeanCamera() != null) {
                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                        getResources().getColor(
                                            R.color.color_white
                                        )
                                    )

                                    findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                        Color.parseColor("#73FF0000")
                                    )
                                    if (isThermalRunning) {
                                        mVideoPath =
                                            "rtmp://" + vObject.getBeanCamera()
                                                .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                                0
                                            ) + "-thermal"
                                    } else {
                                        mVideoPath =
                                            "rtmp://" + vObject.getBeanCamera()
                                                .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                                0
                                            )
                                    }
                                    Log.e("Video Path: ", "" + mVideoPath)
                                }
                            }
                        } else { // mqtt host not Get
                            if (vObject.getBeanCamera() != null) {

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_white
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    Color.parseColor("#73FF0000")
                                )
                                if (isThermalRunning) {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        ) + "-thermal"
                                } else {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        )
                                }
                                Log.e("Video Path: ", "" + mVideoPath)
                            }
                        }
                    }
                } else {


                    if (mqttIpGet) {  //local ip get from cloud
                        if (mqttIpAddr.equals("", ignoreCase = true) || mqttIpAddr.equals(
                                "0.0.0.0",
                                ignoreCase = true
                            )
                        ) {
                            if (vObject.getBeanCamera() != null) {
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                    getResources().getColor(
                                        R.color.color_white
                                    )
                                )

                                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                    Color.parseColor("#73FF0000")
                                )
                                if (isThermalRunning) {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        ) + "-thermal"
                                } else {
                                    mVideoPath =
                                        "rtmp://" + vObject.getBeanCamera()
                                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                            0
                                        )
                                }
                                Log.e("Video Path: ", "" + mVideoPath)
                            }
                        } else {


                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_local_view))
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                getResources().getColor(
                                    R.color.color_blue
                                )
                            )

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                getResources().getColor(R.color.color_grey)
                            )
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setShadowLayer(
                                1f,
                                -2f,
                                -2f,
                                getResources().getColor(R.color.color_grey)
                            )


                            if (!isThermalRunning) {
                                mVideoPath = "rtsp://" + mqttIpAddr + "/12"
                            } else {
                                mVideoPath = "rtsp://" + mqttIpAddr + "/thermal"
                            }
                        }
                    } else { // mqtt host not Get
                        if (vObject.getBeanCamera() != null) {

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                                getResources().getColor(
                                    R.color.color_white
                                )
                            )

                            findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                                Color.parseColor("#73FF0000")
                            )
                            if (isThermalRunning) {
                                mVideoPath =
                                    "rtmp://" + vObject.getBeanCamera()
                                        .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                        0
                                    ) + "-thermal"
                            } else {
                                mVideoPath =
                                    "rtmp://" + vObject.getBeanCamera()
                                        .getCameraurl() + vObject.getBeanCamera().listStream.get(
                                        0
                                    )
                            }
                            Log.e("Video Path: ", "" + mVideoPath)
                        }
                    }

                }


            } else if (vObject.getBeanCamera() != null) {
                findViewById<TextView>(R.id.tv_live_lbl_360_live).setText(getResources().getString(R.string.live_tv_cloud_view))
                findViewById<TextView>(R.id.tv_live_lbl_360_live).setTextColor(
                    getResources().getColor(R.color.color_white)
                )

                findViewById<TextView>(R.id.tv_live_lbl_360_live).setBackgroundColor(
                    Color.parseColor("#73FF0000")
                )


                if (isThermalRunning) {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera()
                            .getCameraurl() + vObject.getBeanCamera().listStream.get(
                            0
                        ) + "-thermal"
                } else {
                    mVideoPath =
                        "rtmp://" + vObject.getBeanCamera()
                            .getCameraurl() + vObject.getBeanCamera().listStream.get(0)
                }
                Log.e("Video Path: ", "" + mVideoPath)
            }
        }
        // Playback is restarted on every call, whichever branch ran, so each new address or
        // thermal change takes effect at once.
        try {
            Log.e("Video Path: ", "" + mVideoPath)
            playVideo()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks for permanent audio focus on the music stream; the listener object receives later focus
     * changes.
     */
    private fun getDefaultVolume() {
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val focusChangeListener = GetDefaultVolumeFocusChangeListener(this)
        // Request audio focus for playback
        audio.requestAudioFocus(
            focusChangeListener,
            // Use the music stream.
            AudioManager.STREAM_MUSIC,
            // Request permanent focus.
            AudioManager.AUDIOFOCUS_GAIN
        )

    }

    /**
     * Records the video size, then fits the GL view into the window at the video's ratio. Example:
     * 1080 × 2200 portrait window, 1920 × 1080 video: 1080 / 2200 < 1.778, so height becomes 1080
     * / 1.778 ≈ 607 and width stays 1080.
     */
    private fun setSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        // A product of 0 or 1 means no real video size is known yet, so nothing is resized.
        if (mVideoWidth * mVideoHeight <= 1) return
        if (holder == null) return

        val w: Int = window.decorView.width
        val h: Int = window.decorView.height
        val isPortrait =
            resources.configuration.orientation ==
                    Configuration.ORIENTATION_PORTRAIT
        var width1 = w
        var height1 = h
        // Swaps the decor size when it does not yet match the reported orientation, as during a
        // rotation before the window is relaid out.
        if (w > h && isPortrait || w < h && !isPortrait) {
            width1 = h
            height1 = w
        }

        // fit the player into the window while keeping the video aspect ratio
        val scalex = mVideoWidth.toFloat() / mVideoHeight.toFloat()
        // A window narrower than the video keeps its width and shrinks the height; a wider one
        // keeps its height and shrinks the width.
        if (width1.toFloat() / height1.toFloat() < scalex) {
            height1 = (width1 / scalex).toInt()
        } else {
            width1 = (height1 * scalex).toInt()
        }

        holder!!.setFixedSize(
            mVideoWidth,
            mVideoHeight
        )
        val lp = findViewById<GLSurfaceView>(R.id.gl_live_player).getLayoutParams()
        lp.width = width1
        lp.height = height1
        findViewById<GLSurfaceView>(R.id.gl_live_player).setLayoutParams(lp)
        findViewById<GLSurfaceView>(R.id.gl_live_player).invalidate()
    }



    /**
     * Pauses rather than destroys, so onResume and playVideo can reuse the renderer and player; it
     * also cancels the pending thumbnail and the whole retry chain.
     */
    private fun releasePlayer() {
        try {
            vRLibrary!!.onPause(this)
            mMediaPlayerWrapper.pause()
            if (this::runnablee.isInitialized) {
                handlerr.removeCallbacks(runnablee)
            }

            if (this::runnableRefresh.isInitialized) {
                handlerRefresh.removeCallbacks(runnableRefresh)
            }
            // Also drops playerRunnable, which play360Video posts on this same handler.
            handlerRefresh.removeCallbacksAndMessages(null)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Flags 1 and 2 are handled alike; any other flag, including 0 from a missing extra, is
     * ignored.
     */
    private fun handlerFlag(flag: Int, mqttStatus: Int) {
        when (flag) {
            1 -> {
                handlerMsgFlag(mqttStatus, flag)
            }
            2 -> {
                handlerMsgFlag(mqttStatus, flag)
            }
        }
    }

    /**
     * Status 0 is a successful settings reply: a usable IP is stored and the URL rebuilt. 100 and
     * every other status show the failure text. All of it is skipped during PTZ, whose own
     * settings pushes also produce broadcasts.
     */
    private fun handlerMsgFlag(mqttStatus: Int, flag: Int) {
        when (mqttStatus) {
            0 ->
                if (!ptzStatus) {
                    val ipAddr: String? = getSettings!!.nwInfo.ip
                    if (!ipAddr.equals("0.0.0.0",ignoreCase = true)){
                        mqttIpGet = true
                        mqttIpAddr = ipAddr
                    }
                    setVideoUrl()

                }
            100 ->{
                if (!ptzStatus){
                    mqttFailonError()
                }
            }
            else ->if (!ptzStatus){
                mqttFailonError()
            }
        }
    }

    /**
     * Picks the failure text: no internet, the stored "add camera" message when that device's view
     * flag is "set", or camera not connected. It then unlocks rotation, since no prepare will do
     * so.
     */
    private fun mqttFailonError() {
        if (this::handler.isInitialized)
            handler.removeCallbacks(runnable)
        if (ConnectionDetector(applicationContext).isConnectingToInternet) {
            try {
                // Re-creates the shared preference object before reading the device's view flag;
                // any exception falls back to the not-connected text.
                BelremexApp.prefObj = SharedPrefObject.newInstance(this)
                val status = BelremexApp.prefObj.getAddCameraView(vObject.getBeanCamera().deviceid)
                if (status == "set") {
                    findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_add_cam_until_view_not_get_on_player)
                } else {
                    findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_cam_not_connected)
                    findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                findViewById<TextView>(R.id.tv_notConnect_360_live).text = this.resources.getString(R.string.live_lbl_cam_not_connected)
                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_notConnect_360_live).text = resources.getString(R.string.alert_msg_nointernet)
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
     * Each tap builds a new sheet. Refresh restarts the same URL, settings opens the settings
     * screen, share loads the share list, screenshot saves a manual capture and the sound icon
     * toggles the siren.
     */
    private fun showBottomSheetDialog() {
        val view = layoutInflater.inflate(R.layout.bottomsheet_livestreaming, null)
        val dialog = BottomSheetDialog(this@Live360StreamActivity)
        dialog.setContentView(view)


        val DownImageButton = view.findViewById<ImageView>(R.id.iv_down)
        DownImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })

        // Shows the placeholder first so the old frame is covered while the player is paused and
        // prepared again.
        val RefreshImageButton = view.findViewById<ImageView>(R.id.iv_refresh)
        RefreshImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                iv_backvideoimg.visibility = View.VISIBLE
                pb_livestreaming.visibility = View.VISIBLE
                releasePlayer()
                playVideo()
                dialog!!.dismiss()
            }
        })

        val SettingImageButton = view.findViewById<ImageView>(R.id.iv_settings)
        SettingImageButton.setVisibility(View.VISIBLE)
        val RecordImageButton = view.findViewById<ImageView>(R.id.iv_clip)
        RecordImageButton.setVisibility(View.GONE)
        SettingImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
                val intent = Intent(this@Live360StreamActivity, ActivitySettings::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
            }
        })

        // Locks rotation to portrait while the share flow runs; methodCancelShareCamClick releases
        // it again.
        val ShareToImageButton = view.findViewById<ImageView>(R.id.iv_shareCam)
        ShareToImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog!!.dismiss()
                try {
                    flagRotation = false
                    getshareCameraList()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })



        val ScreenShotImageButton = view.findViewById<ImageView>(R.id.iv_screenshot)
        ScreenShotImageButton.setVisibility(View.VISIBLE)
        ScreenShotImageButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog!!.dismiss()
                try {
                    CptureImagemanually()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // The sheet's own icon is handed to createSiren, which keeps it in iv_sound so the
        // dialog's OK can switch its image.
        val talkbackimg = view.findViewById<ImageView>(R.id.iv_sound)
        talkbackimg.setVisibility(View.VISIBLE)
        talkbackimg!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                createSiren(view.findViewById<ImageView>(R.id.iv_sound))
            }
        })
        dialog.show()
        // Only cancelling the sheet, by back or an outside touch, stops the siren; dismissing it
        // with a button leaves the siren running.
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (sirenStatus) {
                    sirenStatus = false
                    mIsAudioActiveForSiren = false
                }
            }
        })

    }

    /**
     * Audio thread body. Every 100 ms it checks two modes: talkback streams microphone chunks of
     * TALKBACK_SND_SIZE shorts, and siren streams the bundled clip in chunks of that size with 600
     * ms gaps. When both flags drop, it stops talkback and the microphone.
     */
    override fun run() {
        try {
            var status = -1
            var isRecording = false
            var bufSiren: ByteBuffer? = null
            // Twice the platform minimum, for 16-bit mono at the configured rate, to leave room
            // while a chunk is being sent.
            val minBufferSize = AudioRecord.getMinBufferSize(
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT
            ) * 2
            val audioRecord = AudioRecord(
                MediaRecorder.AudioSource.DEFAULT,
                VmuktiConfig.AUDIO_SAMPLING_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize
            )
            val sndSize = VmuktiConfig.TALKBACK_SND_SIZE
            val sndShort = ShortArray(sndSize)
            try {
                // The whole asset is read once per thread into one array and wrapped
                // little-endian, so it can be read back as 16-bit samples and replayed from its
                // start.
                val `is`: InputStream = assets.open("siren.wav")
                val bLength: Int = `is`.available()
                val b = ByteArray(bLength)
                `is`.read(b, 0, bLength)
                `is`.close()
                bufSiren = ByteBuffer.wrap(b)
                bufSiren!!.order(ByteOrder.LITTLE_ENDIAN)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A new thread always starts idle, whatever the flags held before.
            isRecording = false
            mIsRunning = true
            mIsAudioActive = false
            mIsAudioActiveForSiren = false
            while (mIsRunning) {
                while (mIsAudioActive) {
                    if (isRecording == false) {
                        audioRecord.startRecording()
                        // The code treats 0 as success; any other status switches talkback off, so
                        // the inner loop ends after this pass.
                        status = mClient!!.startTalkBack(false, 4)
                        isRecording = if (status != 0) {
                            mIsAudioActive = false
                            false
                        } else {
                            true
                        }
                    }
                    var numBytesRead = 0
                    // Fills the chunk completely before sending: with 1024 shorts, reads of 600
                    // and then 424 finish it; a read returning 0 or an error code adds nothing and
                    // the loop reads again.
                    while (numBytesRead < sndSize) {
                        val retb: Int = audioRecord.read(sndShort, numBytesRead, sndSize - numBytesRead)
                        if (retb > 0) {
                            numBytesRead += retb
                        }
                    }
                    if (sndSize > 0) {
                        status =
                            mClient!!.writeTalkBackAudio(vObject.getBeanCamera().getDeviceid(), sndShort, sndSize)
                        Log.e("Talkback", "Snd Audio : " + sndSize)
                        if (status != 0) {
                            mIsAudioActive = false
                        }
                    } else {
                        Log.e("Talkback", "Ignoring while dialog is shown")
                    }
                }
                // The siren starts talkback without starting the microphone, and each pass plays
                // the clip from its beginning.
                while (mIsAudioActiveForSiren) {
                    if (isRecording == false) {
                        status = mClient!!.startTalkBack(false, 4)
                        isRecording = if (status != 0) {
                            mIsAudioActiveForSiren = false
                            false
                        } else {
                            true
                        }
                    }
                    val sndSiren = ShortArray(VmuktiConfig.TALKBACK_SND_SIZE)
                    val sndSirenSize: Int = VmuktiConfig.TALKBACK_SND_SIZE
                    bufSiren?.rewind()
                    // If the clip could not be loaded the !! throws, the outer catch ends run(),
                    // and the thread stops.
                    val bufferOfSiren: ShortBuffer = bufSiren?.asShortBuffer()!!
                    while (bufferOfSiren.hasRemaining()) {
                        if (!mIsAudioActiveForSiren) {
                            try {
                                mClient!!.stopTalkBack()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            break
                        }
                        try {
                            // Reads a full chunk or throws: a clip of 10,000 samples in
                            // 1024-sample chunks sends 9 chunks (9216 samples), and the remaining
                            // 784 cause an underflow that breaks out, so the next pass rewinds and
                            // replays.
                            bufferOfSiren.get(sndSiren, 0, sndSirenSize)
                            status = mClient!!.writeTalkBackAudio(vObject.getBeanCamera().getDeviceid(), sndSiren, sndSiren.size)
                            if (status != 0) {
                                mIsAudioActiveForSiren = false
                            }
                            // Pause between chunks, so chunks are written to the client at 600 ms
                            // intervals.
                            Thread.sleep(600)
                        } catch (e: Exception) {
                            break
                        }
                    }
                }
                // Runs once both modes are off, so the talkback session and the microphone are
                // closed only when no audio mode is active.
                if (isRecording) {
                    try {
                        mClient!!.stopTalkBack()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        audioRecord.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        isRecording = false
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            // The recorder is released only when the outer loop ends after onStop clears
            // mIsRunning.
            audioRecord.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The audio thread notices this only at its next outer pass, so a running siren pass continues
     * until its inner loops end.
     */
    override fun onStop() {
        if (mIsRunning) mIsRunning = false
        super.onStop()
    }

    // Fetches the camera settings over MQTT off the main thread; params[0] is the device UUID
    inner class AsyncGetMqttPlayer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String {
            getSettingCall(params[0])
            return ""
        }
    }

    /**
     * Runs on every start: checks the shared camera, starts a fresh audio thread, builds the MQTT
     * client, registers the settings receiver, fetches settings for PTZ cameras, and then chooses
     * between discovery and a direct setVideoUrl.
     */
    override fun onStart() {
        super.onStart()
        fromStart = true
        loadFirstTime = false
        ptzStatus = false
        try {
            // One second after start, isPlay clears fromStart.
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

        // The holder is re-read here; without a camera the activity finishes before any client,
        // thread or receiver is set up.
        vObject = VmuktiObject.getInstance(this)
        if (vObject.beanCamera == null) {
            finish()
            return
        }


        try {
            // Each start creates its own thread; the one from an earlier start exits after onStop
            // clears mIsRunning.
            mAudioThread = Thread(this)
            mAudioThread!!.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // The MQTT client is built from a certificate file in app storage and the broker URL
            // last stored for this device by onRedirect; a failure is only logged and leaves
            // mClient as it was.
            val file = filesDir.absolutePath + "/RootCa.crt"
            val mId = vObject.beanCamera.deviceid

            val mUrl = BelremexApp.prefObj.getRedirectMqttUrlUUIDWise(mId)


            val email = BelremexApp.prefObj.email
            val password = BelremexApp.prefObj.password
            mClient = VMqttClient(file, mUrl, email, password, 0, this, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val isP2PMode = BelremexApp.prefObj.getP2PMode(vObject.beanCamera.deviceid)
        discoveryFlag = false
        mqttIpGet = false
        // Set before registering so onPause and onDestroy know there is a receiver to remove.
        isRegistered = true


        registerReceiver(ReciverSetting, IntentFilter(Constants.mqttSettingAction))


        // PTZ cameras need a settings snapshot before setPTZConfig can send moves, so one is
        // requested at start.
        if (vObject.beanCamera.getPTZStatus()) {
            val asyncClass = AsyncGetMqttPlayer()
            asyncClass.execute(vObject.beanCamera.deviceid)
        }

        // P2P cameras wait for discovery, whose onPostExecute calls setVideoUrl; other cameras go
        // straight to setVideoUrl.
        if (isP2PMode) {
            BelremexApp.prefObj.getSWVerProvisioning(vObject.beanCamera.deviceid)
            try {
                listCameraIP = ArrayList<Discovery.BelremexList>()
                val asyncCls =
                    AsyncGetListForCameraIp()
                asyncCls.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            setVideoUrl()
        }
    }

    /**
     * Call flag 2 builds the day list locally from the plan; any other value asks the server for
     * the recording list.
     */
    fun checkCallListFeedApi() {
        if (bean.callflag == 2) {
            asyncTaskForDate()
        } else {
            getHistoryList()
        }
    }

    /**
     * Posts a GetRecordingList XML body with camera id, account email and device language; the
     * reply comes back through fetchResponse as GETRECORDINGLIST.
     */
    private fun getHistoryList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomProgressBar(this@Live360StreamActivity)
            CustomProgressBarVisibility(true)
            val camId = vObject.beanCamera.cameraid
            val email = BelremexApp.prefObj.email
            val local = Locale.getDefault()
            val request =
                " <GetRecordingList xmlns=\"http://tempuri.org/\">\n" +
                        "            <cameraid>" + camId + "</cameraid>\n" +
                        "            <email>" + email + "</email>\n" +
                        "            <langflag>" + local.language + "</langflag>\n" +
                        "        </GetRecordingList>"
            Utility.fetchDataFromServer(request, BelremexApp.prefObj.mainUrl, this, Constants.GETRECORDINGLIST).execute()
        } else {
            createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    /**
     * Shows progress and lets getDaysPlan compute the day list in the background; it hides the
     * progress when done.
     */
    private fun asyncTaskForDate() {
        try {
            CustomProgressBar(this@Live360StreamActivity)
            CustomProgressBarVisibility(true)
            val imgDatePicker: ImageView = findViewById(R.id.ic_date_picker_360_live)
            val dp = getDaysPlan(bean, rv_history_list, imgDatePicker, this, this, handlerr, runnablee)
            dp.execute()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The picker covers the plan window in the recording time zone: with playdays 30 the earliest
     * day is 29 days ago, and the latest is now.
     */
    private fun setDatepicker() {
        val calander = Calendar.getInstance()
        val calander1 = Calendar.getInstance(Locale.US)
        calander1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        calander1.add(Calendar.DATE, -playdays + 1)
        val cy = calander[Calendar.YEAR]
        val cm = calander[Calendar.MONTH]
        val cd = calander[Calendar.DATE]
        val datePickerDialog = DatePickerDialog(this, R.style.DatePickerDialogTheme, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            val month = monthOfYear + 1
            // Months come zero-based from the picker, so March gives month 3, and the day is not
            // zero-padded; the later yyyy-MM-dd parse accepts single digits.
            val selectedDate: String
            selectedDate = "$year-$month-$dayOfMonth"
            getListofRecording(selectedDate)
        }, cy, cm, cd)
        datePickerDialog.datePicker.spinnersShown = false
        datePickerDialog.datePicker.calendarViewShown = true

        datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        datePickerDialog.datePicker.minDate = calander1.timeInMillis
        datePickerDialog.show()
    }

    private fun getListofRecording(selecteddate: String) {
        CustomProgressBar(this@Live360StreamActivity)
        CustomProgressBarVisibility(true)
        baseServerName = bean.cameraurl
        streamName = bean.listStream[0]
        var strdate = selecteddate

        strDate = convertDateinDDMMYYYY(strdate)

        var baseServerName = bean.cameraurl.split(":")
        var baseServerName1 = baseServerName[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        recUrl = "http://" + baseServerName[0] + ":8080/" + baseServerName1[1] + "/" + streamName + "/" + strDate + ".m3u8"
        getRecordingList()
    }

    /**
     * A fresh list is needed because getFragments appends to recordingList; the GET reply arrives
     * in fetchResponse as STREAMLISTOFDAY.
     */
    private fun getRecordingList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            try {
                recordingList = ArrayList<StreamTimeInfo>()
                recordingList!!.clear()
            } catch (e: Exception) {
            }
            Utility.fetchDataFromServerGet(recUrl, Constants.STREAMLISTOFDAY, this).execute()
        } else {
            CustomProgressBarVisibility(false)
            createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }
    }

    /**
     * Reorders yyyy-MM-dd to dd-MM-yyyy; on a parse failure it returns an empty string, which then
     * leaves the playlist name as just ".m3u8".
     */
    private fun convertDateinDDMMYYYY(strdate: String): String {
        var selectedDate = ""
        try {
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val dateInput = formatter.parse(strdate)
            val formatdate = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val inActiveDate = formatdate.format(dateInput.time)
            selectedDate = inActiveDate.toString()
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        Log.e("DEBUG", "selected date :" + selectedDate + " strdate " + strdate)

        return selectedDate
    }

    // Parses HLS playlist text into recording fragments, builds seek and motion-alert data,
    // and splits times into two-hour slots.
    fun getFragments(
        data: String,
        _base: String,
        level: Int
    ): ArrayList<StreamTimeInfo>? {
        // Segment names are read as epoch seconds before the first dot. Segments 1000.ts (6 s),
        // 1006.ts (6 s) and 1012.ts (4 s) closed by a tag give start 1,000,000 ms, end 1,012,000 +
        // 4,000 = 1,016,000 ms and duration 16 s.
        var duration = 0.0.toFloat()
        var totalDuration: Long = 0
        val streamTimes = data.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var fragDuration = 0.toLong()
        var tempSize = false
        var chunkFragList = LinkedList<String>()


        for (line in streamTimes) {

            val recordingInfo = StreamTimeInfo()

            // A tag counts only at the start of a line; the checks are in order, so a line after
            // EXTINF is taken as the segment name whatever it contains.
            if (line.indexOf(DISCONTINUITY) == 0) {
                if (chunkFragList.size > 0) {
                    recordingInfo.starting_time =
                        chunkFragList[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    recordingInfo.ending_time =
                        chunkFragList[chunkFragList.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + fragDuration * 1000
                    recordingInfo.duration = totalDuration
                }
                chunkFragList = LinkedList()
                totalDuration = 0
                fragDuration = 0
            } else if (line.indexOf(FRAGMENT) == 0) {
                // Text after a comma is ignored here: "#EXTINF:6.9,MD:5" gives 6.9, stored as 6
                // whole seconds.
                val comma = line.indexOf(',')
                duration =
                    if (comma == -1) line.substring(FRAGMENT.length).toFloat() else line.substring(
                        FRAGMENT.length, comma
                    ).toFloat()

                fragDuration = duration.toInt().toLong()
                totalDuration += fragDuration
                tempSize = true
            } else if (tempSize) {
                // The line right after EXTINF is the segment name for that duration.
                tempSize = false
                chunkFragList.add(line)


            } else if (line.indexOf(ENDLIST) == 0) {
                if (chunkFragList.size > 0) {
                    recordingInfo.starting_time =
                        chunkFragList[0].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000
                    recordingInfo.ending_time =
                        chunkFragList[chunkFragList.size - 1].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[0].toLong() * 1000 + fragDuration * 1000
                    recordingInfo.duration = totalDuration
                }
                chunkFragList = LinkedList()
                totalDuration = 0
                fragDuration = 0
            }

            // A StreamTimeInfo is made for every line, but one is added only when its duration is
            // positive, which only the two closing branches set; segments after the last closing
            // tag are dropped.
            if (recordingInfo.duration > 0) {
                recordingList!!.add(recordingInfo)
            }

        }
        // Appends to recordingList, so it must have been created before parsing.
        return recordingList


    }

    /**
     * Turns an epoch-ms string into milliseconds since midnight of curDate: the time is formatted
     * as text, and that text and midnight are parsed with one vod-zone format and subtracted. A
     * 01:30:00 AM time gives 5,400,000. Sub-second parts are lost, and a parse failure returns an
     * empty string.
     */
    fun epochFromGetTimeInMillis(time: String, curDate: String): String {
        DataPrarser.Epoch2DateString(time.toLong(), "yyyy-MMM-dd")
        val timeMsec = DataPrarser.Epoch2DateString(time.toLong(), "yyyy-MMM-dd hh:mm:ss aa")
        // Hour 00 with the hh pattern is accepted by the default lenient parsing and read as
        // midnight.
        val startDayTime = convertDateinyyyyMMMdd(curDate) + " 00:00:00 AM"
        val format = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        var result: String
        try {
            val startDate = format.parse(startDayTime)
            val timeDate = format.parse(timeMsec)
            result = (timeDate.time - startDate.time).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            result = ""
        }
        return result
    }

    // Maps each segment timestamp to its start offset in the playlist and collects motion alert times.
    private fun playerSeekingForHashMap(result: String) {

        // Both collections are rebuilt for each playlist, so stale entries from an earlier day
        // never remain.
        hashmapForSeekingPlayer = HashMap()

        arrayListMotionAlert = ArrayList()

        // temp is the running offset after the latest EXTINF and temp2 the offset before it.
        // EXTINF 6 then 1000.ts maps 1,000,000 to 0; EXTINF 6 then 1006.ts maps 1,006,000 to
        // 6,000.
        var temp = 0L
        var temp2 = 0L
        val list = result.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (line in list) {
            try {

                if (line.contains(FRAGMENT) || line.contains(".ts")) {

                    if (line.contains(FRAGMENT)) {

                        val fragmentLine =
                            line.split(FRAGMENT.toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val fragmentParams =
                            fragmentLine[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                .toTypedArray()

                        // Exactly two comma fields mean a motion marker: "#EXTINF:6,MD:1005"
                        // records the offset of 1,005,000 ms; "#EXTINF:6," has only one field
                        // because the trailing empty part is dropped.
                        if (fragmentParams.size == 2) {

                            val ss = fragmentParams[1].split("MD:")
                                .dropLastWhile { it.isEmpty() }.toTypedArray()

                            val tempVal = (ss[1].toLong() * 1000).toString()

                            val nNewData = epochFromGetTimeInMillis(tempVal, strDate)
                            arrayListMotionAlert!!.add(nNewData)
                        }

                        val dura = (fragmentParams[0].toFloat()).toInt()

                        // Durations over 100 s neither advance the offset nor update temp2, so the
                        // next segment name gets the previous segment's start.
                        if (dura <= 100) {
                            val total = (fragmentParams[0].toFloat() * 1000).toInt() + temp
                            temp2 = temp
                            temp = total
                        }

                    } else {

                        val split = line.split(".ts".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        // Any line containing ".ts" is keyed by the number before it, in seconds ×
                        // 1000; a non-numeric name throws and only this line is skipped.
                        val key = split[0].toLong() * 1000
                        hashmapForSeekingPlayer!![key] = temp2

                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reorders dd-MM-yyyy to yyyy-MMM-dd with US month abbreviations, the form
     * epochFromGetTimeInMillis parses; failure returns an empty string.
     */
    private fun convertDateinyyyyMMMdd(strdate: String): String {
        var convertedDate = ""
        try {
            val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            val oldDate = dateFormat.parse(strdate)
            val pDateFormat = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            convertedDate = pDateFormat.format(oldDate.time).toString()
        } catch (e: Exception) {
            Log.w("Exception ", e)
        }
        return convertedDate
    }


    /**
     * With no text, the previous recordingList is returned unchanged.
     */
    private fun _parseLevelPlaylist(
        str: String?,
        _url: String,
        level: Int
    ): ArrayList<StreamTimeInfo>? {
        if (str != null) {
            recordingList = getFragments(str, _url, level)
        }
        return recordingList
    }

    /**
     * The text must begin with the HLS header and contain an EXTINF tag; otherwise null is
     * returned and fetchResponse reports that no recording exists.
     */
    private fun _parseManifest(
        str: String,
        requrl: String
    ): ArrayList<StreamTimeInfo>? {

        if (str.indexOf(HEADER) == 0) {
            if (str.indexOf(FRAGMENT) > 0) {
                recordingList = _parseLevelPlaylist(str, requrl, 0)
                return recordingList
            }
        }
        return null
    }

    /**
     * Fills hashmapListStart and hashmapListEnd for each of the twelve slot start hours.
     */
    private fun getSlotWiseHashMapStartAndTime() {
        for (i in twoHourSlotArr.indices) {
            getArrayFrom2HourSlot(twoHourSlotArr[i])
        }
    }

    // Clips each recorded range to the two-hour slot that starts at timeSlot.
    private fun getArrayFrom2HourSlot(timeSlot: Int) {
        // With no ranges nothing is written, so the maps keep entries from an earlier day.
        if (diffTimeMillSArrStartTime.size > 0 ) {
            val arr = ArrayList<String>()
            arr.clear()
            val arrEnd = ArrayList<String>()
            arrEnd.clear()
            val slot = getTimeSlot(timeSlot)
            val slotEnd = getTimeSlot(timeSlot + 2)

            for (index in diffTimeMillSArrStartTime.indices) {
                // Both bounds are inclusive; an empty offset from a failed time conversion throws
                // here, and the exception reaches fetchResponse's catch.
                val stl: Boolean = diffTimeMillSArrStartTime[index].toLong() >= slot && diffTimeMillSArrStartTime[index].toLong() <= slotEnd
                val edtl: Boolean = diffTimeMillSArrEndTime[index].toLong() >= slot && diffTimeMillSArrEndTime[index].toLong() <= slotEnd

                // For slot 2, covering 7,200,000–14,400,000: range 6,000,000–9,000,000 gives
                // 7,200,000–9,000,000; range 8,000,000–20,000,000 gives 8,000,000–14,400,000; a
                // range covering the slot gives the whole slot, and one outside it gives nothing.
                when {
                    stl && edtl -> {
                        arrEnd.add(diffTimeMillSArrEndTime[index])
                        arr.add(diffTimeMillSArrStartTime[index])
                    }
                    edtl -> {
                        arrEnd.add(diffTimeMillSArrEndTime[index])
                        arr.add(slot.toString())
                    }
                    stl -> {
                        arrEnd.add(slotEnd.toString())
                        arr.add(diffTimeMillSArrStartTime[index])
                    }
                    diffTimeMillSArrStartTime[index].toLong() < slot && diffTimeMillSArrEndTime[index].toLong() > slotEnd -> {
                        arrEnd.add(slotEnd.toString())
                        arr.add(slot.toString())
                    }
                }
            }
            // One entry per slot even when no range falls into it, as an empty pair of lists.
            hashmapListStart[timeSlot] = arr
            hashmapListEnd[timeSlot] = arrEnd
        }

    }

    // Start of the given hour slot within a day, in milliseconds
    private fun getTimeSlot(slot: Int): Long {
        // Slot 14 gives 86,400,000 × 14 / 24 = 50,400,000; slot 24, the end of the last slot,
        // gives 86,400,000.
        return dayTimeinMilliSec * slot / 24
    }

    /**
     * Needs a connection. A running siren is turned off at once; otherwise a confirmation dialog
     * opens, but not while the current one is already showing.
     */
    private fun createSiren(view_sound: ImageView) {
        if (ConnectionDetector(applicationContext).isConnectingToInternet) {
            iv_sound = view_sound
            if (sirenStatus) {
                sirenStatus = false
                mIsAudioActiveForSiren = false
                view_sound.setImageResource(R.drawable.siren_off)
            } else {
                if (Sirendialog != null) {
                    if (!Sirendialog!!.isShowing)
                        try {
                            createSirenDialog(resources.getString(R.string.live_sirenmsg1))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                } else {
                    try {
                        createSirenDialog(resources.getString(R.string.live_sirenmsg1))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        } else
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.alert_msg_nointernet),
                Toast.LENGTH_SHORT
            ).show()

    }


    /**
     * A new dialog replaces the field each time, so the OK and cancel listeners always close the
     * latest one.
     */
    private fun createSirenDialog(message: String) {

        Sirendialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
        Sirendialog!!.setContentView(R.layout.layout_dialog)
        initDialogComponentSiren(message)
        Sirendialog!!.show()
    }

    /**
     * Fills the shared layout's title and buttons with the siren texts and attaches the shared OK
     * and cancel listeners.
     */
    private fun initDialogComponentSiren(message: String) {

        tv_title = Sirendialog!!.findViewById<View>(R.id.tv_titlee) as TextView
        tv_ok = Sirendialog!!.findViewById<View>(R.id.tv_ok) as TextView
        tv_cancle = Sirendialog!!.findViewById<View>(R.id.tv_cancle) as TextView
        tv_title.text = message
        tv_ok.text = resources.getString(R.string.live_yes)
        tv_cancle.text = resources.getString(R.string.live_no)

        tv_ok.setOnClickListener(clickOnDlgSirenOk)
        tv_cancle.setOnClickListener(clickOnDlgSirenCancel)
    }

    private fun showMessage(message: String) {
        val toast = Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * Marks the capture as manual before saving so it goes to the screenshot folder; the progress
     * is hidden on success or after 5 s, whichever comes first.
     */
    private fun CptureImagemanually() {

        CustomWidgets.CustomProgressBar(this@Live360StreamActivity)
        CustomWidgets.CustomProgressBarVisibility(true)
        imgType = "Manually"
        CreateBitmapFileManuallyScreenShot()
        Handler().postDelayed({ CustomWidgets.CustomProgressBarVisibility(false) }, 5000)

    }

    /**
     * Manual captures go to a per-device screenshot folder named by time; others overwrite one
     * thumbnail per device. The target path is set through PixelShot's static pathh and filename
     * just before the save, so overlapping captures share those values.
     */
    fun CreateBitmapFileManuallyScreenShot() {
        var currentSnaptime = ""

        try {
            // The timestamp in the recording time zone becomes the file name, so two manual
            // captures within the same second replace each other.
            val calendar =  Calendar.getInstance(Locale.US)
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US)
            sdf.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            calendar.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            currentSnaptime = sdf.format(calendar.time)
        } catch (e: Exception) {
            currentSnaptime = ""
        }

        var path: String = "";
        var file: File


        var fileName: String = ""
        // imgType is set before this method is called in CptureImagemanually, so a manual
        // capture takes the screenshot folder path; other captures write the per-device
        // thumbnail.
        if (imgType == "Manually") {
            // An existing file with the same name is deleted before the save.
            path = Environment.getExternalStorageDirectory().toString() + "/Belremex/Screenshot/" + vObject.beanCamera.deviceid
            file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            file = File(path, "$currentSnaptime.jpg")
            if (file.exists()) {
                val deleted = file.delete()
                Log.e("file exist", "$file,Bitmap= $currentSnaptime Delete $deleted")
            }
            fileName = currentSnaptime
            PixelShot.pathh = "/Belremex/Screenshot/" + vObject.beanCamera.deviceid
            PixelShot.filename = fileName

        } else {
            // In the thumbnail branch the folder is created first, and a missing camera then ends
            // the call before any capture.
            path = Environment.getExternalStorageDirectory().toString() + "/Belremex"
            file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            if (vObject.beanCamera == null)
                return
            file = File(path, vObject.beanCamera.deviceid + ".jpg")
            if (file.exists()) {
                val deleted = file.delete()
                Log.e("file exist", "$file,Bitmap= " + vObject.beanCamera.deviceid + " Delete " + deleted)
            }
            fileName = vObject.beanCamera.deviceid
            PixelShot.pathh = "/Belremex"
            PixelShot.filename = fileName

        }
        // The save reports back through onPixelShotSuccess or onPixelShotFailed on this activity.
        PixelShot.of(findViewById<GLSurfaceView>(R.id.gl_live_player)).setResultListener(this).save()


    }

    /**
     * Automatic thumbnails finish silently; only manual captures confirm with a toast.
     */
    override fun onPixelShotSuccess(path: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        if (imgType == "Manually") {
            var msg = ""
            msg = resources.getString(R.string.lbl_snap_success)
            showMessage(msg)
        }
    }

    /**
     * Failures are reported for both capture kinds.
     */
    override fun onPixelShotFailed() {

        var msg = ""
        msg = resources.getString(R.string.lbl_snap_fail)
        showMessage(msg)
    }

    /**
     * Shows the saved thumbnail as the placeholder, scaled to the screen width and a third of its
     * height: 1080,2340 gives 1080 × 780. Nothing changes when no thumbnail exists.
     */
    private fun imageSetBackground() {
        try {
            val path: String;
            var mainbitmap: Bitmap? = null
            var mutablebitmap: Bitmap
            var mainFile: File

            path = Environment.getExternalStorageDirectory().toString()
            val imgPath = path + "/Belremex/" + vObject.beanCamera.deviceid + ".jpg"
            mainFile = File(imgPath)
            var screenSize = getScreenResolution()

            val str = screenSize
            val arrayList = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

            if (!imgPath.isEmpty() && mainFile.exists()) {
                mainbitmap = BitmapFactory.decodeFile(imgPath)
                mutablebitmap = Bitmap.createScaledBitmap(mainbitmap!!, Integer.parseInt(arrayList[0]), Integer.parseInt(arrayList[1]) / 3, true)
                iv_backvideoimg.setImageBitmap(mutablebitmap)
            }
        } catch (oe: Exception) {
            oe.printStackTrace()
        }
    }

    /**
     * Posts a Getsharecameralist XML body; the reply arrives through fetchResponse as
     * GETSHAREDCAMLIST.
     */
    private fun getshareCameraList() {
        if (ConnectionDetector(this).isConnectingToInternet) {
            CustomWidgets.CustomProgressBar(this@Live360StreamActivity)
            CustomWidgets.CustomProgressBarVisibility(true)
            val cameraid = vObject.beanCamera.cameraid
            val e_email = BelremexApp.prefObj.email
            val current = Locale.getDefault()
            val soapObject = " <Getsharecameralist xmlns=\"http://tempuri.org/\">\n" +
                    "            <camID>$cameraid</camID>\n" +
                    "            <Uname>$e_email</Uname>\n" +
                    "            <langflag>${current.language}</langflag>\n" +
                    "        </Getsharecameralist>"
            val mainUrl = BelremexApp.prefObj.mainUrl
            Utility.fetchDataFromServer(soapObject, mainUrl, this, Constants.GETSHAREDCAMLIST)
                .execute()

        } else {
            Utility.createDialog(resources.getString(R.string.alert_msg_nointernet), this)
        }

    }

    /**
     * Progress is hidden for every reply; each handler is chosen by the request constant, and
     * empty replies are dropped except for the playlist, whose failure marker is the text "Error".
     */
    override fun fetchResponse(result: String, method: String?) {
        CustomWidgets.CustomProgressBarVisibility(false)
        if (method == Constants.GETRECORDINGLIST) {
            if (result.isNotEmpty())
                handlerResponseRecording(result)

        } else if (method == Constants.GETSHAREDCAMLIST) {
            if (result.isNotEmpty())
                HandlerResponseListOfShareCamList(result)

        } else if (method == Constants.ADDSHARINGCAMERA) {
            if (result.isNotEmpty())
                HandlerResponseAddShareInvite(result)
        } else if (method == Constants.DELETESHARECAMERA) {
            if (result.isNotEmpty())
                HandlerResponseDeleteShareItem(result)
        } else if (method == Constants.STREAMLISTOFDAY) {
            if (result != "Error") {
                // The seek map and motion alerts are built from the raw playlist before the range
                // parse, and playback is stopped before the history screen is opened.
                playerSeekingForHashMap(result)
                relesePlayerrr()
                try {

                    recordingList = _parseManifest(result, recUrl)
                    if (recordingList != null && recordingList!!.size > 0) {
                        diffTimeMillSArrStartTime.clear()
                        diffTimeMillSArrEndTime.clear()
                        // Each range is converted to millisecond offsets from the selected day's
                        // midnight, so the start and end lists stay index-aligned.
                        for (i in recordingList!!.indices) {
                            var diffSec = epochFromGetTimeInMillis(
                                recordingList!![i].starting_time.toString(),
                                strDate

                            )
                            diffTimeMillSArrStartTime.add(diffSec)
                            var diffSec1 = epochFromGetTimeInMillis(
                                recordingList!![i].ending_time.toString(),
                                strDate
                            )
                            diffTimeMillSArrEndTime.add(diffSec1)

                        }

                        // Slot clipping works on the offsets just computed, so it must come after
                        // the loop.
                        getSlotWiseHashMapStartAndTime()

                        CustomWidgets.CustomProgressBarVisibility(false)
                        val startRecordingIntent: Intent
                        if (bean.is360)
                            startRecordingIntent =
                                Intent(
                                    this@Live360StreamActivity,
                                    HistoryPlayerActivityHLS::class.java
                                )
                        else
                            startRecordingIntent =
                                Intent(
                                    this@Live360StreamActivity,
                                    HistoryPlayerActivityHLS::class.java
                                )

                        val extras = Bundle()
                        extras.putStringArrayList("ArrListStart", diffTimeMillSArrStartTime)
                        extras.putStringArrayList("ArrListEnd", diffTimeMillSArrEndTime)
                        extras.putStringArrayList("arrayListMotionAlert", arrayListMotionAlert)
                        extras.putString("strDate", strDate)
                        // The slot maps and the seek map go in as Serializable HashMap extras; the
                        // offset lists and the date go in through the Bundle.
                        startRecordingIntent.putExtra("hashMapStart", hashmapListStart)
                        startRecordingIntent.putExtra("hashMapEnd", hashmapListEnd)
                        startRecordingIntent.putExtra("hashMapSeekPlayer", hashmapForSeekingPlayer)
                        startRecordingIntent.putExtras(extras)
                        startActivity(startRecordingIntent)
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)

                    } else {
                        Utility.createDialog(
                            resources.getString(R.string.record_no_recording),
                            this
                        )

                    }
                } catch (e: Exception) {

                }
            } else {
                CustomWidgets.CustomProgressBarVisibility(false)
                Utility.createDialog(resources.getString(R.string.record_no_recording), this)

            }
        }
    }

    private fun HandlerResponseAddShareInvite(mobileServer_response: String) {
        CustomWidgets.CustomProgressBarVisibility(false)
        Utility(this)
        SharedPrefObject.newInstance(this)
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("AddSharingCameraResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        // When several response elements exist, the last one's result is used.
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "AddSharingCameraResult")
            n++
        }
        val deleteshareitemarray: Array<String>
        // Split keeps the empty text before the marker: "SUCCESS:Invite sent" gives ["", "Invite
        // sent"] and the toast shows "Invite sent"; a success also reloads the share list.
        if (strresult.contains("ERROR")) {
            deleteshareitemarray = strresult.split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, deleteshareitemarray.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        } else if (strresult.contains("SUCCESS")) {
            deleteshareitemarray = strresult.split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, deleteshareitemarray.getOrElse(1) { "" }, Toast.LENGTH_SHORT).show()
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    /// handles the delete share response
    private fun HandlerResponseDeleteShareItem(mobileServer_response: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("DeleteSharingcameradetailResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "DeleteSharingcameradetailResult")
            n++
        }
        // Only "true", in any case, reloads the list; anything else, including an empty result,
        // shows the server error.
        if (strresult.equals("true", ignoreCase = true)) {
            getshareCameraList()
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Pulls the GetRecordingListResult text from the XML reply and passes it to
     * recordingListHandler.
     */
    private fun handlerResponseRecording(res: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(res)
        val nl = doc.getElementsByTagName("GetRecordingListResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "GetRecordingListResult")
            n++
        }
        recordingListHandler(strresult)
    }

    /**  handles the recording list response **/
    private fun recordingListHandler(strresult: String) {
        // ERROR is checked before SUCCESS, so a result containing both words is handled as an
        // error; the text after the first marker is shown, or the server message when nothing
        // follows the marker.
        if (strresult.contains("ERROR")) {
            val strresult_array = strresult
                    .split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Utility(this)
            Utility.createDialog(strresult_array.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), this)
        } else if (strresult.contains("SUCCESS")) {
            val strresult_array = strresult
                    .split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strresult_array1 = strresult_array.getOrElse(1) { "[]" }
            // "[]" after the marker, or no text after it, means the server has no recordings.
            if (strresult_array1 != "[]") {
                val dplayer = DataPrarser()
                val listSub = dplayer.dataParserSubStreamNew(strresult_array1)
                val vmuktiObj = VmuktiObject.getInstance(this)
                val planDays = bean.planDays
                // The child-data parser gets the plan days minus one, so a 30-day plan passes 29
                // while 0 stays 0.
                val days = dplayer.dataParserChildData(listSub, if (planDays != 0) planDays - 1 else planDays)
                vmuktiObj.setChilFeed(days)
                // The adapter gets handlerr and runnablee along with this activity as
                // InterfaceReleaseplayer.
                rv_history_list.adapter = AdapterDayList(this, days!!, bean, this, handlerr, runnablee)
            } else {
                val message = resources.getString(R.string.record_no_recording)
                Utility.createDialog(message, this)
            }
        } else {
            val message = resources.getString(R.string.alert_msg_notConnect_server)
            Utility.createDialog(message, this)
        }
    }

    /**
     * Expects a JSON array of objects with receiver_emailID and sharingID after "SUCCESS:", and
     * opens a new share dialog 4/5 of the screen wide, so 1080 px gives 864 px.
     */
    private fun HandlerResponseListOfShareCamList(mobileServer_response: String) {
        val parser = XMLParser()
        val doc = parser.getDomElement(mobileServer_response) // getting DOM element
        val nl = doc.getElementsByTagName("GetsharecameralistResponse")
        var strresult = ""
        var c: Element
        var n = 0
        val nlLength = nl.length
        while (n < nlLength) {
            c = nl.item(n) as Element
            strresult = parser.getValue(c, "GetsharecameralistResult")
            n++
        }
        val shareCamListarray: Array<String>
        if (strresult.contains("ERROR")) {
            shareCamListarray = strresult.split(Regex("ERROR:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            Toast.makeText(this, shareCamListarray.getOrNull(1) ?: resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        } else if (strresult.contains("SUCCESS")) {
            shareCamListarray = strresult.split(Regex("SUCCESS:")).dropLastWhile { it.isEmpty() }.toTypedArray()
            try {
                // "SUCCESS:" with nothing after it has no element 1; the exception is only logged,
                // and no dialog opens.
                val jsonarray: JSONArray = JSONArray(shareCamListarray[1])
                var receiverId= Array(jsonarray.length(),{""})
                var sharingcameraId= Array(jsonarray.length(),{""})
                var i = 0
                val jsonarrayLength = jsonarray.length()
                while (i < jsonarrayLength) {
                    // optString gives "" for a missing key; an element that is not an object
                    // throws and is caught by the outer handler.
                    val c = jsonarray.optJSONObject(i)
                    receiverId[i] = c.optString("receiver_emailID")
                    sharingcameraId[i] = c.optString("sharingID")
                    i++
                }
                try {
                    if (this::dlg_share_cam.isInitialized) {
                        if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
                    }
                    // The old dialog is closed before the field is replaced, so only one share
                    // dialog is shown at a time.
                    DialogShareCamera(receiverId, sharingcameraId)
                    // screen resolution comes as "width,height"; the dialog takes 4/5 of the width
                    val resolution = getScreenResolution().split(Regex(","))
                            .dropLastWhile{it.isEmpty()}.toTypedArray()
                    val width = resolution[0].toInt()
                    resolution[1].toInt()
                    dlg_share_cam.window!!.setLayout(width * 4 / 5,
                       ViewGroup.LayoutParams.WRAP_CONTENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (je: Exception) {
                Log.w("Exception ", je)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.alert_msg_notConnect_server), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touches. An empty sharingId array shows
     * the empty text instead of the list, and OK validates in order: email present, message
     * present, email format, not the user's own email.
     */
    private fun DialogShareCamera(recEmailIds: Array<String>, sharingId: Array<String>) {

        val li_ShareCameraDialog = layoutInflater
        val view = li_ShareCameraDialog.inflate(R.layout.dialog_sharecam, null)

        dlg_share_cam = Dialog(this)
        dlg_share_cam.window!!.setBackgroundDrawable(ColorDrawable(0))

        dlg_share_cam.setContentView(view)
        dlg_share_cam.setCancelable(false)
        if (sharingId.count() == 0) {
            view.findViewById<TextView>(R.id.txt_empty).visibility = View.VISIBLE
            view.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.txt_empty).visibility = View.GONE

            val objCameraShareAdapter = CameraShareAdapter(this, recEmailIds, sharingId, this)
            view.findViewById<ListView>(R.id.lst_availableShareCam).visibility = View.VISIBLE
            view.findViewById<ListView>(R.id.lst_availableShareCam).adapter = objCameraShareAdapter
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            methodCancelShareCamClick()
            dlg_share_cam.dismiss()
        }

        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            if (view.findViewById<EditText>(R.id.edt_cust_email).getText().toString().trim { it <= ' ' }
                    .count() <= 0) {
                Toast.makeText(
                        this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validemail),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (view.findViewById<EditText>(R.id.edt_personal_msg).getText().toString().trim { it <= ' ' }
                    .count() <= 0) {
                Toast.makeText(
                        this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validmsg),
                        Toast.LENGTH_SHORT
                ).show()
            } else {

                if (!Utility.isValidEmail(view.findViewById<EditText>(R.id.edt_cust_email).getText().toString().trim { it <= ' ' })) {
                    Toast.makeText(
                            this,
                        this@Live360StreamActivity.resources.getString(R.string.invite_validemail1),
                       Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val sendemail = BelremexApp.prefObj.email
                    val camera_id = vObject.beanCamera.cameraid
                    // The own-email check ignores case and surrounding spaces.
                    if (view.findViewById<EditText>(R.id.edt_cust_email).text.toString().trim { it <= ' ' }
                            .equals(sendemail, ignoreCase = true)) {
                        Toast.makeText(
                                Utility.activity,
                            Utility.activity.resources.getString(R.string.invite_validnotinvite),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        try {
                            methodOkClick(
                                camera_id,
                                view.findViewById<EditText>(R.id.edt_cust_email).getText().toString()
                                    .trim { it <= ' ' },
                                view.findViewById<EditText>(R.id.edt_personal_msg).getText()
                                    .toString().trim { it <= ' ' }, sendemail
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
        dlg_share_cam.show()
    }

    /**
     * Lets the sensor drive rotation again after the share flow had locked it.
     */
    fun methodCancelShareCamClick() {
        this@Live360StreamActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        flagRotation = true
    }

    /**
     * Does nothing without a connection. The invitee email and message go through
     * TextUtils.htmlEncode; the camera id, sender and language are inserted as given. The reply
     * arrives as ADDSHARINGCAMERA.
     */
    fun methodOkClick(camId: String, cust_email: String, msg: String, send_email: String?) {
        if (ConnectionDetector(this).isConnectingToInternet()) {
            CustomWidgets.CustomProgressBar(this)
            CustomWidgets.CustomProgressBarVisibility(true)
            val localLangDeviceStr = Locale.getDefault().language //device language
            // user-entered values are escaped so they cannot alter the request XML
            val sendSketchXml =
                (" <AddSharingCamera xmlns=\"http://tempuri.org/\">\n" + "            <cameraid>" + camId
                    + "</cameraid>\n" + "            <rec_email>" + TextUtils.htmlEncode(cust_email)
                    + "</rec_email>\n" + "            <txtmsg>" + TextUtils.htmlEncode(msg)
                    + "</txtmsg>\n" + "            <senderemail>" + send_email
                    + "</senderemail>\n" + "            <langflag>" + localLangDeviceStr
                    + "</langflag>\n" + "        </AddSharingCamera>")

            Utility.fetchDataFromServer(
                sendSketchXml,
                BelremexApp.prefObj.mainUrl,
                this,
                Constants.ADDSHARINGCAMERA
            ).execute()
        }
    }

    /**
     * Called by the share list adapter for a row's delete action; it asks for confirmation first.
     */
    override fun methodDeleteShareCamClick(shareId: String) {
        val message = this@Live360StreamActivity.resources.getString(R.string.invite_deletemsg)
        createSharingInviteDelete(message, shareId)
    }

    /**
     * Builds a non-cancelable dialog on a transparent, undimmed window. OK sends
     * DeleteSharingcameradetail for the given share id when online, and the reply comes back as
     * DELETESHARECAMERA.
     */
    fun createSharingInviteDelete(message: String, shareIdStr: String) {
        inviteeDelDialog = Dialog(this)
        inviteeDelDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = layoutInflater.inflate(R.layout.layout_dialog, null)
        inviteeDelDialog.setContentView(view)

        inviteeDelDialog.window!!.setBackgroundDrawable(ColorDrawable(0x00000000))
        inviteeDelDialog.window!!.setDimAmount(0.0f)
        inviteeDelDialog.setCancelable(false)


        view.findViewById<TextView>(R.id.tv_dlg_title).text = message


        view.findViewById<TextView>(R.id.tv_dlg_ok).text =
            resources.getString(R.string.str_ok)

        view.findViewById<TextView>(R.id.tv_dlg_cancel).text =
            resources.getString(R.string.str_cancel)

        view.findViewById<TextView>(R.id.tv_dlg_ok).setOnClickListener {
            inviteeDelDialog.dismiss()
            if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
                CustomWidgets.CustomProgressBar(this)
                CustomWidgets.CustomProgressBarVisibility(true)
                val sendSketchXml =
                    (" <DeleteSharingcameradetail xmlns=\"http://tempuri.org/\">\n"
                            + "            <shareID>" + shareIdStr + "</shareID>\n"
                            + "        </DeleteSharingcameradetail>")

                Utility.fetchDataFromServer(
                    sendSketchXml,
                    BelremexApp.prefObj.mainUrl,
                    this,
                    Constants.DELETESHARECAMERA
                ).execute()
            }
        }

        view.findViewById<TextView>(R.id.tv_dlg_cancel).setOnClickListener({ v ->
            inviteeDelDialog.dismiss()

        })

        inviteeDelDialog.show()

    }

    /**
     * Returns "width,height"; callers split on the comma, so the order must stay width first.
     */
    fun getScreenResolution(): String {

        val display = windowManager.defaultDisplay
        var width = 0
        var height = 0
        if (Build.VERSION.SDK_INT >= 13) {
            val size = Point()
            display.getSize(size)
            width = size.x
            height = size.y
        } else {
            width = display.width
            height = display.height
        }
        return "$width,$height"
    }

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

    /**
     * Stores the redirected broker URL for this device; onStart reads it when building the next
     * MQTT client.
     */
    override fun onRedirect(mqttUrl: String) {
        BelremexApp.prefObj.setRedirectMqttUrlUUIDWise(vObject.beanCamera.deviceid, mqttUrl)
    }

    /**
     * Besides pausing playback, cancels the pending automatic thumbnail so it cannot capture a
     * stopped frame; adapters call this before recorded playback starts.
     */
    override fun relesePlayerrr() {
        releasePlayer()
        pb_livestreaming.visibility = View.GONE
        handlerr.removeCallbacks(runnablee)

    }

    /**
     * Adapter callback; same path as picking a date in the date picker.
     */
    override fun getRecordingFromDate(selecteddate: String) {
        getListofRecording(selecteddate)
    }

    override fun onDisconnect() {

    }

    override fun onServerRestart() {

    }



    /**
     * Runs the LAN search in the background, then chooses the stream on the main thread. A hit
     * sets discoveryFlag so setVideoUrl plays the LAN address; a miss plays the fallback at once
     * and asks MQTT for settings, whose reply can switch to the reported address.
     */
    inner class AsyncGetListForCameraIp : AsyncTask<List<Discovery.BelremexList>, Void, List<Discovery.BelremexList>>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg arg0: List<Discovery.BelremexList>): List<Discovery.BelremexList> {

            try {
                val discovery = Discovery()

                // The argument to searchBelremex is passed through as given. On an exception
                // listCameraIP keeps its earlier value, which may be null, and the cast on return
                // then throws.
                listCameraIP = discovery.searchBelremex(5) as ArrayList<Discovery.BelremexList>
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return listCameraIP as List<Discovery.BelremexList>
        }

        override fun onPostExecute(list: List<Discovery.BelremexList>) {
            super.onPostExecute(list)

            try {

                // The finished list replaces listCameraIP on the main thread before the uuid
                // search.
                listCameraIP = list as ArrayList<Discovery.BelremexList>

                if (listCameraIP != null) {

                    var isExist = false

                    for (index in listCameraIP!!.indices) {

                        // Matches the device id ignoring case, as setVideoUrl does.
                        if (listCameraIP!!.get(index).uuid.equals(vObject.beanCamera.deviceid, ignoreCase = true)) {
                            isExist = true
                            break
                        }
                    }

                    // With a match the layout is reapplied after the URL is set; without one the
                    // settings fetch follows the fallback playback.
                    if (isExist) {
                        discoveryFlag = true

                        setVideoUrl()
                        setOriantionBaseLayout()

                    } else {
                        setVideoUrl()
                        AsyncGetMqttPlayer().execute(vObject.beanCamera.deviceid)

                    }
                } else {
                    AsyncGetMqttPlayer().execute(vObject.beanCamera.deviceid)
                }

            } catch (ex: Exception) {
                ex.printStackTrace()

            }


        }
    }

    /**
     * This async class loads the camera's data from the DB into vObject.
     */
    internal inner class GETIntentAsync(val activity: Live360StreamActivity) : AsyncTask<String, String, String>() {

        /**
         * Builds the CameraBean from the row for uuid and stores it in the shared holder, then
         * switches to the main thread for the UI update and for discovery, since an AsyncTask has
         * to be started from the main thread.
         */
        override fun doInBackground(vararg params: String): String {

            try {
                val dbhelper = DataBaseHelper(this@Live360StreamActivity)
                dbhelper.getDb(dbhelper)

                val cur = dbhelper.fetchCamraData(uuid!!)

                cur!!.moveToFirst()

                if (cur.count != 0) {
                    val uuidList = ArrayList<String>()
                    uuidList.add(cur.getString(0))

                    // Arguments are taken by cursor column position, so the bean depends on the
                    // query's column order; columns 7, 11 and 12 are read as booleans and 8 and 10
                    // as integers, where a non-numeric value throws and the row is skipped.
                    val bean = CameraBean(cur.getString(3), cur
                            .getString(6), uuidList, cur
                            .getString(1), cur.getString(2), cur
                            .getString(5), cur.getString(4),
                            java.lang.Boolean.parseBoolean(cur
                                    .getString(7)), false,
                            Integer.parseInt(cur.getString(8)), cur
                            .getString(9), Integer.parseInt(cur
                            .getString(10)),
                            java.lang.Boolean.parseBoolean(cur
                                    .getString(11)), java.lang.Boolean
                            .parseBoolean(cur.getString(12)), cur
                            .getString(13))

                    vObject!!.beanCamera = bean
                    this@Live360StreamActivity.runOnUiThread(GetIntentAsyncRunnable(this))

                    this@Live360StreamActivity.runOnUiThread {
                        AsyncGetListForCameraIp().execute()
                    }

                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

            return ""
        }
    }

    /**
     * This async class is used for get previous dates of camera.
     */
    class getDaysPlan(val bean: CameraBean, val rv_history_list: RecyclerView, val ic_date_picker: ImageView, val activity: Live360StreamActivity, val interfaceReleaseplayer: InterfaceReleaseplayer, val handler: Handler, val runnable: Runnable) : AsyncTask<String, String, String>() {
        var data: ChildData? = null
        /**
         * Computes the day headers in the background; onPostExecute fills the list and decides
         * whether the date picker icon is shown.
         */
        override fun doInBackground(vararg params: String): String {
            data = getPreviousDatesUsingDvrPlan(bean)
            return ""
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            Log.e("system out", "Previous dates " + data!!.listDataHeader.toString())

            CustomWidgets.CustomProgressBarVisibility(false)

            rv_history_list.adapter = AdapterDayList(activity, data!!, bean, interfaceReleaseplayer, handler, runnable)

            // The list shows at most 8 days, so the picker icon appears only for plans longer than
            // that.
            if (bean.planDays <= 8) {
                ic_date_picker.visibility = View.GONE
            } else {
                ic_date_picker.visibility = View.VISIBLE
            }
        }

        /**
         * Also sets the companion fields playdays, createdDate, currentDate and difference, which
         * setDatepicker reads. Example: a 30-day plan created 3 days ago gives difference 3 and
         * playdays 4; created today gives 1; created 40 days ago with a 7-day plan keeps 7.
         */
        private fun getPreviousDatesUsingDvrPlan(bean: CameraBean): ChildData {

            val listDataHeader = ArrayList<String>()
            val listDataChild = HashMap<String, List<ListofSubStreams>>()

            playdays = bean.planDays

            createdDate = bean.createdDate


            Log.d("System out", "Created Date: " + createdDate + " DVR Plan: " + bean.planDays)
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            // Both dates are read in the recording time zone, so the day count matches the
            // server's days.
            formatter.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            val currentTimeStamp = formatter.format(Date())

            currentDate = currentTimeStamp
            var formatter1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            try {

                formatter1.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)

                val firstDate = formatter1.parse(createdDate)
                val secondDate = formatter1.parse(currentDate)

                // Successive divisions give whole days, dropping any remainder.
                difference = secondDate.time - firstDate.time // in milliseconds


                difference /= 1000

                difference /= 60

                difference /= 60

                difference /= 24


                if (difference == 0L) {
                    playdays = 1
                } else if (difference < playdays) {
                    playdays = difference.toInt() + 1
                }

            } catch (e: ParseException) {
                e.printStackTrace()
            }


            // Today plus up to seven earlier days.
            var size = 8

            if (playdays < 8) {
                size = playdays
            } else {
                size = 8
            }

            // Headers run from today backwards, one day per step.
            for (i in 0 until size) {
                val calendar = Calendar.getInstance(Locale.US)
                calendar.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
                if (i != 0) {
                    calendar.add(Calendar.DATE, -i)
                }

                val millis = calendar.timeInMillis
                val sdf = getFormattedDate(millis)
                listDataHeader.add(sdf)
            }

            return ChildData(listDataHeader, listDataChild, "")
        }

        /**
         * Formats yyyy-MM-dd with the device's default time zone, since this formatter has no zone
         * set.
         */
        fun getFormattedDate(smsTimeInMilis: Long): String {
            val calendar = Calendar.getInstance(Locale.US)
            calendar.timeInMillis = smsTimeInMilis

            val date = Calendar.getInstance(Locale.US).time
            var strDate = ""
            try {
                val dateFormat: DateFormat
                dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                strDate = dateFormat.format(calendar.time).toString()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return strDate
        }
    }

    /**
     * Shared by every instance of this activity, so values such as the thermal state and the plan
     * days carry over between launches.
     */
    companion object {
        private const val TAG = "MD360PlayerActivity"
        var difference: Long = 0
        /**
         * False forces portrait in onConfigurationChanged; playback start, failure handling and
         * the share cancel set it to true.
         */
        var flagRotation = false
        var heightVideoLand: Int = 0
        /**
         * Thermal stream selection; it survives this instance until back navigation clears it.
         */
        private var isThermalRunning = false
        /**
         * Days in the plan window, set by getDaysPlan and used by setDatepicker for the earliest
         * selectable date.
         */
        var playdays: Int = 0
        var widthVideoLand: Int = 0
        var createdDate: String? = ""
        var currentDate: String? = ""
        var daysToShow: String = ""
        /**
         * Key-to-label tables; sDisplayMode feeds the display spinner, whose keys go straight to
         * the library as mode numbers.
         */
        private val sDisplayMode = SparseArray<String>()
        private val sInteractiveMode = SparseArray<String>()
        private val sProjectionMode = SparseArray<String>()
        private val sAntiDistortion = SparseArray<String>()
        private val sPitchFilter = SparseArray<String>()
        private val sFlingEnabled = SparseArray<String>()

        /**
         * Fills the tables once, when the companion object is first loaded.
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
