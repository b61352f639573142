/*
 * Runs a screen that plays a 360-degree video stream and reacts to MQTT connection events.
 * initContent reads the MQTT settings and the saved siren state, inflates the layout and builds an
 * MDVRLibrary renderer on gl_360_stream, with its player supplied by MediaPlayerWrapper. The first
 * time the player is prepared, the video's own width and height set the size of the media
 * controller overlay. The siren dialog listeners switch the siren flags and icon on or off, and
 * handlerFlag takes the MQTT state flags for an online camera, registering the receiver or
 * reconnecting after the connection is lost.
 */
package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {
    /**
     * A Handler built with no argument uses the looper of the thread that creates the activity,
     * normally the main thread, so anything posted to it runs there.
     */
    var handlerRefresh: Handler = Handler()
    //Video stream
    lateinit var pb_livestreaming: ProgressBar
    private var isRunning = false
    private var isPlay = false
    var isRegistered = false

    lateinit var lay_header: LinearLayout
    lateinit var iv_backvideoimg: ImageView
    lateinit var iv_sound: ImageView

    lateinit var runnablee: Runnable
    lateinit var runnableRefresh: Runnable
    var handlerr: Handler = Handler()

    lateinit var dlg_share_cam: Dialog
    private var Sirendialog: Dialog? = null

    /**
     * Volatile so that a write made on one thread is seen by reads on another thread without extra
     * locking; the siren flag below is marked the same way.
     */
    @Volatile
    private var mIsAudioActive = false
    @Volatile
    private var mIsAudioActiveForSiren = false
    private var sirenStatus = false
    var vRLibrary:MDVRLibrary?=null
    lateinit var iv_thermal: ImageView
    private var ptzStatus = false
    internal var tempZoom = 0f
    var imgType: String = ""
    var videoPrepared = false

    private var mPanZoomListener: PanAndZoomListenerPTZ? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0
    private var videoViewWidth = 0
    private var videoViewHeight = 0

    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_history_list: RelativeLayout
    lateinit var tv_land_zoom_per: TextView

    internal var recordingList: ArrayList<StreamTimeInfo>? = null
    internal var diffTimeMillSArrStartTime = ArrayList<String>()
    internal var diffTimeMillSArrEndTime = ArrayList<String>()
    var twoHourSlotArr = IntArray(288)

    /**
     * In the companion object, so one value is shared by every instance of the activity and
     * outlives any single one; the prepared listener sets it to true.
     */
    companion object {
        private var flagRotation = false
    }
    private var uuid: String? = null

    // From Live360StreamActivity.kt: the field forms that the merge did not pick (holder is
    // built nullable, as setSize checks it; the siren listeners come from piece 9; recordingList
    // is built nullable, as the playlist parsers return it), and the members written against
    // another base class: initContent, tag, and the MQTT handlerFlag (sPrefs, PreferenceKeys,
    // Constant/Contants, logger, clientSelection, OnConnect/OnDisconnect, registerMQTTReceiver,
    // llAdView, mRatioVideo, iv_control, bean.streamUrl/isOnLine, MediaPlayerWrapper(fromStart, bean)).
    private lateinit var holder: SurfaceHolder
    /**
     * Sirendialog must already exist when this runs, which initContent ensures; if it were null,
     * the !! would throw. Confirming turns on both siren flags and shows the siren_on icon.
     */
    private var clickOnDlgSirenOk: View.OnClickListener = View.OnClickListener {
        Sirendialog!!.dismiss()
        mIsAudioActiveForSiren = true
        sirenStatus = true
        iv_sound.setImageResource(R.drawable.siren_on)
    }
    /**
     * Cancelling only closes the dialog and leaves the siren flags and icon unchanged.
     */
    private var clickOnDlgSirenCancel: View.OnClickListener = View.OnClickListener {
        Sirendialog!!.dismiss()
    }
    private var recordingList: ArrayList<StreamTimeInfo> = ArrayList()

    /**
     * Lint requires every caller to run on API 26 or higher.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initContent() {
        getSettings = BelremexApp.app!!.mqttAppSettings
        mClient = VMqttClient.getInstance(this, this)
        // Restores the saved siren state, which is false when the key has never been written.
        sirenStatus = sPrefs.getBoolean(PreferenceKeys.SIREN_STATUS, false)
        isRunning = true
        setContentView(R.layout.activity_360_video_stream)

        // The dialog is created once here, and the two siren listeners dismiss this same instance.
        Sirendialog = Dialog(this, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen)

        arrayListMotionAlert = ArrayList()
        // Seeded with a single "0" entry, so the list is not empty when it is first read.
        arrayListMotionAlert!!.add("0")

        llAdView.visibility = View.GONE

        // Attaches the prepared and error listeners only while videoPrepared is false, so later
        // asVideo callbacks do not set up the layout a second time.
        vRLibrary = MDVRLibrary.with(this)
            .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
            .interactiveMode(MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH)
            .asVideo { surface ->
                if (!videoPrepared) {
                    surface?.setOnPreparedListener { mp ->
                        flagRotation = true
                        mVideoWidth = mp.videoWidth
                        mVideoHeight = mp.videoHeight

                        Log.e(TAG, "initContent: $videoViewHeight $videoViewHeight $mVideoWidth  $mVideoHeight")
                        // For example, a 1920x1080 video takes this branch: its height becomes
                        // getDP(270) and its width is taken from mRatioVideo. A 1080x1920 video,
                        // or a square one where the two are equal, takes the else branch, which
                        // sets only the width to getDP(335) and leaves videoViewHeight at its
                        // previous value, which is 0 the first time.
                        if (mVideoWidth > mVideoHeight) {
                            videoViewHeight = getDP(270)
                            videoViewWidth = mRatioVideo.width

                            val laverparam = mRatioVideo.layoutParams as LinearLayout.LayoutParams

                            laverparam.setMargins(getDP(10), getDP(5), getDP(10), 0)
                            mRatioVideo.layoutParams = laverparam
                        } else {
                            videoViewWidth = getDP(335)
                            val laverparam = mRatioVideo.layoutParams as LinearLayout.LayoutParams
                            laverparam.setMargins(getDP(10), getDP(5), getDP(10), 0)
                            mRatioVideo.layoutParams = laverparam
                        }

                        // The overlay is centered at the computed size and drawn at half opacity;
                        // if mMediaController is null, the safe calls make both steps do nothing.
                        val layoutParams =
                            LayoutParams(videoViewWidth, videoViewHeight)

                        layoutParams.gravity = Gravity.CENTER

                        mMediaController?.layoutParams = layoutParams
                        mMediaController?.alpha = 0.5f
                        videoPrepared = true
                    }
                    // After any playback error, the play button appears again 5000 ms later on the
                    // thread that received the error. The listener returns true to report the
                    // error as handled.
                    surface?.setOnErrorListener { _, _, _ ->
                        try {
                            // show the play button again a few seconds after a playback error
                            Handler().postDelayed({
                                iv_playbtn.visibility = View.VISIBLE
                            }, 5000)


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        true
                    }
                }


            }
            .ifNotSupport { mode ->
                val tip: String = when (mode) {
                    MDVRLibrary.INTERACTIVE_MODE_MOTION -> "onOrientationSensor"
                    MDVRLibrary.INTERACTIVE_MODE_TOUCH -> "onTouchEvent"
                    MDVRLibrary.INTERACTIVE_MODE_CARDBOARD -> "CardBoard"
                    MDVRLibrary.INTERACTIVE_MODE_MOTION_WITH_TOUCH -> "onOrientationSensor&Touch"
                    MDVRLibrary.INTERACTIVE_MODE_CARDBOARD_WITH_TOUCH -> "CardBoard&Touch"
                    else -> "CardBoard&Touch"
                }
                String.format("%s not supported with this interactive mode %s", mode, tip)
            }
            .playerFactory {
                // The lambda's last expression, player, is the value handed back to the library.
                val player =
                    MediaPlayerWrapper(
                        fromStart,
                        bean
                    )

                Log.i(TAG, "initContent: ${player}")
                player
            }
            .defaultProjection()

            .ifNotSupport {
                // Closes the activity when the interactive mode is not supported.
                finish()
            }
            .build(findViewById(R.id.gl_360_stream))


        Log.e(TAG, "initContent: $bean")
    }

    override val tag: String
        get() = this.TAG

    /**
     * Handles the MQTT state broadcasts.
     *
     * @param flag flag
     * @param msgFlag msgFlag
     */
    private fun handlerFlag(flag: Int, msgFlag: Int) {
        // Any exception thrown below is caught by the outer catch and dropped, so this method
        // never throws to its caller.
        Log.i("Handler", "handlerFlag $flag $msgFlag")

        try {
            if (bean.streamUrl != null) {
                // This check runs before the online test, so a stream URL without "main" turns PTZ
                // off and hides the control even when the camera is offline.
                if (!bean.streamUrl!!.contains("main")) {
                    ptzStatus = false

                    iv_control!!.visibility = View.GONE
                }

                if (bean != null) {
                    // Flags are handled only for an online camera; an offline bean ignores every
                    // flag.
                    if (bean.isOnLine)
                        when (flag) {

                            // The receiver is registered only when MQTT is enabled in the
                            // settings.
                            Constant.MQTTConnected -> if (getSettings!!.useMQTT)
                                registerMQTTReceiver()


                            // Publish and MessageArrived only log the registered app ID; if
                            // reading it fails, the exception text is logged instead.
                            Contants.Publish -> {
                                try {
                                    logger("publish_" + getSettings!!.registeredAppID, false)
                                } catch (e: Exception) {
                                    logger("publish_" + e.toString(), false)
                                }

                            }
                            Contants.MessageArrived -> {
                                try {
                                    logger("messgearrived_" + getSettings!!.registeredAppID, false)
                                } catch (e: Exception) {
                                    logger("messgearrived_" + e.toString(), false)
                                }

                            }
                            // Reconnects only when MQTT is enabled and clientSelection is 0;
                            // otherwise a lost connection is just logged.
                            Contants.connectionLost -> {
                                try {
                                    if (getSettings!!.useMQTT) {
                                        logger("consLost_" + getSettings!!.registeredAppID, false)
                                        if (clientSelection == 0) {
                                            /**
                                             * Below code is added for network type change(from mobile data to wifi vice versa)
                                             * */
                                            if (sPrefs.getBoolean(
                                                    PreferenceKeys.Preferences.IS_NETWORK_DATA_CHANGE_MQTT_CONNECTION,
                                                    false
                                                )
                                            ) {
                                                // When the network-change preference is set, the
                                                // client disconnects before it connects again, and
                                                // the flag is then cleared, so the next lost
                                                // connection takes the else branch, which only
                                                // reconnects.
                                                logger(
                                                    "called_publishMsg_RegisterID_isnetworkDataChange",
                                                    false
                                                )
                                                OnDisconnect()
                                                OnConnect(1, mqttIpAddr)
                                                // apply() writes the preference in the background
                                                // without waiting for the disk write to finish.
                                                sPrefs.edit().putBoolean(
                                                    PreferenceKeys.Preferences.IS_NETWORK_DATA_CHANGE_MQTT_CONNECTION,
                                                    false
                                                ).apply()
                                            } else {
                                                logger(
                                                    "called_publishMsg_RegisterID_isnetworkDataChange_else",
                                                    false
                                                )
                                                OnConnect(1, mqttIpAddr)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    logger("consLost_" + e.toString(), false)
                                }

                            }
                        }
                }
            }
        } catch (e: Exception) {
        }
    }
}
