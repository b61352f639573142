package com.belremex.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.utils.VmuktiObject
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * History playback screen: builds the recorded HLS stream URL for the selected camera
 * and plays it in the ijkplayer view.
 */
class HistoryPlayerActivityHLS : BaseActivity() {
    var position: Int = 0
    val handlePostTime: Int = 0
    var lastAvailablePos: Int = 0
    val offset: Int = 0
    var lVal: Int = 0
    var oldlVal: Int = 0
    internal lateinit var timeFound: String

    private var streamName: String? = null

    lateinit var videotype: String
    lateinit var videoFileName: Array<String>
    lateinit var videoSummaryFileName: Array<String>
    lateinit var alertList: Array<String>

    var startDataPos: Long = 0
    lateinit var endTime: TextView
    var left: Int = 0
    internal var dateStr: String? = null

    lateinit var dialogVideo: Dialog
    lateinit var dialogSummary: Dialog
    lateinit var dialogExit: Dialog
    lateinit var tv_title: TextView
    lateinit var tv_titleSum: TextView
    lateinit var tv_cancle: TextView
    lateinit var tv_ok: TextView
    lateinit var tv_okSum: TextView
    lateinit var tv_cancleSum: TextView
    lateinit var iv_alert_down: ImageView

    lateinit var btn_cancelclip: ImageView
    lateinit var btn_downloadclip: Button

    lateinit var rel_scroll:RelativeLayout
    private var flagRotation: Boolean = false
    private var vObject = VmuktiObject.getInstance(this as Activity)
    private var recUrl: String = ""
    var manualScroll: Boolean = false
    lateinit var beanCamera: CameraBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_player)
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        beanCamera= vObject.beanCamera
        flagRotation = false
        getDateData()
        initViews()
        setVideoURL()
        setOriantionBaseLayout()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so on first start the URL is built and the player is
        // set up twice.
        setVideoURL()
    }

    private fun setVideoURL() {
        if (beanCamera != null) {
            val cameraUrl = beanCamera.getCameraurl()
            val data: List<String> = cameraUrl.split(":")
            val urlPath = data[1]
            val url = urlPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (LiveStreamActivity.isThermalRunning) {
                // Thermal playback reads a separate stream whose name carries the "-thermal"
                // suffix.
                recUrl = "http://" + data[0] + ":8080/" + url[1] + "/" + streamName + "-thermal/" + dateStr + ".m3u8"
            } else {
                recUrl = "http://" + data[0] + ":8080/" + url[1] + "/" + streamName + "/" + dateStr + ".m3u8"
            }
            Log.d("System out","recURL: "+ recUrl)
            playIjkplayer()
        }
        rel_scroll.visibility = View.VISIBLE
        flagRotation = false
        iv_backhistoryimg.visibility = View.VISIBLE
        pb_historystreaming.visibility = View.VISIBLE
        // Each call queues another 10 s hide; earlier pending hides are never cancelled, so the
        // header can vanish sooner than 10 s after the latest touch.
        Handler().postDelayed({ lay_history_header.visibility = View.GONE }, 10000)
    }

    private fun playIjkplayer() {
        Log.d("Sytem out","Play IJKPLAYER")
        history_view.setMediaController(null)
        history_view.setVideoPath(recUrl)
        history_view.setOnPreparedListener { mp ->
            history_view.start()
            flagRotation = true
            iv_backhistoryimg.visibility = View.GONE
            pb_historystreaming.visibility = View.GONE
            history_view.visibility = View.VISIBLE
            saved_view.visibility = View.GONE
        }
        history_view.setOnErrorListener { mp, what, extra ->
            Log.d("System out","Player Error: ")
            pb_historystreaming.visibility = View.GONE
            // Returning false lets the view run its default error handling.
            false
        }
        // Seek is issued right after setVideoPath, before prepare finishes; position is cleared so
        // a later resume starts from the beginning.
        if (position > 0) {
            history_view.seekTo(position)
            position = 0
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Any touch shows the header again and schedules it to hide after 10 s.
        lay_history_header.visibility = View.VISIBLE
        Handler().postDelayed({ lay_history_header.visibility = View.GONE }, 10000)
        return super.dispatchTouchEvent(ev)
    }


}
