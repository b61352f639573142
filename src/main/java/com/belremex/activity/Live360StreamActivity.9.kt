package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
    Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    private var recUrl: String = ""
    private val dayTimeinMilliSec: Long = 24 * 60 * 60 * 1000L
    private var imgType: String? = ""
    lateinit var bean: CameraBean
    private var recordingList: ArrayList<StreamTimeInfo>? = null
    private var anim: RotateAnimation? = null
    private var strDate: String = ""

    private val hashmapListStart = HashMap<Int, ArrayList<String>>()
    private val hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
    private var diffTimeMillSArrStartTime: ArrayList<String> = ArrayList<String>()
    private var diffTimeMillSArrEndTime: ArrayList<String> = ArrayList<String>()
    private var arrayListMotionAlert = ArrayList<String>()
    private var Sirendialog: Dialog? = null
    private var sirenStatus: Boolean = false
    lateinit var tv_cancle: TextView
    lateinit var tv_ok: TextView
    lateinit var iv_sound: ImageView
    lateinit var tv_title: TextView

    @Volatile
    private var mIsAudioActiveForSiren: Boolean = false

    lateinit var iv_backvideoimg:ImageView

    lateinit var vObject: VmuktiObject
}
