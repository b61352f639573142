/*
 * Plays the video whose path arrives in the "ftpvideopath" intent extra, using a video view with
 * an attached media controller. Playback starts only when the view reports it is prepared, and an
 * error stops playback. On rotation the view's height is set to the full display height in
 * landscape or to a fixed dimension in portrait. Pausing the activity stops playback.
 */
package com.belremex.FTP

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import com.belremex.R
import kotlinx.android.synthetic.main.activity_fragment_f_t_p_stream_player.*
import tv.danmaku.ijk.media.player.widget.media.AndroidMediaController
import kotlin.math.roundToInt

class FragmentFTPStreamPlayer : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_f_t_p_stream_player)
        createPlayer()
        iv_back.setOnClickListener { finish() }

    }

    private fun createPlayer() {
        val videoPath=intent.getStringExtra("ftpvideopath")
        val mediaController= AndroidMediaController(this, false)
        ftp_player_view.setMediaController(mediaController)
        ftp_player_view.setVideoPath(videoPath)
        ftp_player_view.setOnPreparedListener {
            ftp_player_view.start()
        }
        // Stops the player and returns false, so the error is reported as not handled by this
        // listener.
        ftp_player_view.setOnErrorListener {mp, what, extra ->
            Log.d("System out","Player Error: ")
            ftp_player_view.stopPlayback()
            return@setOnErrorListener false

        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val displayMetrics = DisplayMetrics()
        // Reads the display size at the moment of the change, so landscape height follows the
        // rotated screen.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ftp_player_view.layoutParams.height = height
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ftp_player_view.layoutParams.height = resources.getDimension(R.dimen._200sdp).roundToInt()

        }
    }

    override fun onPause() {
        super.onPause()
        // Nothing in this activity restarts playback afterwards, so coming back to the screen does
        // not resume the video.
        ftp_player_view.stopPlayback()
    }
}
