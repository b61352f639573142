package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,InterfaceReleaseplayer {
    lateinit var rv_history_list: RecyclerView
    private lateinit var baseServerName: String
    private lateinit var streamName: String

    private var discoveryFlag = false
    private var mAudioThread: Thread? = null
    private lateinit var mClient: VMqttClient
    private var isRegistered: Boolean = false
        // ReciverSetting is never assigned in this class and may still be null when it is
        // registered for the MQTT settings action.
    private var ReciverSetting: BroadcastReceiver? = null
    lateinit var vObject: VmuktiObject
    private var mqttIpGet: Boolean = false

    companion object {
        /**
         * Shared across all instances through the companion object, so one value of playdays
         * applies to every activity.
         */
        private var playdays: Int = 0
    }

    lateinit var bean: CameraBean
    private lateinit var strDate: String
    private var recUrl: String = ""
    private lateinit var listCameraIP: ArrayList<Discovery.BelremexList>
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    private var loadFirstTime: Boolean = false
    var fromStart: Boolean = false
    var isPlay: Boolean = false
    private var handlerr: Handler? = null
    lateinit var runnable: Runnable
    lateinit var runnablee: Runnable
    private var ptzStatus = false
}
