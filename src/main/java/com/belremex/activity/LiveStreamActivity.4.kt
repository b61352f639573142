package com.belremex.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.listner.ResponseListner
import com.belremex.utils.VmuktiObject
import com.muddzdev.pixelshot.PixelShot
import encoder.vmukti.provisioning.OnAppSettingsListener
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable,
    OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    lateinit var iv_playbtn: ImageView

    lateinit var pb_livestreaming: ProgressBar

    lateinit var iv_backvideoimg: ImageView

    lateinit var video_view: IjkVideoView

    lateinit var tv_land_zoom_per: TextView

    lateinit var iv_thermal: ImageView

    lateinit var btn_PIP: ImageView


    private var mVideoPath: String? = null

    lateinit var vObject: VmuktiObject
    private var isRunning = false


    /**
     * Picture-in-picture exists only from API 26 (O), so below that the PIP button stays hidden.
     * Leaving PIP rebuilds the player through releasePlayer and then setVideoUrl, so the stream
     * restarts in the full view.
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


    fun playVideo() {

        val dataBaseHelper = DataBaseHelper(this)
        val cursor_cameralist = dataBaseHelper.fetchThermalFlags(vObject.beanCamera.deviceid)
        // A flag row counts only if the cursor is non-empty. If no row is found, the thermal icon
        // keeps whatever visibility it already had.
        cursor_cameralist.moveToFirst()
        if (cursor_cameralist.count > 0) {
            // Column 1 holds the thermal flag as text. Only the exact string "true" shows the
            // icon.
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
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val playerHandler = Handler()
        var playerRunnable: Runnable
        // This runs 5000 ms after a player error. It shows the not-connected message and
        // reschedules runnableRefresh, dropping any pending copy first so only one retry is
        // queued.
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
        video_view.setOnPreparedListener(IMediaPlayer.OnPreparedListener {
            video_view.start()
            iv_backvideoimg.visibility = View.GONE
            pb_livestreaming.visibility = View.GONE
            iv_playbtn.visibility = View.GONE
            flagRotation = true
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.GONE
            // Because of videoPrepared, runnablee is scheduled only on the first prepare, even if
            // the stream is prepared again after a retry.
            if (!videoPrepared) {
                videoPrepared = true
                handlerr.postDelayed(runnablee, 5000)
            }
        })

        video_view.setOnErrorListener(IMediaPlayer.OnErrorListener { mp, what, extra ->
            Log.d("System out", "Player Error: ")
            pb_livestreaming.visibility = View.GONE
            iv_playbtn.visibility = View.GONE
            findViewById<TextView>(R.id.tv_notConnect).visibility = View.VISIBLE
            // The pending runnablee is cancelled so it cannot act on a player that is being
            // stopped.
            handlerr.removeCallbacks(runnablee)
            video_view.stopPlayback()
            // The earlier retry is removed before posting again, so repeated errors leave one
            // retry pending 5000 ms out.
            playerHandler.removeCallbacks(playerRunnable)
            playerHandler.postDelayed(playerRunnable, 5000)
            // Returning false tells the player the error was not handled here.
            return@OnErrorListener false
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // isThermalRunning lives in the companion object and outlives this activity, so it is
        // cleared before leaving.
        isThermalRunning = false
        startActivity(Intent(this, MainActivity::class.java))
        // finishAffinity closes every activity in this task, so MainActivity is started first to
        // have a screen to land on.
        finishAffinity()
    }

    override fun onResume() {
        super.onResume()
        Log.d("System out", "On resume called.....")
        pb_livestreaming.visibility = View.VISIBLE
        iv_backvideoimg.visibility = View.VISIBLE
        iv_playbtn.visibility = View.GONE
    }

    companion object {
        var flagRotation = false
        var isThermalRunning = false

    }
}
