package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite, Runnable, OnAppSettingsListener, PixelShot.PixelShotListener,
    InterfaceReleaseplayer {

    private val HEADER = "#EXTM3U"
    private val FRAGMENT = "#EXTINF:"
    private val ENDLIST = "#EXT-X-ENDLIST"
    private val DISCONTINUITY = "#EXT-X-DISCONTINUITY"
    private var arrayListMotionAlert: ArrayList<String>? = null
    private var strDate = ""

    private var recordingList: ArrayList<StreamTimeInfo>? = null

    private var diffTimeMillSArrStartTime = ArrayList<String>()
    private var diffTimeMillSArrEndTime = ArrayList<String>()

    private val hashmapListStart = HashMap<Int, ArrayList<String>>()
    private val hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var twoHourSlotArr = intArrayOf()
    private var hashmapForSeekingPlayer: HashMap<Long, Long>? = null
}
