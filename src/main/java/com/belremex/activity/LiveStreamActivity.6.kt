package com.belremex.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.SharedPrefObject
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable,
    OnAppSettingsListener,
    PixelShot.PixelShotListener, InterfaceReleaseplayer {

    lateinit var iv_sound: ImageView

    private lateinit var handlerr: Handler
    private lateinit var handlerRefresh: Handler
    @Volatile
    private var mIsAudioActiveForSiren = false

    private var ptzStatus: Boolean = false

    lateinit var video_view: IjkVideoView
    private var mVideoWidth: Int = 0
    private var mVideoHeight: Int = 0
    private var holder: SurfaceHolder? = null
    private var anim: RotateAnimation? = null
    private var mqttIpAddr: String? = null
    private var mqttIpGet: Boolean = false
    private var sirenStatus: Boolean = false
    lateinit var ReciverSetting: BroadcastReceiver
    private var getSettings: AppSettings? = null
    lateinit var handler: Handler
    lateinit var runnable: Runnable
    lateinit var runnablee: Runnable
    lateinit var runnableRefresh: Runnable

    lateinit var vObject: VmuktiObject

    /**
     * Records the stream's frame size and sizes the view to it. A product of 1 or less (0x0, 1x1,
     * or a negative dimension) is treated as not yet known and only the fields are stored, so the
     * layout stays as it was.
     */
    private fun setSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height

        if (mVideoWidth * mVideoHeight <= 1) {
            return
        }

        if (holder != null && video_view != null) {
            var w = window.decorView.width
            var h = window.decorView.height
            // Make the decor dimensions follow the current orientation
            val isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (w > h && isPortrait || w < h && !isPortrait) {
                val i = w
                w = h
                h = i
            }
            // Letterbox fit: the larger dimension of the available area is trimmed so the view
            // keeps the stream's ratio. Example: a 1920x1080 stream (1.78) in a 1080x1920 portrait
            // area gives 1.78 > 0.5625, so h becomes 1080 / 1.78 = 607 and w stays 1080.
            val aspectRatio = mVideoWidth.toFloat() / mVideoHeight.toFloat()
            val streamAspectRatio = w.toFloat() / h.toFloat()
            if (streamAspectRatio < aspectRatio)
                h = (w / aspectRatio).toInt()
            else
                w = (h * aspectRatio).toInt()

            // The surface buffer keeps the stream's native size. Only the layout params are
            // scaled, so the view's size and the surface's size differ.
            holder!!.setFixedSize(mVideoWidth, mVideoHeight)
            val lp = video_view.layoutParams
            lp.width = w
            lp.height = h
            video_view.layoutParams = lp
            video_view.invalidate()
        }
    }

    /**
     * Stops playback and cancels the pending handler callbacks. Every step checks its lateinit
     * first, so this can run before the player or the runnables are set up. Any exception is
     * printed and not rethrown, so the caller always goes on.
     */
    private fun releasePlayer() {
        try {
            if (::video_view.isInitialized) {
                video_view.stopPlayback()
                video_view.release(true)
                video_view.stopBackgroundPlay()
            }
            IjkMediaPlayer.native_profileEnd()
            if (::runnablee.isInitialized)
                handlerr.removeCallbacks(runnablee)
            if (::runnableRefresh.isInitialized)
                handlerRefresh.removeCallbacks(runnableRefresh)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only keys 1 and 2 are handled, and both share one path. Any other key is ignored.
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

    /**
     * A value of 0 means the settings arrived. Any other value counts as a failure. In both cases
     * nothing happens while ptzStatus is set.
     */
    private fun handlerMsgFlag(keyValue: Int, keyname: Int) {
        when (keyValue) {
            0 -> {
                if (!ptzStatus) {
                    // getSettings must already be set when the value is 0, or the !! throws.
                    val nwInfo = getSettings!!.nwInfo
                    val ip = nwInfo.ip
                    // The all-zero address counts as "no address". In that case mqttIpGet and
                    // mqttIpAddr are left unchanged, but setVideoUrl still runs.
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
     * Shows why the stream could not start and unlocks rotation. The message shown depends on
     * internet reachability and on the camera's stored add-camera flag.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun mqttFailonError() {
        if (handler != null)
            handler.removeCallbacks(runnable)
        if (ConnectionDetector(applicationContext).isConnectingToInternet()) {
            try {
                // Any failure while reading the preference or the camera id falls through to the
                // generic "not connected" text.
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
        // Rotation is re-enabled here, and flagRotation records this in the shared companion,
        // which every instance of this activity sees.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        flagRotation = true
        try {
            // This sleep blocks the calling thread for a full second after the UI has been
            // updated.
            Thread.sleep(1000)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    private fun showBottomSheetDialog() {
        val bottomSheetView = layoutInflater.inflate(R.layout.bottomsheet_livestreaming, null)
        val bottomSheetDialog = BottomSheetDialog(this@LiveStreamActivity)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetView.findViewById<ImageView>(R.id.iv_down)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss()
                }
            })
        bottomSheetView.findViewById<ImageView>(R.id.iv_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A refresh shows the placeholder image and progress bar, then fully releases the
                // player before starting it again, so no old stream or callbacks stay behind.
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
        bottomSheetView.findViewById<ImageView>(R.id.iv_mute).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // The selected state is toggled only on release. Returning true consumes every
                // touch event, so no click listener on this view would ever fire.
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
                        // flagRotation is cleared before the share list is loaded.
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
                        // A snapshot needs the video view to exist. Otherwise the user is told to
                        // capture only while live.
                        if (::video_view.isInitialized)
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
        // The cancel listener is attached after show(). Cancelling the sheet by back press or an
        // outside tap resets the siren flags. Dismissing through a button does not.
        bottomSheetDialog.show()
        bottomSheetDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                if (sirenStatus) {
                    sirenStatus = false
                    mIsAudioActiveForSiren = false
                }
            }
        })
    }

    /**
     * flagRotation is held in the companion, so its value outlives a single activity instance.
     */
    companion object {
        private var flagRotation: Boolean = false
    }
}
