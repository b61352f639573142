package com.belremex.activity

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.asha.vrlib.MDVRLibrary
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import java.util.ArrayList

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    var handlerRefresh: Handler = Handler()
    //Video stream
    lateinit var pb_livestreaming: ProgressBar
    private var isRunning = false
    private var isPlay = false
    var isRegistered = false

    lateinit var lay_header: LinearLayout
    lateinit var iv_backvideoimg: ImageView
    lateinit var iv_sound: ImageView

    lateinit var runnablee: Runnable
    lateinit var runnableRefresh: Runnable
    var handlerr: Handler = Handler()

    lateinit var dlg_share_cam: Dialog
    private var Sirendialog: Dialog? = null

    @Volatile
    private var mIsAudioActive = false
    @Volatile
    private var mIsAudioActiveForSiren = false
    private var sirenStatus = false
    var vRLibrary:MDVRLibrary?=null
    lateinit var iv_thermal: ImageView
    private var ptzStatus = false
    internal var tempZoom = 0f
    var imgType: String = ""
    var videoPrepared = false

    private var mPanZoomListener: PanAndZoomListenerPTZ? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var videoViewWidth = 0
    private var videoViewHeight = 0

    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_history_list: RelativeLayout
    lateinit var tv_land_zoom_per: TextView

    internal var recordingList: ArrayList<StreamTimeInfo>? = null
    internal var diffTimeMillSArrStartTime = ArrayList<String>()
    internal var diffTimeMillSArrEndTime = ArrayList<String>()
    var twoHourSlotArr = IntArray(288)

    companion object {
        private var flagRotation = false
    }
    private var uuid: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_360_stream)

        // The VR library is created before setOriantionBaseLayout runs, which dereferences it with
        // !!.
        this.vRLibrary = createVRLibrary()
        loadBundle()
        // flagRotation lives in the companion object and is shared by all instances, so each new
        // screen resets it to lock the screen to portrait.
        flagRotation = false

        runnablee = object : Runnable {
            override fun run() {
                // This removes the activity itself as a Runnable from handlerr, not this
                // screenshot runnable.
                handlerr.removeCallbacks(this@Live360StreamActivity)
                CreateBitmapFileManuallyScreenShot()
                imgType = "Automatic"
            }
        }

        runnableRefresh = object : Runnable {
            override fun run() {
                // Playback is started only when nothing is running yet, so a refresh never
                // restarts an active stream.
                if (!isRunning){
                    playVideo()
                }
                // Clears any further pending refresh posts so one trigger causes at most one
                // playVideo attempt.
                handlerRefresh.removeCallbacks(runnableRefresh)
            }
        }

        uuid = intent.getStringExtra("uuid")
        Log.e("Live stream Oncreate ", uuid + "")

        initViews()
        (GETIntentAsync()).execute()

        // The header hides itself ten seconds after the screen opens; dispatchTouchEvent shows it
        // again on touch.
        Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        lay_header.setVisibility(View.GONE);
                    }
                }, 10000L
        )
        // Called last so the views from initViews exist when the layout is sized for the starting
        // orientation.
        setOriantionBaseLayout()
    }

    override
    /**
     * Runs for every touch before the views see it, so any tap on the screen brings the header
     * back.
     */
    fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lay_header.visibility = View.VISIBLE

        // Every touch posts a new hide task without cancelling earlier ones, so the header can
        // hide ten seconds after the first of several quick touches.
        Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        lay_header.setVisibility(View.GONE);
                    }
                }, 10000L
        )
        return super.dispatchTouchEvent(ev)
    }



    fun loadBundle() {
        try {
            // isPlay keeps its default of false when the extra is absent or reading the extras
            // throws.
            if (intent.hasExtra("isPlay")) {
                isPlay = intent.extras!!.getBoolean("isPlay")
            }
        } catch (e: Exception) {
            isPlay = false
            e.printStackTrace()
        }
    }
    override
    fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("System out", "Orientation Change: " + flagRotation)
        // Runs before the orientation check so the player is resized on every configuration
        // change, including one that is immediately forced back to portrait.
        setSize(mVideoWidth, mVideoHeight)
        // While flagRotation is false, any configuration change forces the screen back to
        // portrait; the layout is only rebuilt for the new orientation once flagRotation is set.
        if (!flagRotation) {
            Log.d("System out", "flagRotation: " + flagRotation)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } else  {
            setOriantionBaseLayout()
        }
    }

    // Resizes the player and switches the VR display/projection mode to match the current orientation
    private fun setOriantionBaseLayout() {
        val configuration = resources.configuration
        Log.e("System out", "Config: " + configuration)
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            // Portrait gives the player 30% of the screen height, e.g. a 2000 px tall display
            // yields a 600 px high video area at full width.
            val height = metrics.heightPixels * 30 / 100
            val widthPixels = metrics.widthPixels
            videoViewHeight = height
            videoViewWidth = widthPixels
            val context: Context = this
            // Display and projection modes are switched together and notifyPlayerChanged follows
            // so the renderer picks up both changes.
            vRLibrary!!.switchDisplayMode(context, 208)
            vRLibrary!!.switchProjectionMode(context, 208)
            vRLibrary!!.notifyPlayerChanged()
            val rootview: RelativeLayout = findViewById(R.id.root_vieww_360_live)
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
            PanAndZoomListenerPTZ.zoomStatus = false
            // The listener is enabled only long enough for reset to take effect, then disabled so
            // pan and zoom stay off in portrait.
            if (mPanZoomListener != null) {
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()
                mPanZoomListener!!.enable(false)
            }
            // A width of zero means the root view has not been laid out yet, so its layout params
            // are left as the XML gave them.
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
            vRLibrary!!.switchDisplayMode(context, 103)
            vRLibrary!!.switchProjectionMode(context, 103)
            vRLibrary!!.notifyPlayerChanged()
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val heightPixels = metrics.heightPixels
            val widthPixels = metrics.widthPixels
            videoViewHeight = heightPixels
            videoViewWidth = widthPixels
            // Landscape goes fullscreen; the portrait branch does not clear this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Recording history is shown only in portrait; landscape gives the whole screen to the
            // player.
            lay_history_list.visibility = View.GONE
            try {
                mIsAudioActive = false
                // iv_sound is lateinit and may not be assigned when this runs from onCreate, so it
                // is checked before use.
                if (::iv_sound.isInitialized) {
                    iv_sound.setImageResource(R.drawable.siren_off)
                }
                // Audio and siren state is reset on every orientation layout, so a rotation turns
                // the siren off and closes its dialog.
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
            // dlg_share_cam is lateinit and only exists once the share dialog has been built; the
            // check avoids an UninitializedPropertyAccessException.
            if (::dlg_share_cam.isInitialized) {
                if (dlg_share_cam.isShowing) {
                    dlg_share_cam.dismiss()
                }
            }
        }
    }

}
