package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer{


    private val mMediaPlayerWrapper = MediaPlayerWrapper()

    lateinit var iv_sound: ImageView

    lateinit var runnable: Runnable
    lateinit var runnableRefresh: Runnable
    lateinit var runnablee: Runnable


    private var vRLibrary: MDVRLibrary? = null

    private var getSettings: AppSettings? = null
    private var mClient: VMqttClient? = null

    private var mqttIpGet: Boolean = false
    private var mqttIpAddr: String? = null

    lateinit var vObject: VmuktiObject

    private var ptzStatus = false

    private var anim: RotateAnimation? = null

    private var holder: SurfaceHolder? = null


    lateinit var handler: Handler

    private var handlerRefresh = Handler()

    var ReciverSetting: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }


    companion object {
        private var flagRotation = false
    }


    private var handlerr = Handler()
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    /**
     * Written from the UI thread and read from the talkback thread, hence volatile.
     */
    @Volatile
    private var mIsRunning = false

    @Volatile
    private var mIsAudioActive = false


    @Volatile
    private var mIsAudioActiveForSiren = false

    private var sirenStatus = false
}
