/*
 * Plays one video in a VideoView and hides its header bar after ten seconds. onCreate binds the
 * views first and only then reads the path from the launching intent and starts playback, because
 * playback uses the bound view.
 */
package com.belremex.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.utils.VmuktiMethodLib

class SavedVideoPlayerActivity:BaseActivity() {

    lateinit var video_view: VideoView
    lateinit var headerText: TextView
    lateinit var header_lay: LinearLayout
    lateinit var backBtn: ImageView
    var mVideopath = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saved_video_player)
        initViews()
        // Must follow initViews, because video_view is lateinit and is only assigned there.
        getUrlAndPlay()
    }

    private fun getUrlAndPlay() {
        val intent = getIntent()
        val extras = intent.extras
        // Without the "ftpvideopath" extra, the link left in VmuktiMethodLib.playlink is played.
        mVideopath = extras?.getString("ftpvideopath") ?: VmuktiMethodLib.playlink

        video_view.setVideoPath(mVideopath)
        // start is called right after setVideoPath, without waiting for a prepared callback.
        video_view.start()
    }

    private fun initViews() {

        video_view = findViewById(R.id.video_view_player)
        headerText = findViewById(R.id.tv_header_videoPlayer)
        backBtn = findViewById(R.id.iv_back_videoPlayer)
        header_lay = findViewById(R.id.lay_header_videoPlayer)
        // The header title is cleared, so the bar shows no text before it is hidden.
        headerText.setText("")

        // Hide the header after ten seconds
        val handler = Handler()
        // 10000 ms; the handler posts to the looper of the thread that runs initViews.
        handler.postDelayed({header_lay.visibility = View.GONE }, 10000)


    }
}
