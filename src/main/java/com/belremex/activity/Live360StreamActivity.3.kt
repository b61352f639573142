package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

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

}
