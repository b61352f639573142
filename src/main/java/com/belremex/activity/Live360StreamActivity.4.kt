package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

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

    private var isRunning = false

    companion object {
        /**
         * Companion fields are shared by all instances and persist across activity recreation.
         */
        private var flagRotation = false
        private var isThermalRunning = false
    }
}
