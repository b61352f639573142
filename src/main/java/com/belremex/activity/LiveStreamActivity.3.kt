package com.belremex.activity

import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.app.PictureInPictureParams
import android.content.Intent
import android.util.Log
import android.util.Rational
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class LiveStreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    lateinit var btn_PIP: ImageView
    lateinit var dt_picker: DatePicker
    private var getSettings: AppSettings? = null
    lateinit var iv_back: ImageView
    lateinit var iv_backvideoimg: ImageView
    lateinit var iv_playbtn: ImageView
    lateinit var iv_thermal: ImageView
    lateinit var lay_bottom_menu: LinearLayout
    lateinit var lay_header: LinearLayout
    lateinit var lay_history_list: RelativeLayout
    lateinit var lay_history_video: RelativeLayout
    private var mPanZoomListener: PanAndZoomListenerPTZ? = null
    private var mVideoHeight: Int = 0
    private var mVideoWidth: Int = 0
    lateinit var pb_livestreaming: ProgressBar
    private var runnableZoom: Runnable? = null
    lateinit var rv_history_list: RecyclerView
    lateinit var tv_header: TextView
    lateinit var tv_land_zoom_per: TextView
    private var videoViewHeight: Int = 0
    private var videoViewWidth: Int = 0
    lateinit var video_view: IjkVideoView

    private var ptzStatus: Boolean = false

    // Polls the pan/zoom gesture state every second and turns changes into PTZ moves.
    fun ZoomVideoStatus() {
        val r = 1000
        var h = Handler()
        runnableZoom = object : Runnable {
            public override fun run() {
                try {
                    val CurrentZoomingStatus = mPanZoomListener!!.currentZoomingStatus
                    mPanZoomListener!!.ptz = false
                    ptzStatus = false

                    if (bean.pTZStatus == true) {
                        ptzStatus = true
                        mPanZoomListener!!.ptz = true
                        var currentPanXStatus = mPanZoomListener!!.currentPanXStatus
                        var currentPanYStatus = mPanZoomListener!!.currentPanYStatus
                        var Zoom = CurrentZoomingStatus.toFloat()
                        val PanX = currentPanXStatus.toFloat()
                        val PanY = currentPanYStatus.toFloat()
                        var x = 0f
                        var y = 0
                        var dT = 1
                        var PanX_M = "M"
                        var PanDiff = ""
                        // A zoom change takes priority over panning: when zoom moved in this tick,
                        // any pan movement is ignored and only the zoom command is sent.
                        if (Zoom != tempZoom) {
                            if (Zoom > tempZoom) {
                                PanDiff = " Pos : far"
                                // The zoom delta is rounded before scaling, so a change of 0.4
                                // sends nothing useful (0 * 100 = 0) while 1.6 becomes 2 * 100 =
                                // 200.
                                x = (Zoom - tempZoom)
                                y = Math.round(x)
                                y = y * 100
                                // Zooming in maps to the "n" command and zooming out to "f";
                                // setPTZConfig writes them to nearPos and farPos respectively.
                                PanX_M = "n"
                                PanDiff = PanDiff + " PanDiff :" + x
                            } else {
                                PanDiff = " Pos : near"
                                x = (tempZoom - Zoom)
                                y = Math.round(x)
                                y = y * 100
                                PanX_M = "f"
                                PanDiff = PanDiff + " PanDiff :" + x
                            }
                        } else {
                            var differenceX = 0f
                            var differenceY = 0f
                            var PanDiff_X = ""
                            var PanDiff_Y = ""
                            // The vertical direction is only computed when X changed; a pure
                            // vertical drag with identical X leaves both differences at 0 and
                            // sends no move.
                            if (PanX != tempPanx) {
                                if (PanX > tempPanx) {
                                    PanDiff_X = "r"
                                    differenceX = (PanX - tempPanx)
                                } else {
                                    PanDiff_X = "l"
                                    differenceX = (tempPanx - PanX)
                                }
                                if (PanY > tempPanY) {
                                    PanDiff_Y = "b"
                                    differenceY = (PanY - tempPanY)
                                } else {
                                    PanDiff_Y = "t"
                                    differenceY = (tempPanY - PanY)
                                }
                            }
                            // Equal X and Y differences (including both zero) pick no direction,
                            // so PanDiff stays empty and no command is sent this tick.
                            if (differenceX > differenceY) {
                                if (PanDiff_X.equals("l", ignoreCase = true)) {
                                    PanDiff = " Pos : left"
                                    PanX_M = "l"
                                    // dT is 1, so pan moves are the rounded pixel difference
                                    // itself, e.g. a 37.6 shift sends 38.
                                    y = Math.round(differenceX)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceX
                                } else {
                                    PanDiff = " Pos : right"
                                    PanX_M = "r"
                                    y = Math.round(differenceX)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceX
                                }
                            } else if (differenceX < differenceY) {
                                if (PanDiff_Y.equals("t", ignoreCase = true)) {
                                    PanDiff = " Pos : top"
                                    PanX_M = "t"
                                    y = Math.round(differenceY)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceY
                                } else {
                                    PanDiff = " Pos : bottom"
                                    PanX_M = "b"
                                    y = Math.round(differenceY)
                                    y = y * dT
                                    PanDiff = PanDiff + " PanDiff :" + differenceY
                                }
                            }
                        }
                        // The baseline is updated every tick, so each command carries only the
                        // change since the previous second, not since the gesture began.
                        tempZoom = Zoom
                        tempPanx = PanX
                        tempPanY = PanY
                        // An empty PanDiff means no direction was chosen, which is the only case
                        // where the camera is not sent a move.
                        if (!PanDiff.equals("", ignoreCase = true)) {
                            // Moves are capped at 1000 for both zoom (steps of 100) and pan
                            // values.
                            if (y > 1000) {
                                y = 1000
                            }
                            setPTZConfig(PanX_M, y)
                            // The settings upload runs off the main thread because this runnable
                            // executes on the main looper.
                            AsyncSetMqttPlayer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }

                    if (bean.pTZStatus) {
                        // The first three characters are shown as the zoom factor, so "1.0" (or
                        // any value starting with it) hides the label; a status shorter than three
                        // characters throws here and is swallowed by the catch below.
                        if (CurrentZoomingStatus.substring(0, 3) == "1.0") {
                            tv_land_zoom_per.visibility = View.INVISIBLE
                        } else {
                            tv_land_zoom_per.visibility = View.VISIBLE
                        }
                        Log.d("System out", "New Zoom: " + CurrentZoomingStatus.substring(0, 3) + " X")
                        tv_land_zoom_per.text = CurrentZoomingStatus.substring(0, 3) + " X"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Rescheduling happens after the try block, so the loop never stops on its own;
                // nothing shown removes the callback.
                h.postDelayed(runnableZoom, r.toLong())
            }
        }
        h.post(runnableZoom)
    }

    inner class AsyncSetMqttPlayer : AsyncTask<String?, String?, String?>() {
        override fun doInBackground(vararg params: String?): String? {
            setSettingCall()
            return ""
        }
    }

    /**
     * All directional fields are reset first so that exactly one direction carries a value per
     * command; an unknown pos leaves every field at 0.
     */
    private fun setPTZConfig(pos: String, moveVal: Int) {
        // A local copy of the nullable field allows smart casting in the null check below.
        val getSettings = getSettings
        if (getSettings != null) {
            getSettings.ptzCfg.currPanPos = 0
            getSettings.ptzCfg.currTiltPos = 0
            getSettings.ptzCfg.currZoomPos = 0
            getSettings.ptzCfg.downPos = 0
            getSettings.ptzCfg.farPos = 0
            getSettings.ptzCfg.leftPos = 0
            getSettings.ptzCfg.nearPos = 0
            getSettings.ptzCfg.rightPos = 0
            getSettings.ptzCfg.upPos = 0
            if (pos.equals("l", ignoreCase = true)) {
                getSettings.ptzCfg.leftPos = moveVal
            } else if (pos.equals("r", ignoreCase = true)) {
                getSettings.ptzCfg.rightPos = moveVal
            } else if (pos.equals("t", ignoreCase = true)) {
                getSettings.ptzCfg.upPos = moveVal
            } else if (pos.equals("b", ignoreCase = true)) {
                getSettings.ptzCfg.downPos = moveVal
            } else if (pos.equals("f", ignoreCase = true)) {
                getSettings.ptzCfg.farPos = moveVal
            } else if (pos.equals("n", ignoreCase = true)) {
                getSettings.ptzCfg.nearPos = moveVal
            }
        }
    }

    private fun getSettingCall(uuid: String) {
        val app = application as BelremexApp
        app.getSettings(uuid)
    }

    private fun setSettingCall() {
        // Does nothing until settings have been stored in getSettings; the upload always sends the
        // whole settings object including the PTZ fields set above.
        if (getSettings != null) {
            BelremexApp.app!!.setSettings(getSettings!!)
        }
    }

    private fun initViews() {
        iv_playbtn = findViewById(R.id.iv_playbtn)

        video_view = findViewById(R.id.simple_player)
        lay_history_list = findViewById(R.id.lay_history_list)
        rv_history_list = findViewById(R.id.rv_history_list)
        iv_back = findViewById(R.id.iv_back)

        dt_picker = findViewById(R.id.dt_picker)
        lay_header = findViewById(R.id.lay_header)
        lay_bottom_menu = findViewById(R.id.lay_bottom_menu)
        lay_history_video = findViewById(R.id.lay_video)
        tv_header = findViewById(R.id.tv_header)
        tv_land_zoom_per = findViewById(R.id.zoomPersontage)
        pb_livestreaming = findViewById(R.id.pb_livestreaming)
        iv_backvideoimg = findViewById(R.id.iv_backvideoimg)
        iv_thermal = findViewById(R.id.iv_thermal)
        btn_PIP = findViewById(R.id.btn_PIP)

        lay_bottom_menu.setOnClickListener(View.OnClickListener {
            CreateBitmapFileManuallyScreenShot()
            setImgType("Automatic")
            showBottomSheetDialog()
        })

        iv_back.setOnClickListener(View.OnClickListener {
            // The thermal flag lives in the companion object and outlives this activity, so it is
            // cleared before leaving.
            isThermalRunning = false
            startActivity(Intent(this@LiveStreamActivity, MainActivity::class.java))
            // finishAffinity closes every activity in the task, so MainActivity becomes the only
            // screen left.
            finishAffinity()
        })
        btn_PIP.setOnClickListener(View.OnClickListener {
            minimize()
        })

        iv_thermal.setOnClickListener{
            // Toggling the flag changes the icon and then reloads the stream via setVideoUrl,
            // which presumably reads the flag.
            if (!isThermalRunning) {
                isThermalRunning = true
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))
            } else {
                isThermalRunning = false
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))

            }
            setVideoUrl()
        }

        iv_playbtn.setOnClickListener {
            playVideo()
        }

        findViewById<ImageView>(R.id.ic_date_picker).setOnClickListener(View.OnClickListener {
            setDatepicker()
        })
    }

    /**
     * PictureInPictureParams.Builder exists only from API 26, yet this initializer runs on
     * construction regardless of the annotation on minimize.
     */
    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun minimize() {
        mVideoHeight = videoViewHeight
        mVideoWidth = videoViewWidth
        Log.d("System out", "Width : " + videoViewWidth + " X Height: " + videoViewHeight)
        // Rational with a zero height (sizes not yet measured) is invalid for picture-in-picture
        // and makes entering the mode fail; the result of the first build() is unused, the builder
        // keeps the ratio.
        mPictureInPictureParamsBuilder.setAspectRatio(Rational(videoViewWidth, videoViewHeight)).build()
        enterPictureInPictureMode(mPictureInPictureParamsBuilder.build())
    }
    companion object {
        /**
         * Shared across all instances of this activity, so the thermal state survives recreation
         * and new launches within the process.
         */
        var isThermalRunning: Boolean = false
    }
}
