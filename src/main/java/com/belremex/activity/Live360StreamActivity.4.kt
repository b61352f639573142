package com.belremex.activity

import android.app.PictureInPictureParams
import android.content.Intent
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Handler
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.CustomProjectionFactory
import com.belremex.utils.VmuktiObject
import com.asha.vrlib.MD360Director
import com.asha.vrlib.MD360DirectorFactory
import com.asha.vrlib.MDVRLibrary
import com.asha.vrlib.model.BarrelDistortionConfig
import com.asha.vrlib.model.MDPinchConfig
import com.fisheye.ui.MediaPlayerWrapper
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import tv.danmaku.ijk.media.player.IMediaPlayer

class Live360StreamActivity : BaseActivity(),ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,InterfaceReleaseplayer {

    lateinit var iv_backvideoimg: ImageView
    lateinit var pb_livestreaming: ProgressBar
    lateinit var iv_playbtn: ImageView
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    var vRLibrary: MDVRLibrary? = null
    lateinit var iv_thermal: ImageView
    private var videoViewWidth: Int = 0
    private var videoViewHeight: Int = 0
    private var mVideoPath: String? = null
    lateinit var vObject: VmuktiObject
    private var mode = MDVRLibrary.DISPLAY_MODE_NORMAL
    private val mMediaPlayerWrapper = MediaPlayerWrapper()

    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()


    /**
     * Applies one mode value to display and projection alike, then tells the library the player
     * changed so it rebinds the texture. Requires vRLibrary to be built first.
     */
    private fun refreshVideo(vr_mode: Int) {
        mode = vr_mode
        vRLibrary!!.switchDisplayMode(this@Live360StreamActivity, vr_mode)
        vRLibrary!!.switchProjectionMode(this@Live360StreamActivity, vr_mode)
        vRLibrary!!.setDisplayMode(vr_mode)
        vRLibrary!!.notifyPlayerChanged()
    }


    internal fun minimize() {
        mVideoHeight = videoViewHeight
        mVideoWidth = videoViewWidth
        Log.d("System out", "Width : $videoViewWidth X Height: $videoViewHeight")
        // The builder keeps the aspect ratio set here, so the build on the next line uses it.
        // Rational needs a non-zero height; if the view size was never measured both values are 0
        // and PiP cannot be entered.
        mPictureInPictureParamsBuilder.setAspectRatio(Rational(videoViewWidth, videoViewHeight)).build()
        enterPictureInPictureMode(mPictureInPictureParamsBuilder.build())
    }



    fun playVideo() {
        val dbHelper = DataBaseHelper(this)
        // Thermal flags are read per device id; column 1 holds the string "true" when the camera
        // has thermal support. An empty cursor leaves iv_thermal as it was.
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

        pb_livestreaming.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
        findViewById<TextView>(R.id.tv_notConnect_360_live).visibility=View.GONE
        play360Video()
    }

    private var isRunning = false
    private fun play360Video() {
        // Keeps the display awake for the whole stream, since touch-free viewing would otherwise
        // let the screen time out.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Shows the "not connected" message and schedules a refresh after a player error
        val playerHandler = Handler()
        val playerRunnable = object : Runnable {
            override fun run() {
                // Runs 5 s after the last player error; it shows the "not connected" text and then
                // schedules runnableRefresh another 5 s later.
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
                flagRotation = true

                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.GONE

                // onPrepared can fire again after a reconnect; this flag makes the delayed
                // runnablee get posted only once per prepare cycle.
                if (!videoPrepared) {
                    videoPrepared = true
                    handlerr.postDelayed(runnablee, 5000L)
                }
            }
        })
        mMediaPlayerWrapper.player!!.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(iMediaPlayer: IMediaPlayer, i: Int, i1: Int): Boolean {
                var what = String.format("Play Error what=%d extra=%d", i, i1)
                Toast.makeText(this@Live360StreamActivity, what, Toast.LENGTH_SHORT).show()
                Log.d("System out","Player Error: ")

                pb_livestreaming.visibility = View.GONE
                iv_playbtn.visibility = View.GONE
                findViewById<TextView>(R.id.tv_notConnect_360_live).visibility = View.VISIBLE
                // Cancels the pending post-prepare task so it does not run against a player that
                // just failed.
                handlerr.removeCallbacks(runnablee)
                // Removing before posting keeps at most one pending error callback, so repeated
                // errors within 5 s restart the delay instead of stacking refreshes.
                playerHandler.removeCallbacks(playerRunnable)
                playerHandler.postDelayed(playerRunnable, 5000L)
                // Returning true marks the error as handled by this listener.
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
                // The renderer texture must follow the decoded frame size, or the sphere mapping
                // stretches when the stream resolution changes.
                vRLibrary!!.onTextureResize(width.toFloat(), height.toFloat())
            }
        })
        // mVideoPath may be null; the check only guards the parsed result before the remote file
        // is opened and prepared.
        var uri = Uri.parse(mVideoPath)
        if (uri != null) {
            mMediaPlayerWrapper.openRemoteFile(uri.toString())
            mMediaPlayerWrapper.prepare()
        }
    }



    protected fun createVRLibrary(): MDVRLibrary {
        return MDVRLibrary.with(this)
            .displayMode(mode)
            .setSetSplitMode(1)
            .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
            .asVideo(object : MDVRLibrary.IOnSurfaceReadyCallback {
                override fun onSurfaceReady(surface: Surface) {
                    // The player only gets its output surface once the GL view has created it, so
                    // frames before this callback have nowhere to render.
                    mMediaPlayerWrapper.setSurface(surface)
                }
            })
            .ifNotSupport(object : MDVRLibrary.INotSupportCallback {
                override fun onNotSupport(mode: Int) {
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



    override fun onBackPressed() {
        super.onBackPressed()
        // Cleared because it lives in the companion object and would otherwise survive into the
        // next launch of this screen.
        isThermalRunning = false

        startActivity(Intent(this@Live360StreamActivity, MainActivity::class.java))
        // Starts MainActivity fresh and closes every activity in this task, so back does not
        // return to an old stream.
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        Log.d("System out","On resume called.....")
        pb_livestreaming.visibility = View.VISIBLE
        iv_backvideoimg.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
        // vRLibrary must already exist here; resume is forwarded to both the renderer and the
        // player.
        vRLibrary!!.onResume(this)
        mMediaPlayerWrapper.resume()
    }

    companion object {
        /**
         * Companion fields are shared by all instances and persist across activity recreation.
         */
        private var flagRotation = false
        private var isThermalRunning = false
    }
}
