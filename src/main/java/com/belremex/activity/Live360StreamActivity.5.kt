package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable,
    OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    companion object {

        /**
         * This lives in the companion object, so the thermal choice is shared by every instance of
         * this activity and survives recreating it.
         */
        private var isThermalRunning: Boolean = false
    }

    private var discoveryFlag: Boolean = false
    lateinit var dlg_share_cam: Dialog
    lateinit var lay_bottom_menu: LinearLayout
    private var mqttIpAddr: String = ""
    private var mqttIpGet: Boolean = false
    lateinit var pb_livestreaming: ProgressBar
    private var vRLibrary: MDVRLibrary? = null
    lateinit var vObject: VmuktiObject
    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null
    private var uuid: String? = null
    private val mMediaPlayerWrapper: MediaPlayerWrapper = MediaPlayerWrapper(this, null)
    private var ReciverSetting: BroadcastReceiver? = null

    private var mVideoPath: String? = null

    private var isRegistered: Boolean = false
}
