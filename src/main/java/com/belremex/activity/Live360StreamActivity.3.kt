package com.belremex.activity

import android.content.Intent
import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belremex.BelremexApp
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.listner.ResponseListner
import com.belremex.utils.PanAndZoomListenerPTZ
import com.belremex.utils.SpinnerHelper
import com.asha.vrlib.MDVRLibrary
import com.muddzdev.pixelshot.PixelShot

import encoder.vmukti.provisioning.AppSettings
import encoder.vmukti.provisioning.OnAppSettingsListener

// Members used here and declared elsewhere in this class:
//   val bean: CameraBean
//   internal var tempPanx: Float
//   internal var tempPanY: Float
//   internal var tempZoom: Float
//   fun setImgType(imgType: String)
//   private fun refreshVideo(key: Int)
//   fun playVideo()
//   private fun setVideoUrl()
//   private fun showBottomSheetDialog()
//   private fun setDatepicker()
//   fun CreateBitmapFileManuallyScreenShot()
class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    private var vrLibrary: MDVRLibrary? = null
    lateinit var iv_back : ImageView
    lateinit var iv_thermal : ImageView
    lateinit var rv_history_list : RecyclerView
    lateinit var lay_bottom_menu : LinearLayout
    lateinit var lay_history_list : RelativeLayout
    lateinit var lay_history_video : RelativeLayout

    lateinit var lay_header : LinearLayout
    lateinit var iv_backvideoimg : ImageView
    lateinit var iv_playbtn : ImageView

    lateinit var pb_livestreaming : ProgressBar

    lateinit var tv_header : TextView

    lateinit var dt_picker : DatePicker
    lateinit var tv_land_zoom_per : TextView

    private var mPanZoomListener: PanAndZoomListenerPTZ? = null

    companion object{
        /**
         * Shared across instances so the thermal state survives recreating this activity; cleared
         * when leaving through the back button.
         */
        var isThermalRunning = false
        /**
         * Keys are the display mode values offered in the spinner; only keys 0 and 2 are listed.
         */
        private val sDisplayMode = SparseArray<String>()

        init {
            sDisplayMode.put(0, "SINGLE FISHEYE")
            sDisplayMode.put(2, "SINGLE PERSPECTIVE")
        }
    }

    private var ptzStatus = false
    private var runnableZoom: Runnable? = null

    private var getSettings: AppSettings? = null


    // Polls the pan and zoom state every second and turns the change since the last poll into one PTZ move.
    fun ZoomVideoStatus() {
        val handlerZoom = Handler()
        runnableZoom = object : Runnable {
            override fun run() {
                try {
                    // Read before the PTZ check because the zoom label below also needs it when
                    // PTZ is on.
                    val longitude = mPanZoomListener!!.currentZoomingStatus
                    // PTZ mode on the listener is reset every poll and set again only while the
                    // camera reports PTZ support.
                    mPanZoomListener!!.ptz = false
                    ptzStatus = false

                   if(bean.pTZStatus == true) {
                       ptzStatus = true
                       mPanZoomListener!!.ptz = true
                       val mvScreenStatus = mPanZoomListener!!.currentPanXStatus
                       val latitude  = mPanZoomListener!!.currentPanYStatus
                       var xPanDiff = 0f
                       var yPanDiff = 0f

                       var xPtzStatus =""
                       var yPtzStatus =""
                       // Direction sent to the camera; a move to the right keeps the default "r"
                       var zoomStatus = "r"
                       // Description of the detected move; stays empty when nothing moved
                       var panDiffStatus = ""

                       var zoomPos = 0

                       var currentZoom = longitude.toFloat()
                       var currentPanx = mvScreenStatus.toFloat()
                       var currentPanY = latitude.toFloat()


                        // Zoom takes priority: when the zoom changed in this poll, pan changes are
                        // ignored and only the zoom move is sent.
                        if (currentZoom != tempZoom) {
                                 if (currentZoom > tempZoom ){
                                     // Zooming in on screen is sent as "n" and zooming out as "f".
                                     panDiffStatus = " Pos : far PanDiff :" + (currentZoom - tempZoom)
                                     zoomStatus = "n"
                                     zoomPos = Math.round((currentZoom - tempZoom))
                                 }else{
                                     panDiffStatus = " Pos : near PanDiff :" + (tempZoom  - currentZoom)
                                     zoomStatus = "f"
                                     zoomPos = Math.round((tempZoom  - currentZoom))
                                 }
                                 // Zoom steps are scaled by 100, so a zoom change of 2.4 rounds to
                                 // 2 and becomes 200 before the cap below.
                                 zoomPos = zoomPos * 100
                        }else{
                                  if (currentPanx != tempPanx ) {

                                           if (currentPanx > tempPanx) {
                                                    xPanDiff = (currentPanx - tempPanx)
                                                    xPtzStatus = "r"
                                           }else{
                                                xPanDiff = (tempPanx  - currentPanx)
                                                xPtzStatus = "l"

                                           }
                                          // The vertical direction is only worked out when the
                                          // horizontal position changed; a purely vertical drag
                                          // leaves both deltas at zero.
                                          if (currentPanY > tempPanY) {
                                                  yPanDiff = (currentPanY - tempPanY)
                                                  yPtzStatus = "b"
                                            }else{
                                                  yPanDiff = (tempPanY  - currentPanY)
                                                  yPtzStatus = "t"
                                            }
                                    }
                                    // Only the larger of the two pan deltas is sent; equal deltas,
                                    // including both zero, send nothing because panDiffStatus
                                    // stays empty.
                                    if (xPanDiff > yPanDiff) {
                                            if (xPtzStatus.equals("l", ignoreCase = true)) {
                                                   panDiffStatus = " Pos : left PanDiff :" + xPanDiff
                                                   zoomPos = Math.round(xPanDiff)
                                                   zoomStatus = "l"
                                            }else{
                                                    panDiffStatus = " Pos : right PanDiff :" + xPanDiff
                                                    zoomPos = Math.round(xPanDiff)
                                            }
                                    }else{
                                            if (xPanDiff < yPanDiff) {
                                                   if (yPtzStatus.equals("t", ignoreCase = true)) {
                                                       panDiffStatus = " Pos : top PanDiff :" + yPanDiff
                                                       zoomPos = Math.round(yPanDiff)
                                                       zoomStatus = "t"
                                                   }else{
                                                        panDiffStatus = " Pos : bottom PanDiff :" + yPanDiff
                                                        zoomPos = Math.round(yPanDiff)
                                                        zoomStatus = "b"
                                                   }
                                            }
                                    }
                          }
                          // The baseline is updated on every PTZ poll, so each move covers only
                          // the change since the previous second, not since the start.
                          tempZoom = currentZoom
                          tempPanx = currentPanx
                          tempPanY = currentPanY

                      if (!panDiffStatus.equals("", ignoreCase = true)) {
                               var zoomPos2 = zoomPos
                               // Moves larger than 1000 are capped at 1000; a pan delta of 1500.4
                               // rounds to 1500 and is sent as 1000.
                               if (zoomPos > 1000 )
                               {
                                   zoomPos2 = 1000
                               }
                               // The config is filled on this thread and pushed on a pool thread,
                               // so a later poll can overwrite the fields before the push reads
                               // them.
                               setPTZConfig(zoomStatus, zoomPos2)
                               val longOperation = AsyncSetMqttPlayer()
                               longOperation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

                      }
                   }

                   if(bean.pTZStatus == true) {
                       // The first three characters of the zoom status are shown as the zoom
                       // factor, for example "1.0" or "2.5"; a status shorter than three
                       // characters throws and is swallowed by the catch below.
                       var nVal = longitude.substring(0, 3)

                       // At a zoom of exactly "1.0" the zoom label and the display mode spinner
                       // are hidden; any other value shows both.
                       if (nVal.equals("1.0")) {
                          tv_land_zoom_per!!.setVisibility(View.INVISIBLE)
                           findViewById<Spinner>(R.id.spinner_display).setVisibility(View.INVISIBLE)
                       } else {
                           tv_land_zoom_per!!.setVisibility(View.VISIBLE)

                           findViewById<Spinner>(R.id.spinner_display).setVisibility(View.VISIBLE)
                       }

                       Log.d("System out", "New Zoom: " + longitude.substring(0, 3) + " X")
                       tv_land_zoom_per.setText(longitude.substring(0, 3) + " X")
                   }
                } catch (e: Exception) {
                    // Any failure, including an unset listener, is only logged so the poll keeps
                    // rescheduling.
                    e.printStackTrace()
                }
                // Rescheduled outside the try so one failed poll does not stop polling.
                handlerZoom.postDelayed(runnableZoom, 1000)

            }
        }
        handlerZoom.post(runnableZoom)
    }

    /**
     * Every position field is cleared first so only the one direction in `val` carries moveVal; an
     * unknown direction leaves all of them at zero. Nothing happens until settings have been
     * loaded into getSettings.
     */
    private fun setPTZConfig(`val`: String, moveVal: Int) {
            if (getSettings == null)
            {
               return
            }

            val config = getSettings!!.ptzCfg
            config.currPanPos = 0
            config.currTiltPos = 0
            config.currZoomPos = 0
            config.downPos = 0
            config.farPos = 0
            config.leftPos = 0
            config.nearPos = 0
            config.rightPos = 0
            config.upPos = 0

            if (`val`.equals("l", ignoreCase = true)) {
                config.leftPos = moveVal
            } else if (`val`.equals("r", ignoreCase = true)) {
                config.rightPos = moveVal
            } else if (`val`.equals("t", ignoreCase = true)) {
                config.upPos = moveVal
            } else if (`val`.equals("b", ignoreCase = true)) {
                config.downPos = moveVal
            } else if (`val`.equals("f", ignoreCase = true)) {
                config.farPos = moveVal
            } else if (`val`.equals("n", ignoreCase = true)) {
                config.nearPos = moveVal
            }
    }

    /**
     * Pushes the current settings off the main thread; the result string is unused.
     */
    inner class AsyncSetMqttPlayer : AsyncTask<String, String, String>() {
        protected override fun doInBackground(vararg params: String): String? {
            setSettingCall()

            return ""
        }

    }

    private fun getSettingCall(uuid: String)
    {
        (application as BelremexApp).getSettings(uuid)
    }

    /**
     * Does nothing while settings are not loaded, so moves before that are dropped.
     */
    private fun setSettingCall()
    {
        if (getSettings!=null) {
            BelremexApp.app!!.setSettings(getSettings!!)
        }
    }

    private fun initViews() {
        iv_playbtn = findViewById(R.id.iv_playbtn_360_live)

        lay_history_list =  findViewById(R.id.lay_history_list_360_live)
        rv_history_list = findViewById(R.id.rv_history_list_360_live)
        iv_back = findViewById(R.id.iv_back_360_live)
        dt_picker = findViewById(R.id.dt_picker_360_live)
        lay_header = findViewById(R.id.lay_header_360_live)
        lay_bottom_menu = findViewById(R.id.lay_bottom_menu_360_live)
        lay_history_video = findViewById(R.id.lay_video_360_live)

        tv_header = findViewById(R.id.tv_header_360_live)
        tv_land_zoom_per = findViewById(R.id.zoomPersontage_360_live)

        pb_livestreaming = findViewById(R.id.pb_livestreaming_360_live)
        iv_backvideoimg = findViewById(R.id.iv_backvideoimg_360_live)
        iv_thermal = findViewById(R.id.iv_thermal_360_live)

        val helper = SpinnerHelper.with(this).setData(sDisplayMode)
        // vrLibrary must already be created before initViews runs, or this throws.
        helper.setDefault(vrLibrary!!.displayMode)
                .setClickHandler(object :SpinnerHelper.ClickHandler{
                    override fun onSpinnerClicked(index: Int, key: Int, value: String?) {
                        Log.d("System out", "Mode: $key")
                        refreshVideo(key)
                    }

                }).init(R.id.spinner_display)


        // The screenshot is taken before the sheet opens so the sheet itself is not captured.
        lay_bottom_menu.setOnClickListener {
            CreateBitmapFileManuallyScreenShot()
            setImgType("Automatic")
            showBottomSheetDialog()

        }
        iv_back.setOnClickListener {
            isThermalRunning = false
            // Returning clears the whole task so this activity and anything below it are not left
            // on the back stack.
            startActivity(Intent(this@Live360StreamActivity, MainActivity::class.java))
            finishAffinity()
        }
        // Toggles the thermal state and its icon, then rebuilds the video URL so the stream
        // switches to match.
        iv_thermal!!.setOnClickListener {
            if (!isThermalRunning) {
                isThermalRunning = true

                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon_blue))

            }
            else
            {
                isThermalRunning = false
                iv_thermal.setImageDrawable(resources.getDrawable(R.drawable.ic_thermal_icon))

            }
            setVideoUrl()

           }

        iv_playbtn.setOnClickListener {
            playVideo()
        }

        findViewById<ImageView>(R.id.ic_date_picker_360_live).setOnClickListener {
            setDatepicker()
        }
    }

}
