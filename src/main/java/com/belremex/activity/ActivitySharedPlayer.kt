/*
 * Plays a shared camera's live RTMP stream full screen, with a header that hides itself and a
 * bottom-sheet menu. The stream address comes from the shared camera data held by the VmuktiObject
 * instance, and onCreate passes it to createPlayer. createPlayer attaches prepared and error
 * listeners to the IjkVideoView so that the spinner is hidden and playback starts once the stream
 * is ready. The refresh button in the bottom sheet runs the same createPlayer path again. onPause
 * stops and releases the player and ends native profiling, so playing again after a pause needs
 * createPlayer.
 */
package com.belremex.activity

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.belremex.R
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class ActivitySharedPlayer : Activity() {
    /**
     * Surface holder that setSize resizes; setSize does nothing while this is null.
     */
    private var holder: SurfaceHolder? = null
    /**
     * Last video size given to setSize; onConfigurationChanged reapplies it after rotation.
     */
    private var mVideoWidth:Int = 0
    private var mVideoHeight:Int = 0
    lateinit var playerView: IjkVideoView
    private var vObject: VmuktiObject = VmuktiObject.getInstance(this)
    var mVideoPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_player)
        // The native ijkplayer libraries must be loaded before any IjkVideoView can play; this is
        // paired with native_profileEnd in onPause.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        val shareBeanCamera = vObject.shareBeanCamera
        val tvhead= findViewById<TextView>(R.id.tv_header_sharedplayer)
        tvhead.text = shareBeanCamera.cameraname
        mVideoPath = "rtmp://"+shareBeanCamera.shareCameraUrl+shareBeanCamera.shareListStream[0]

        createPlayer(mVideoPath)


        val menuImgBack = findViewById<ImageView>(R.id.iv_back_sharedplayer)
        menuImgBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val menuBottom = findViewById<LinearLayout>(R.id.lay_bottom_menu_sharedPlayer)
        menuBottom.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBottomSheetDialog()
            }
        })

        // Hide the header 10 seconds after start
        val handlerCamControls = Handler()
        // Hides the header once, 10 seconds after creation; dispatchTouchEvent brings it back.
        handlerCamControls.postDelayed(object : Runnable {
            override fun run() {
                val header = findViewById<LinearLayout>(R.id.lay_header_sharedplayer)
                header.visibility = View.GONE
            }
        },10000)

    }

    /**
     * Runs before any child view handles the touch, so taps on the video or buttons also show the
     * header again; the event is still passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch shows the header again and hides it 10 seconds later
        val header = findViewById<LinearLayout>(R.id.lay_header_sharedplayer)
        header.visibility = View.VISIBLE
        val handlerCamControls = Handler()
        handlerCamControls.postDelayed(object : Runnable {
            override fun run() {
                val header = findViewById<LinearLayout>(R.id.lay_header_sharedplayer)
                header.visibility = View.GONE
            }
        },10000)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The media argument is not read; the view plays mVideoPath. Calling this again, as refresh
     * does, sets the path again and waits for a new prepared callback.
     */
    private fun createPlayer(media: String) {
        playerView = findViewById<IjkVideoView>(R.id.shared_video_view)
        playerView.setMediaController(null);
        playerView.setVideoPath(mVideoPath)
        playerView.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener {
            // Playback starts only after the stream is prepared, which is also when the loading
            // spinner goes away.
            override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                val progressBar = findViewById<ProgressBar>(R.id.pb_shared_player)
                progressBar.visibility = View.GONE
                playerView.start()
            }
        })
        playerView.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            // On any error the spinner is hidden and playback is stopped, leaving a blank view
            // until refresh is tapped.
            override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
                Log.d("System out", "Player Error: ")
                playerView.stopPlayback()
                val progressBar = findViewById<ProgressBar>(R.id.pb_shared_player)
                progressBar.visibility = View.GONE
                return false
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setSize(mVideoWidth, mVideoHeight)
    }

    /**
     * Stores the size first so a later rotation can reuse it, then returns early when the area is
     * at most 1, which also avoids dividing by a zero height.
     */
    private fun setSize(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        if (mVideoWidth * mVideoHeight <= 1) {
            return
        }
        if (holder != null && findViewById<IjkVideoView>(R.id.shared_video_view) != null) {
            var w = window.decorView.width
            var h = window.decorView.height
            var isPortrait =
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // Make the window dimensions match the current orientation
            if (w > h && isPortrait || w < h && !isPortrait) {
                val i = w
                w = h
                h = i
            }
            // Fit the video into the window keeping its aspect ratio
            val videoAR = mVideoWidth.toFloat() / mVideoHeight.toFloat()
            // Letterboxes by shrinking whichever side is too long. For example, a 1080x1920 window
            // with a 1920x1080 video gives a ratio of 0.5625, which is less than 1.78, so the
            // height becomes 1080/1.78, about 607.
            if (w.toFloat() / h.toFloat() < videoAR) {
                h = (w.toFloat() / videoAR).toInt()
            } else {
                w = (h.toFloat() * videoAR).toInt()
            }
            // The surface buffer keeps the video's own size, while the layout params below scale
            // the view.
            holder!!.setFixedSize(mVideoWidth, mVideoHeight)
            val lp = findViewById<IjkVideoView>(R.id.shared_video_view).layoutParams
            lp.width = w
            lp.height = h
            findViewById<IjkVideoView>(R.id.shared_video_view).layoutParams = lp
            findViewById<IjkVideoView>(R.id.shared_video_view).invalidate()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases the player and background playback, then ends the profiling that
        // onCreate began.
        playerView.stopPlayback()
        playerView.release(true)
        playerView.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
    }

    /**
     * Builds a new dialog on each call; only the close and refresh buttons are used, and the other
     * buttons are hidden.
     */
    private fun showBottomSheetDialog() {
        val view = layoutInflater.inflate(R.layout.bottomsheet_livestreaming, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)

        val ivDownLiveStreaming = view.findViewById<ImageView>(R.id.iv_down)
        ivDownLiveStreaming.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        val ivRefreshLiveStreaming = view.findViewById<ImageView>(R.id.iv_refresh)
        ivRefreshLiveStreaming.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val progressBar = findViewById<ProgressBar>(R.id.pb_shared_player)
                // The spinner is shown again because the prepared listener in createPlayer is what
                // hides it.
                progressBar.visibility = View.VISIBLE
                createPlayer(mVideoPath)
                dialog.dismiss()
            }
        })
        val ivSettingLiveStreaming = view.findViewById<ImageView>(R.id.iv_settings)
        ivSettingLiveStreaming.visibility = View.GONE
        val ivMuteLiveStreaming = view.findViewById<ImageView>(R.id.iv_mute)
        ivMuteLiveStreaming.visibility = View.GONE
        val ivShareCamLiveStreaming = view.findViewById<ImageView>(R.id.iv_shareCam)
        ivShareCamLiveStreaming.visibility = View.GONE
        val ivScreenShotLiveStreaming = view.findViewById<ImageView>(R.id.iv_screenshot)
        ivScreenShotLiveStreaming.visibility = View.GONE
        val ivSoundLiveStreaming = view.findViewById<ImageView>(R.id.iv_sound)
        ivSoundLiveStreaming.visibility = View.GONE

        dialog.show()
    }

}
