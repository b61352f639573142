package com.belremex.activity

// Out of the build (see the README, "Out of the build"): what is left of this piece after the
// merge into Live360StreamActivity.kt, i.e. its repeats of members that the merged class builds
// in another form. The file is a record, not compiled (pom.xml skips the numbered pieces).

class Live360StreamActivity : BaseActivity(), ResponseListner, InterfaceDocSendInvite,
        Runnable, OnAppSettingsListener, PixelShot.PixelShotListener, InterfaceReleaseplayer {

    internal lateinit var vObject: VmuktiObject
    private var uuid: String? = null

    lateinit var pb_livestreaming: ProgressBar

    lateinit var rv_history_list: RecyclerView

    lateinit var bean: CameraBean

    private var listCameraIP: ArrayList<Discovery.BelremexList>? = null
    private var discoveryFlag: Boolean = false

    lateinit var handler: Handler
    lateinit var runnable: Runnable

    private var handlerr = Handler()
    lateinit var runnablee: Runnable

    companion object {

        var difference: Long = 0
        var playdays: Int = 0

        var createdDate = ""
        var currentDate = ""

        var isThermalRunning = false
        var widthVideoLand = 0
        var heightVideoLand = 0
        var daysToShow = ""
    }
}
