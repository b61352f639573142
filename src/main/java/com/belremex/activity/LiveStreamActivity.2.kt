package com.belremex.activity

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.StreamTimeInfo
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    private var uuid: String? = null


    lateinit var video_view: IjkVideoView

    @Volatile
    var mIsAudioActive = false

    @Volatile
    private var mIsAudioActiveForSiren = false


    private var isPlay = false

    var videoPrepared = false

    private var ptzStatus: Boolean = false
    private var sirenStatus: Boolean = false
    private var Sirendialog: Dialog? = null
    private var mPanZoomListener: PanAndZoomListenerPTZ? = null
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var videoViewWidth: Int = 0
    private var videoViewHeight: Int = 0

    lateinit var btn_PIP: ImageView


    var isRegistered = false

    internal var recordingList: ArrayList<StreamTimeInfo>? = null
    internal var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList()
    internal var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList()
    var twoHourSlotArr: IntArray = IntArray(12)

    var handlerr: Handler = Handler()
    lateinit var runnablee: Runnable

    var handlerRefresh: Handler = Handler()
    private var isRunning: Boolean = false
    lateinit var runnableRefresh: Runnable


    lateinit var dlg_share_cam: Dialog
    lateinit var tv_land_zoom_per: TextView
    lateinit var iv_sound: ImageView

    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_header: LinearLayout

    lateinit var lay_history_list: RelativeLayout

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_stream)


        // The native player libraries must be loaded before any IjkVideoView playback starts.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        /* Parse the extras */
        loadBundle()

        flagRotation = false

        // Taking an automatic screenshot cancels any further pending posts of this same runnable
        // on handlerr.
        runnablee = Runnable {
            handlerr.removeCallbacks(this)
            CreateBitmapFileManuallyScreenShot()
            setImgType("Automatic")
        }

        // Playback restarts only when the player is not already running. The callback then clears
        // any remaining posts of itself.
        runnableRefresh = Runnable {

            if (!isRunning) {
                playVideo()
            }
            handlerRefresh.removeCallbacks(runnableRefresh)
        }

        uuid = intent.getStringExtra("uuid")
        Log.e("Live stream Oncreate ", "" + uuid)

        initViews()

        GETIntentAsync().execute()

        // The header hides 10 seconds after launch.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                lay_header.visibility = View.GONE
            }


        }, 10000)

        setOriantionBaseLayout()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch shows the header and schedules another hide in 10 seconds. Earlier hides are
        // not cancelled, so rapid touches can hide the header sooner than 10 seconds after the
        // last touch.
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
        // A missing or malformed extra leaves playback off.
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


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("System out", "Orientation Change: " + flagRotation)
        // The view is resized to the last known video dimensions before the orientation branch
        // runs. The layout is then adjusted again for the new orientation.
        setSize(mVideoWidth, mVideoHeight)


        // While flagRotation is false, every configuration change forces portrait again. The
        // layout is only recomputed when rotation has been allowed.
        if (!flagRotation) {
            Log.d("System out", "flagRotation: " + flagRotation)
            requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        } else {

            setOriantionBaseLayout()
        }


    }




    private fun setOriantionBaseLayout() {
        val orientation = resources
        val config = orientation.getConfiguration()
        Log.e("System out", "Config: " + config)
        // Portrait gives the video area 30% of the display height at full width. For example, a
        // 1080x2340 display gives a 1080x702 video area.
        if (config.orientation === Configuration.ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                btn_PIP.setVisibility(View.VISIBLE)
            }
            val metrics2 = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics2)
            val height = metrics2.heightPixels * 30 / 100
            val width = metrics2.widthPixels


            videoViewHeight = height
            videoViewWidth = width


            val rootView = findViewById(R.id.root_vieww) as RelativeLayout

                ptzStatus = false

                lay_history_list.visibility=View.VISIBLE

            try {

                mIsAudioActive = false
                mIsAudioActiveForSiren = false
                sirenStatus = false

            } catch (e: Exception) {
                e.printStackTrace()
            }

            tv_land_zoom_per.visibility = View.GONE
            PanAndZoomListenerPTZ.setZoomStatus(false)

            // The listener is enabled only long enough to reset it, then disabled again. This puts
            // any landscape pan and zoom back to identity, and portrait touches no longer move the
            // video.
            if (mPanZoomListener != null) {
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()
                mPanZoomListener!!.enable(false)
            }



            // The view sizes are only rewritten once the root view has been measured. Before the
            // first layout pass its width is 0, and the sizes come from the XML layout instead.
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


            // In picture-in-picture mode the window is small, so fullscreen, zoom and the touch
            // listener are skipped. The landscape branch then only stores the display size and
            // refreshes the options menu.
            if (!isInPictureInPictureMode()) {


                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


                lay_history_list.visibility = View.GONE
                btn_PIP.setVisibility(View.GONE)

                try {
                    mIsAudioActive = false

                    // The sound icon is lateinit and may not be set yet during an early layout
                    // pass.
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
                    ZoomVideoStatus()
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                 Log.e("On Config Change","LANDSCAPE")

                // getScreenResolution is expected to return "width,height". A string without a
                // comma, or with a non-numeric part, throws here.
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
                // One listener is created and kept for the activity's lifetime. Later landscape
                // passes reuse it and only re-enable and reset it.
                if (mPanZoomListener == null) {
                    mPanZoomListener =
                        PanAndZoomListenerPTZ(rootView, lay_history_video, video_view, 1)
                }
                rootView.setOnTouchListener(mPanZoomListener)
                mPanZoomListener!!.enable(true)
                mPanZoomListener!!.reset()



                // The share dialog may never have been created, so the lateinit property is
                // checked before it is touched.
                if (this::dlg_share_cam.isInitialized) {
                    if (dlg_share_cam.isShowing) dlg_share_cam.dismiss()
                }
            }

            invalidateOptionsMenu()
        }
    }

    /**
     * These values live in the companion object, so they are shared by every instance and survive
     * activity recreation within the process.
     */
    companion object {
        private var flagRotation: Boolean = false
        private var widthVideoLand: Int = 0
        private var heightVideoLand: Int = 0
    }
}
