/*
 * Plays one recorded day of a camera as an HLS stream in an ijkplayer view and keeps a
 * horizontally scrolling day timeline in step with it. onCreate reads the day, recording spans,
 * motion alerts and a seek map from the Intent, draws the timeline, then builds the .m3u8 URL.
 * Timeline positions, at 20 s per unit and 180 units per hour shifted right by offset, become
 * player seeks through getRecordingUsingPosition and seekPlayerOnGetRightPosition, and
 * actionRunnable moves the indicator every 20 s. Clips and summaries are downloaded into
 * per-device folders, listed in collapsible sections, and can be played, shared or deleted.
 */
package com.belremex.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.MyHorizontalScrollView
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.bottomsheet_livestreaming.view.*
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * History playback screen: builds the recorded HLS stream URL for the selected camera
 * and plays it in the ijkplayer view.
 */
class HistoryPlayerActivityHLS : BaseActivity() {

    /**
     * The ijkplayer view for the remote stream. onPause releases it and onResume rebuilds it
     * through setVideoURL, so it must not be used between those two calls.
     */
    lateinit var history_view: IjkVideoView
    lateinit var iv_history_back: ImageView
    lateinit var tv_history_header: TextView
    lateinit var tv_historynotConnect: TextView
    lateinit var pb_historystreaming: ProgressBar
    /**
     * The JvmName gives this property's generated getter a different JVM name, so it does not
     * clash with the Activity's own getMediaController() method.
     */
    @get:JvmName("getMediaController_2")
    lateinit var mediaController: MediaController
    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_history_menu: LinearLayout
    lateinit var lay_summary_video: LinearLayout
    lateinit var lay_clip_video: LinearLayout
    lateinit var lay_motion_alert: LinearLayout
    lateinit var lst_video_clip: ListView
    lateinit var lst_video_summary: ListView
    lateinit var lst_motion_alert: ListView
    lateinit var mainScroll: MyHorizontalScrollView
    lateinit var rel_scroll: RelativeLayout
    lateinit var iv_backhistoryimg: ImageView
    lateinit var iv_clip_down: ImageView
    lateinit var iv_summary_down: ImageView
    lateinit var iv_alert_down: ImageView
    lateinit var tv_no_clip: TextView
    lateinit var tv_no_summary: TextView
    lateinit var tv_no_motion: TextView
    lateinit var startTime: TextView
    lateinit var endTime: TextView
    lateinit var btn_downloadclip: Button
    lateinit var lay_history_list: RelativeLayout
    lateinit var llScroll: RelativeLayout
    lateinit var lay_history_header: LinearLayout
    lateinit var view_summary: View
    lateinit var btn_watchlive: ImageView
    lateinit var btn_cancelclip: ImageView
    lateinit var saved_view: VideoView
    lateinit var dialogVideo: Dialog
    lateinit var dialogExit: Dialog
    /**
     * Holds either the summary confirmation dialog or the clip download dialog, whichever was
     * built last, so clickOkOnSave and clickOkOnShare dismiss whichever one is open.
     */
    lateinit var dialogSummary: Dialog
    lateinit var beanCamera: CameraBean
    /**
     * The saved clip or summary picked from a list. The share, play and delete handlers all act on
     * this file, so a list item click must set it before the action dialog opens.
     */
    private var fileListShare: File? = null
    private var dialogSuccess: Dialog? = null
    private var dialogListItemShare: Dialog? = null
    internal var pDialog: ProgressDialog? = null
    lateinit var tv_title: TextView
    lateinit var tv_ok: TextView
    lateinit var tv_cancle: TextView
    lateinit var tv_okSum: TextView
    lateinit var tv_titleSum: TextView
    lateinit var tv_cancleSum: TextView
    private var viewMain: View? = null
    /**
     * Becomes true only once the stream has been prepared. While it is false,
     * onConfigurationChanged locks the screen to portrait instead of re-laying out.
     */
    private var flagRotation: Boolean = false
    /**
     * The day being viewed in "dd-MM-yyyy" form. It is the .m3u8 file name, the date part parsed
     * by validation and summaryCall, and the input of convertDateinyyyyMMMdd.
     */
    private var dateStr: String? = null
    /**
     * Epoch milliseconds of midnight of dateStr in Constants.vodTimeZone, set by
     * currentDateStartPos.
     */
    private var startDataPos: Long = 0
    var pressed: Boolean = false
    /**
     * Half the screen width in pixels. Subtracting it from a content x when setting scrollX puts
     * that x at the centre of the screen.
     */
    internal var widthWithCenter: Int = 0
    var manualScroll: Boolean = false
    private var vObject = VmuktiObject.getInstance(this)
    /**
     * The HLS URL built by setVideoURL, replaced by a local file path while gotoPlayer plays a
     * saved file.
     */
    private var recUrl = ""
    private var hashmapListStart = HashMap<Int, ArrayList<String>>()
    private var hashmapListEnd = HashMap<Int, ArrayList<String>>()
    /**
     * Its keys are compared with epoch milliseconds in seekPlayerOnGetRightPosition, and the
     * matching value is passed directly to seekTo.
     */
    private var hashmapListSeekPlayer = HashMap<Long, Long>()
    /**
     * Motion alert times as millisecond offsets (parsed with toInt); each becomes a marker on the
     * timeline.
     */
    private var ArrayListForMotionAlert = ArrayList<String>()
    private var diffTimeMillSArrStartTime = ArrayList<String>()
    private var diffTimeMillSArrEndTime = ArrayList<String>()
    /**
     * Start and end millisecond offsets of each recording. Index i of the two lists forms one
     * recording span, so they must be the same length.
     */
    private var diffTimeMillSArrStartTimeDur = ArrayList<String>()
    private var diffTimeMillSArrEndTimeDur = ArrayList<String>()
    /**
     * Absolute timeline x of the indicator. 24 * 5 * 24 = 2880, which equals offset, so the
     * indicator starts at the 00:00 label.
     */
    var selPos = 24 * 5 * 24
    /**
     * 24 * 5 * 36 = 4320 = 24 hours * 180 units, the width of one day. actionRunnable wraps selPos
     * back to offset once it passes offset + mainoffset.
     */
    val mainoffset = 24 * 5 * 36
    /**
     * Recording spans converted to timeline units without offset, filled by
     * drawRecordingInsideScrollView. getRecordingUsingPosition reads these lists, so they stay
     * empty until that draw runs.
     */
    private var recordingStartTime = ArrayList<String>()
    private var recordingEndTime = ArrayList<String>()
    /**
     * A time such as "02:30 PM". While it is not blank, playVideoUsingSelPos seeks to this time
     * and ignores the position it was given.
     */
    internal var timeFound = ""
    /**
     * 2880 = 16 hour blocks of 180 units of blank lead-in before 00:00. Every stored coordinate
     * has this value added before it is drawn or scrolled to.
     */
    val offset = 24 * 5 * 24
    /**
     * One minute in milliseconds. One third of it, 20000 ms, is the length of one timeline unit.
     */
    private val oneMininMilliSec = (60 * 1000).toLong()
    private val mHandler = Handler()
    /**
     * 20000 ms is the length of one timeline unit, so moving the indicator one unit per tick keeps
     * pace with real-time playback.
     */
    val handlePostTime = 20000
    var left: Int = 0
    /**
     * Names of the saved clips, newest last in listing order and then reversed. An entry is null
     * where the folder entry is not a file.
     */
    private var videoFileName = arrayOf<String?>()
    private var videoSummaryFileName = arrayOf<String?>()
    private var alertList = arrayOf<String>()
    /**
     * File name of the last started download. A download task sets it on its background thread;
     * completeDownload and clickOkOnShare use it with videotype to locate the file.
     */
    private var downloadTimeStr = ""
    /**
     * Either "clip" or "Summary". It picks the download or Summary folder for deleting, sharing
     * and cleaning up after a failed download.
     */
    var videotype = ""
    /**
     * Empty unless set. When it is empty, the start picker falls back to Constants.vodTimeZone.
     */
    private var camTimeZone = ""
    private var tpStart: TimePicker? = null
    private var tpEnd: TimePicker? = null
    private var startTimeDialog: Dialog? = null
    private var endTimeDialog: Dialog? = null
    /**
     * Set by the progress dialog's Cancel button and reset to false at the start of validation and
     * of completeDownload.
     */
    private var cancelDialogStatus = false
    /**
     * The last position that resolved to a recording. playVideoUsingSelPos falls back to it when a
     * lookup returns -1.
     */
    private var lastAvailablePos: Int = 0
    var oldlVal: Int = 0
    var lVal: Int = 0
    /**
     * Key into the start and end hash maps in getDateData. At 0, the first slot is read.
     */
    private var sloatIndex = 0
    /**
     * Playback position in ms saved by the refresh action. playIjkplayer seeks to it once and then
     * resets it to 0.
     */
    private var position: Int = 0
    /**
     * The first entry of beanCamera.listStream, set in initViews. It names the HLS folder in
     * recUrl.
     */
    private var streamName: String? = null

    /**
     * Cancel in the item action dialog only closes the dialog; fileListShare stays set.
     */
    internal var clickOkOnListItemCancel: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

    }

    /**
     * Switches to local playback of the picked file, but only if the file still exists on disk.
     */
    internal var clickOkOnListItemPlay: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        try {
            if (fileListShare!!.exists()) {
                gotoPlayer()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Delete does not remove the file here. It opens the confirmation dialog, whose OK button runs
     * clickOnDlgComFormOK.
     */
    internal var clickOkOnListItemDelete: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        createDialogForConformDeleteFile()
    }

    /**
     * Deletes fileListShare and rebuilds the list chosen by videotype. If the file is already gone
     * or delete() returns false, the list is left unchanged.
     */
    private var clickOnDlgComFormOK: View.OnClickListener = View.OnClickListener {
        try {
            dialogExit.dismiss()

        } catch (e: Exception) {

        }

        try {
            if (fileListShare!!.exists()) {
                if (fileListShare!!.delete()) {
                    if (videotype == "Summary") {
                        bindSummaryListView()
                    } else if (videotype == "clip") {
                        bindListView()
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    private var clickOnDlgConformCancel = View.OnClickListener {
        try {
            dialogExit.dismiss()
        } catch (e: Exception) {

        }
    }

    /**
     * Sends the picked file with ACTION_SEND and type video/mp4 through a chooser.
     */
    internal var clickOnListItemShare: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        try {
            if (fileListShare!!.exists()) {
                var shareUri: Uri
                // Below API 24 a plain file Uri is shared. From API 24 a content Uri comes from
                // FileProvider, and the authority must match the provider declared for the app.
                if (Build.VERSION.SDK_INT < 24)
                    shareUri = Uri.fromFile(fileListShare)
                else
                    shareUri = FileProvider.getUriForFile(this, "com.belremex.fileprovider", fileListShare!!)

                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                shareIntent.type = "video/mp4"
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.vs_sharevia)))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Periodically advances the timeline position and scrolls to the next available recording
    private val actionRunnable = object : Runnable {
        // Each tick moves selPos one unit forward and snaps it to a recording. Example: selPos
        // 7200 becomes 7201, which is past offset + mainoffset = 7200, so it wraps to 2880. The
        // lookup then runs on 0 and, if no recording covers 0, returns the next recording start.
        override fun run() {
            Log.e("System out", "Player actionRunnable called")

            // Guards against a position left before the 00:00 label, such as one scrolled into the
            // lead-in area.
            if (selPos < offset) {
                selPos = offset
            }

            selPos++;
            if (selPos >(mainoffset + offset))
            {
                selPos = offset;
            }

            // findType 0 snaps forward. A gap moves to the next recording start, a position past
            // the last recording wraps to the first start, and -1 comes back only when there are
            // no recordings, in which case nothing moves.
            var cumScrl = getRecordingUsingPosition(selPos - offset, 0)

            if (cumScrl !=-1)
            {
                manualScroll = true
                selPos = cumScrl + offset
                Log.e("Player act selPos",selPos.toString())
                Log.e("Player avl position",cumScrl.toString())
                // Centres the snapped position on screen. Example: cumScrl 180 (01:00) with
                // widthWithCenter 540 gives scrollX 2880 + 180 - 540 = 2520.
                mainScroll.scrollX = cumScrl + offset - widthWithCenter
                specificPositionOnIndicateView(cumScrl + offset)

            }

            // Reschedules itself with no end condition. The loop stops only when removeHandler
            // removes the callbacks.
            mHandler.postDelayed(this, handlePostTime.toLong())

        }
    }

    /**
     * API 23 added the hour/minute properties; older versions use the deprecated
     * currentHour/currentMinute. The chosen time is written into the startTime field before the
     * dialog closes.
     */
    private var clickOnFinishStartDialog = View.OnClickListener {
        if (Build.VERSION.SDK_INT >= 23)
        {
            updateDisplayStart(tpStart!!.hour, tpStart!!.minute)
        }
        else
        {
            updateDisplayStart(tpStart!!.currentHour, tpStart!!.currentMinute)
        }
        startTimeDialog!!.dismiss()
    }

    private var clickOnFinishEndDialog = View.OnClickListener {

        if (Build.VERSION.SDK_INT >= 23)
        {
            updateDisplayEnd(tpEnd!!.hour, tpEnd!!.minute)
        }
        else
        {
            updateDisplayEnd(tpEnd!!.currentHour, tpEnd!!.currentMinute)
        }
        endTimeDialog!!.dismiss()
    }

    /**
     * After the confirmation dialog closes, summaryCall starts the summary download for noon of
     * dateStr.
     */
    private var clickOnDlgOkSummary = View.OnClickListener {
        try {
            dialogSummary.dismiss()

        } catch (e: Exception) {
        }

        summaryCall()
    }

    private var clickOnDlgCancelSummary = View.OnClickListener {
        try {
            dialogSummary.dismiss()

        } catch (e: Exception) {

        }
    }

    /**
     * Both bind methods end by clicking their own section header, and each click toggles that
     * section. The click chosen by videotype is one more toggle, applied after the rebinding.
     */
    internal var clickOkOnSave: View.OnClickListener = View.OnClickListener {
        try {
            if (dialogSuccess!!.isShowing)
            {
                dialogSuccess!!.dismiss()
            }
            if (dialogSummary.isShowing)
                dialogSummary.dismiss()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        bindListView()
        bindSummaryListView()

        if (videotype == "clip")
        {
            lay_clip_video.performClick()
        }
        else if (videotype == "Summary")
        {
            lay_summary_video.performClick()
        }

    }

    /**
     * Locates the new download from videotype and downloadTimeStr. It clears downloadTimeStr only
     * when the file is found, then shares the file through a chooser.
     */
    var clickOkOnShare: View.OnClickListener = View.OnClickListener {

        try {
            dialogSuccess!!.dismiss()

            if (dialogSummary.isShowing)
                dialogSummary.dismiss()

        } catch (e: Exception) {

        }

        bindListView()
        bindSummaryListView()

        try {

            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceID = vObject.beanCamera.deviceid

            var shareFilePath = ""
            if (videotype == "clip")
            {
                lay_clip_video.performClick()
                shareFilePath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + deviceID + "/"
            }
            else if (videotype == "Summary")
            {
                lay_summary_video.performClick()
                shareFilePath = Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + deviceID + "/"
            }

            val shareFile = File(shareFilePath + downloadTimeStr)
            if (shareFile.exists())
            {
                downloadTimeStr = ""

                val shareUri = if (Build.VERSION.SDK_INT < 24) Uri.fromFile(shareFile) else FileProvider.getUriForFile(this@HistoryPlayerActivityHLS, "com.belremex.fileprovider", shareFile)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                shareIntent.type = "video/mp4"
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.vs_sharevia)))
            }

        } catch (e: Exception) {

        }

    }

    /**
     * The order of calls matters. getDateData fills dateStr and the recording lists that initViews
     * draws and reads, and initViews binds the views and streamName that setVideoURL and
     * playIjkplayer use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_player)
        // The native ijkplayer libraries must be loaded before any IjkVideoView starts a player.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        beanCamera= vObject.beanCamera
        flagRotation = false
        getDateData()
        initViews()
        setVideoURL()
        setOriantionBaseLayout()
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs after onCreate, so on first start the URL is built and the player is
        // set up twice; the new player is sought again to the timeline's time.
        setVideoURL()
        // Passing selPos as it stands, with findType 0, returns the restarted stream to the
        // timeline's current position, or to timeFound if that is set.
        playVideoUsingSelPos(selPos, 0)
    }

    private fun setVideoURL() {
        if (beanCamera != null) {
            val cameraUrl = beanCamera.getCameraurl()
            val data: List<String> = cameraUrl.split(":")
            val urlPath = data[1]
            val url = urlPath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // When thermal view is on, "-thermal" is added to the stream folder; the same flag
            // changes the download URLs.
            if (LiveStreamActivity.isThermalRunning) {
                recUrl = "http://" + data[0] + ":8080/" + url[1] + "/" + streamName + "-thermal/" + dateStr + ".m3u8"
            } else {
                recUrl = "http://" + data[0] + ":8080/" + url[1] + "/" + streamName + "/" + dateStr + ".m3u8"
            }
            Log.d("System out","recURL: "+ recUrl)
            playIjkplayer()
        }
        rel_scroll.visibility = View.VISIBLE
        flagRotation = false
        iv_backhistoryimg.visibility = View.VISIBLE
        pb_historystreaming.visibility = View.VISIBLE
        // Shows the spinner and placeholder until playback is prepared, and hides the header after
        // 10 s. dispatchTouchEvent shows the header again.
        Handler().postDelayed({ lay_history_header.visibility = View.GONE }, 10000)
    }

    /**
     * A null media controller keeps the platform controller off the ijk view. The listeners are
     * attached after setVideoPath; the view calls them once its player is prepared or fails.
     */
    private fun playIjkplayer() {
        Log.d("Sytem out","Play IJKPLAYER")
        history_view.setMediaController(null)
        history_view.setVideoPath(recUrl)
        // Once the stream is prepared, playback starts and the placeholder and spinner are
        // removed. The local VideoView is hidden, and flagRotation allows layout changes on
        // rotation from here on.
        history_view.setOnPreparedListener { mp ->
            history_view.start()
            flagRotation = true
            iv_backhistoryimg.visibility = View.GONE
            pb_historystreaming.visibility = View.GONE
            history_view.visibility = View.VISIBLE
            saved_view.visibility = View.GONE
        }
        // On error, only the spinner is hidden; the placeholder image stays on screen. The
        // listener returns false, so it does not report the error as handled.
        history_view.setOnErrorListener { mp, what, extra ->
            Log.d("System out","Player Error: ")
            pb_historystreaming.visibility = View.GONE
            false
        }
        // Used only after a refresh from the bottom sheet, which stores the previous position.
        // Resetting it to 0 keeps later setVideoURL calls from seeking again.
        if (position > 0) {
            history_view.seekTo(position)
            position = 0
        }
    }

    /**
     * Every touch shows the header and posts its own 10 s hide. Earlier posts are not removed, so
     * the header hides 10 s after the earliest pending touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        lay_history_header.visibility = View.VISIBLE
        Handler().postDelayed({ lay_history_header.visibility = View.GONE }, 10000)
        return super.dispatchTouchEvent(ev)
    }

    private fun initViews() {

        //Thermal view show
        var mDatabaseHelper = DataBaseHelper(this)
        // Column 1 of the first row holds the string "true" when the camera has a thermal mode.
        // With no rows, the icon stays as the layout defines it.
        var cursorThermal =
            mDatabaseHelper.fetchThermalFlags(vObject.beanCamera.deviceid)

        cursorThermal.moveToFirst()

        if (cursorThermal.count > 0) {
            if (cursorThermal.getString(1) == "true") {
                findViewById<ImageView>(R.id.iv_thermal_history).visibility =
                    View.VISIBLE
                if (LiveStreamActivity.isThermalRunning) {
                    findViewById<ImageView>(R.id.iv_thermal_history).setImageDrawable(
                        resources.getDrawable(
                            R.drawable.ic_thermal_icon_blue
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.iv_thermal_history).setImageDrawable(
                        resources.getDrawable(
                            R.drawable.ic_thermal_icon
                        )
                    )
                }
            } else {
                findViewById<ImageView>(R.id.iv_thermal_history).visibility =
                    View.GONE
            }
        }

        // Toggles the shared thermal flag, updates the icon, and rebuilds the stream URL so
        // playback switches between the normal and "-thermal" streams.
        findViewById<ImageView>(R.id.iv_thermal_history).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (!LiveStreamActivity.isThermalRunning) {
                        LiveStreamActivity.isThermalRunning = true
                        findViewById<ImageView>(R.id.iv_thermal_history).setImageDrawable(
                            resources.getDrawable(
                                R.drawable.ic_thermal_icon_blue
                            )
                        )
                    } else {
                        LiveStreamActivity.isThermalRunning = false
                        findViewById<ImageView>(R.id.iv_thermal_history).setImageDrawable(
                            resources.getDrawable(
                                R.drawable.ic_thermal_icon
                            )
                        )
                    }
                    setVideoURL()
                }

            })

        // getScreenResolution returns "width,height", so element 0 is the width in pixels.
        val displayResolution = getScreenResolution().split(",".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        widthWithCenter = displayResolution[0].toInt() / 2

        lay_history_video = findViewById(R.id.lay_history_video)
        view_summary = findViewById(R.id.view_summary)
        history_view = findViewById(R.id.player_view)
        saved_view = findViewById(R.id.saved_view)
        iv_backhistoryimg = findViewById(R.id.iv_backhistoryimg)
        tv_historynotConnect = findViewById(R.id.tv_historynotConnect)
        pb_historystreaming = findViewById(R.id.pb_historystreaming)
        lay_history_header = findViewById(R.id.lay_history_header)
        iv_history_back = findViewById(R.id.iv_history_back)
        tv_history_header = findViewById(R.id.tv_history_header)
        lay_history_menu = findViewById(R.id.lay_history_menu)
        mainScroll = findViewById(R.id.scrollview)
        lay_summary_video = findViewById(R.id.lay_summary_video)
        lay_clip_video = findViewById(R.id.lay_clip_video)
        llScroll = findViewById(R.id.ll_slotscroll)
        lst_video_summary = findViewById(R.id.lst_video_summary)
        lst_video_clip = findViewById(R.id.lst_video_clip)
        iv_summary_down = findViewById(R.id.iv_summary_down)
        iv_clip_down = findViewById(R.id.iv_clip_down)
        tv_no_summary = findViewById(R.id.tv_no_summary)
        tv_no_clip = findViewById(R.id.tv_no_clip)
        tv_no_motion = findViewById(R.id.tv_no_motion)
        lst_motion_alert = findViewById(R.id.lst_motion_alert)
        lay_motion_alert = findViewById(R.id.lay_motion_alert)
        rel_scroll = findViewById(R.id.rel_scroll)
        btn_watchlive = findViewById(R.id.btn_watchlive)
        lay_history_list = findViewById(R.id.lay_history_list)
        iv_alert_down = findViewById(R.id.iv_alert_down)

        lay_history_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showBottomSheetDialog()
            }

        })

        // Tapping the header, the back image or the watch-live button all simply finish this
        // screen.
        lay_history_header.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        iv_backhistoryimg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        // Assumes the camera has at least one stream; an empty listStream throws here.
        streamName = beanCamera.listStream[0]

        tv_history_header.text = beanCamera.cameraname

        btn_watchlive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        lay_summary_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the section only when neither its list nor its empty-state text is
                // showing, and otherwise collapses it. On open, the other sections are hidden and
                // the arrows are swapped.
                if (lst_video_summary.visibility != View.VISIBLE && tv_no_summary.visibility != View.VISIBLE) {
                    lst_video_summary.visibility = View.VISIBLE
                    view_summary.visibility = View.VISIBLE
                    lst_video_clip.visibility = View.GONE
                    tv_no_clip.visibility = View.GONE
                    lst_motion_alert.visibility = View.GONE
                    tv_no_motion.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowup)
                    iv_clip_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowdown)
                    // With no saved summaries, the empty-state text is shown in place of the list.
                    if (videoSummaryFileName.size == 0) {
                        tv_no_summary.visibility = View.VISIBLE
                        lst_video_summary.visibility = View.GONE
                        view_summary.visibility = View.GONE
                    }

                } else {
                    lst_video_summary.visibility = View.GONE
                    lst_video_clip.visibility = View.GONE
                    tv_no_summary.visibility = View.GONE
                    tv_no_clip.visibility = View.GONE
                    view_summary.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowdown)
                    iv_clip_down.setImageResource(R.drawable.arrowdown)
                }
            }

        })

        lay_clip_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Works like the summary toggle, but for clips, with the empty text shown when
                // videoFileName is empty.
                if (lst_video_clip.visibility != View.VISIBLE && tv_no_clip.visibility != View.VISIBLE) {
                    lst_video_summary.visibility = View.GONE
                    view_summary.visibility = View.GONE
                    lst_video_clip.visibility = View.VISIBLE
                    tv_no_summary.visibility = View.GONE
                    lst_motion_alert.visibility = View.GONE
                    tv_no_motion.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowdown)
                    iv_clip_down.setImageResource(R.drawable.arrowup)
                    if (videoFileName.size == 0) {
                        tv_no_clip.visibility = View.VISIBLE
                        lst_video_clip.visibility = View.GONE
                    }
                } else {
                    lst_video_summary.visibility = View.GONE
                    lst_video_clip.visibility = View.GONE
                    tv_no_clip.visibility = View.GONE
                    tv_no_summary.visibility = View.GONE
                    view_summary.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowdown)
                    iv_clip_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowdown)

                }

            }

        })

        lay_motion_alert.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Works like the other toggles, for motion alerts. alertList is filled by
                // bindMotionAlertListview.
                if (lst_motion_alert.visibility != View.VISIBLE && tv_no_motion.visibility != View.VISIBLE) {
                    lst_video_summary.visibility = View.GONE
                    view_summary.visibility = View.GONE
                    lst_motion_alert.visibility = View.VISIBLE
                    tv_no_summary.visibility = View.GONE
                    tv_no_motion.visibility = View.GONE
                    tv_no_clip.visibility = View.GONE
                    tv_no_summary.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowdown)
                    iv_clip_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowup)
                    if (alertList.size == 0) {
                        tv_no_motion.visibility = View.VISIBLE
                        lst_motion_alert.visibility = View.GONE
                    }
                } else {
                    lst_video_summary.visibility = View.GONE
                    lst_motion_alert.visibility = View.GONE
                    tv_no_motion.visibility = View.GONE
                    tv_no_summary.visibility = View.GONE
                    view_summary.visibility = View.GONE
                    tv_no_clip.visibility = View.GONE
                    tv_no_summary.visibility = View.GONE
                    iv_summary_down.setImageResource(R.drawable.arrowdown)
                    iv_clip_down.setImageResource(R.drawable.arrowdown)
                    iv_alert_down.setImageResource(R.drawable.arrowdown)
                }
            }

        })

        lst_video_clip.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                try {
                    // Maps the tapped row back to its file name. Position matches the adapter
                    // index because the adapter was built on this same array.
                    val clipNameStr: String = videoFileName[position]!!
                    vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
                    val deviceId = vObject.beanCamera.getDeviceid()
                    // Clips are looked up under <external
                    // storage>/Belremex/download/<deviceId>/<clip name>.
                    val str_file =
                        Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" +
                                deviceId + "/" + clipNameStr
                    // Sets videotype before the action dialog opens, so delete and share rebuild
                    // and look in the clip folder.
                    videotype = "clip"
                    fileListShare = File(str_file)
                    if (fileListShare!!.exists()) {
                        createDialogListFromShare(clipNameStr)
                    }
                } catch (e: Exception) {
                }
            }
        })

        lst_video_summary.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                try {
                    val summaryNameStr: String = videoSummaryFileName[position]!!
                    vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
                    val deviceId = vObject.beanCamera.getDeviceid()
                    // Summaries are looked up under <external
                    // storage>/Belremex/Summary/<deviceId>/<summary name>.
                    val str_file =
                        Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" +
                                deviceId + "/" + summaryNameStr
                    // Makes later delete and share actions work on the Summary folder.
                    videotype = "Summary"
                    fileListShare = File(str_file)
                    if (fileListShare!!.exists()) {
                        createDialogListFromShare(summaryNameStr)
                    }
                } catch (e: Exception) {
                }
            }
        })

        lst_motion_alert.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                try {
                    // Rows are built as "<text> at <time>" by bindMotionAlertListview. time[1] is
                    // the text after the first "at", and after trimming it must parse as "hh:mm a"
                    // in the default locale.
                    val item = alertList[position]
                    val time = item!!.split("at")
                    val timeStr = time[1].trim()

                    val source: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

                    // parse the date string into Date object
                    val date = source.parse(timeStr)
                    val cal: Calendar = GregorianCalendar()
                    cal.setTime(date)
                    val dateFormat: DateFormat =
                        SimpleDateFormat("hh:mm aaa", Locale.getDefault())
                    // The chosen time becomes timeFound. Because timeFound is not blank,
                    // playVideoUsingSelPos ignores the selPos argument and seeks to this time.
                    timeFound = dateFormat.format(cal.getTime())
                    Log.d("System out", "motion item selected: " + timeFound)
                    manualScroll = true
                    playVideoUsingSelPos(selPos, 0)
                } catch (e: Exception) {
                }

            }

        })

        // a touch on the timeline clears the manual-scroll flag
        mainScroll.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                val x = v.getX()
                // A tap with pressed set only clears pressed; the touch is never consumed, so the
                // scroll view still scrolls.
                manualScroll = false
                if (pressed) {
                    pressed = false
                    return false
                }
                val xdiff = v.getScrollX()
                return false
            }
        })
        mainScroll.setOnScrollChangedListener(ScrollChangedListener(this))
        // The order is required. drawFullDateScrollLayout removes all views before adding the
        // ruler, and drawRecordingInsideScrollView fills recordingStartTime, which
        // upDateProgress's runnable reads.
        drawFullDateScrollLayout()
        drawRecordingInsideScrollView()
        drawMotionAlertInsideScrollView()
        currentDateStartPos(dateStr!!)
        SharingFolderNotVideoOnRemove()
        bindListView()
        bindSummaryListView()
        bindMotionAlertListview()
        upDateProgress()
    }

    // Removes the camera's download folder once it holds no more files
    private fun SharingFolderNotVideoOnRemove(){

        try {
            val MyPath: String

            vObject =   VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()

             MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+deviceid+"/"
            val videoFolder = File(MyPath)
            if (videoFolder.exists()) {

                val listFile = videoFolder.listFiles()

                // listFiles returns null when the path is not a readable directory. The resulting
                // exception is caught and ignored, so the folder is left in place.
                if (listFile!!.isEmpty()) {

                    videoFolder.delete()

                }
            }
        }catch (e:Exception){

        }


    }

    /**
     * Lists the Summary folder for this device into videoSummaryFileName and binds it to the
     * summary list. A missing or empty folder clears the adapter.
     */
    private fun bindSummaryListView() {


        try {
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()
            val MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/"+deviceid+"/"
            val videoFolder = File(MyPath)
            var listFile: Array<File> ? = null

            if (videoFolder.exists()) {
                listFile = videoFolder.listFiles()
                if (listFile!!.size > 0) {
                    videoSummaryFileName = arrayOfNulls(listFile.size)

                    // Entries that are not files stay null; the index advances for every entry
                    var i = 0
                    // The folder is listed a second time; if it gained entries since the first
                    // listing, the break at listFile.size stops the index from going past the
                    // array.
                    for (file in videoFolder.listFiles()!!) {
                        if (file.isFile) {
                            videoSummaryFileName[i] = file.name
                        }
                        i++
                        if (i == listFile.size) break
                    }
                    val list = videoSummaryFileName.toMutableList()

                    // The reversed order is the reverse of what listFiles returned, an order the
                    // File API does not define.
                    list.reverse()
                    videoSummaryFileName = list.toTypedArray()


                    try {
                        val itemsAdapter = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, videoSummaryFileName)

                        lst_video_summary.setAdapter(itemsAdapter)
                    } catch (e: Exception) {
                    }

                } else {
                    try {
                        lst_video_summary.setAdapter(null)
                    } catch (e: Exception) {

                    }


                }
            } else {
                try {
                    lst_video_summary.setAdapter(null)
                } catch (e: Exception) {

                }


            }

            // Toggles the summary section, so each rebind opens or closes it depending on its
            // previous state.
            lay_summary_video.performClick()
        } catch (e: Exception) {

        }

    }

    /**
     * Loads the stored notifications for this camera and dateStr, and formats each one as "<text>
     * at <time>" for the alert list.
     */
    private fun bindMotionAlertListview() {
        val dbh = DataBaseHelper(this@HistoryPlayerActivityHLS)
        val list =  dbh.fetchNotificationList(beanCamera.deviceid, dateStr!!)

        alertList = Array(list.size) { "" }
        for (i in list.indices) {
            alertList[i] = list[i].notificationText + " at " + list[i].notificationTime
        }
        try {
            val itemsAdapterAlert = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, alertList)
            lst_motion_alert.setAdapter(itemsAdapterAlert)
        } catch (e: Exception) {
        }


    }

    /**
     * Works like bindSummaryListView for the clip download folder. It empties videoFileName first,
     * so a missing folder leaves no stale names for item clicks.
     */
    private fun bindListView() {


        try {
            videoFileName = arrayOf()

            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceid=vObject.getBeanCamera().getDeviceid()
            val MyPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/"+deviceid+"/"
            val videoFolder = File(MyPath)
             var listFile: Array<File> ? = null

            if (videoFolder.exists()) {
                listFile = videoFolder.listFiles()
                if (listFile!!.size > 0) {
                    videoFileName = arrayOfNulls(listFile.size)
                    try {
                        // Each iteration lists the folder again and indexes into the new listing.
                        // If the folder changes during the loop, the resulting exception is
                        // printed and the partly filled array is still bound.
                        for (i in videoFolder.listFiles()!!.indices) {
                            val file = videoFolder.listFiles()!![i]
                            if (file.isFile) {
                                videoFileName[i] = file.name
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val list = videoFileName.toMutableList()

                    list.reverse()
                    videoFileName = list.toTypedArray()
                    try {
                        val itemsAdapter = ArrayAdapter(this@HistoryPlayerActivityHLS, R.layout.listtextcenter, R.id.textItem, videoFileName)
                        lst_video_clip.setAdapter(itemsAdapter)
                    } catch (e: Exception) {
                    }




                } else {
                    try {
                        lst_video_clip.setAdapter(null)
                    } catch (e: Exception) {
                    }

                }
            } else {
                try {
                    lst_video_clip.setAdapter(null)
                } catch (e: Exception) {
                }

            }

            // Toggles the clip section. clickOkOnSave and clickOkOnShare count on this toggle when
            // deciding which section ends up open.
            lay_clip_video.performClick()
        } catch (e: Exception) {
        }

    }

    /**
     * Builds a new action dialog each time and fills it with the item's name. Its buttons use the
     * shared listener fields, which all act on fileListShare.
     */
    fun createDialogListFromShare(message: String?) {

        try {
            dialogListItemShare = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogListItemShare!!.setContentView(R.layout.layout_dialog_sharevideo)
            dialogListItemShare!!.setCancelable(true)
            initDialogListFromShare(message!!)
            if (!dialogListItemShare!!.isShowing)
                dialogListItemShare!!.show()
        } catch (e: Exception) {
        }

    }

    private fun initDialogListFromShare(message: String) {

        try {
            val txt_dialog_item_name = dialogListItemShare!!.findViewById<View>(R.id.tv_item_name) as TextView
            val txt_share = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_share) as TextView
            val txt_delete = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_delete) as TextView
            val txt_cancel = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_cancel) as TextView
            val txt_play_dialog = dialogListItemShare!!.findViewById<View>(R.id.tv_dlg_play) as TextView


            txt_dialog_item_name.text = message


            txt_share.setOnClickListener(clickOnListItemShare)

            txt_delete.setOnClickListener(clickOkOnListItemDelete)

            txt_cancel.setOnClickListener(clickOkOnListItemCancel)

            txt_play_dialog.setOnClickListener(clickOkOnListItemPlay)


        } catch (e: Exception) {

        }
    }

    /**
     * Plays a saved file in the platform VideoView in place of the ijk stream. The timeline is
     * hidden because positions on it no longer match the file.
     */
    private fun gotoPlayer() {
        try {

            rel_scroll.visibility = View.GONE
            if (vObject == null) {
                vObject = VmuktiObject.getInstance(this)
            }
            recUrl = fileListShare!!.toString()
            history_view.visibility = View.GONE
            saved_view.visibility = View.VISIBLE

            mediaController = MediaController(this)
            mediaController.setAnchorView(saved_view)
            saved_view.setMediaController(mediaController)
            saved_view.setVideoPath(recUrl)
            saved_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(arg0: MediaPlayer) {
                    // hide the controller's rewind, pause and fast-forward buttons
                    mediaController.getChildAt(0).also {
                        (it as LinearLayout).getChildAt(0).also {
                            it as LinearLayout

                            it.getChildAt(2).also {
                                it.visibility = View.GONE
                            }
                            it.getChildAt(1).also {
                                it.visibility = View.GONE
                            }

                            it.getChildAt(3).also {
                                it.visibility = View.GONE
                            }
                        }
                    }
                    saved_view.start()
                }
            })
            // When the file ends, playback goes back to 0 and starts again, so the saved video
            // loops until the screen changes.
            saved_view.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    saved_view.seekTo(0)
                    saved_view.start()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openVideoDialog(mVideopath: String) {
        try {
            dialogVideo = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogVideo.setContentView(R.layout.dialog_saved_video_player)
            val video_view_dialog = dialogVideo.findViewById<View>(R.id.video_view_dialog) as VideoView
            video_view_dialog.setVideoPath(mVideopath)
            video_view_dialog.start()
            dialogVideo.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the delete confirmation; its OK and cancel buttons are wired to clickOnDlgComFormOK
     * and clickOnDlgConformCancel.
     */
    private fun createDialogForConformDeleteFile() {
        try {
            dialogExit = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogExit.setContentView(R.layout.layout_dialog)
            val lab_confrm_del_vid: String =
                    resources.getString(R.string.vs_msg_conform_VideoFile_Delete)
            initDialogComponentConformDeleteFile(lab_confrm_del_vid)
            dialogExit.show()
        } catch (e: Exception) {
        }
    }

    private fun initDialogComponentConformDeleteFile(message: String) {
        try {
            tv_title = dialogExit.findViewById<View>(R.id.tv_title) as TextView
            tv_ok = dialogExit.findViewById<View>(R.id.tv_ok) as TextView
            tv_cancle = dialogExit.findViewById<View>(R.id.tv_cancle) as TextView
            tv_ok.text = resources.getString(R.string.vs_confirm)
            tv_title.text = message
            tv_ok.setOnClickListener(clickOnDlgComFormOK)
            tv_cancle.setOnClickListener(clickOnDlgConformCancel)
        } catch (e: Exception) {
        }
    }



    /**
     * Turns "dd-MM-yyyy" into "yyyy-MMM-dd 00:00:00 AM" and parses it in Constants.vodTimeZone,
     * which gives midnight of that day. The result goes into startDataPos and the method itself
     * returns 0. On a parse failure the stack trace is printed and startDataPos stays unchanged.
     */
    fun currentDateStartPos(curDate: String): Long {
        var strdate: String
        strdate = curDate
        strdate = convertDateinyyyyMMMdd(strdate)
        strdate = "$strdate 00:00:00 AM" // set 00 hr 00 mm 00 sec
        val sdf = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        sdf.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        try {
            val date: Date = sdf.parse(strdate)!!
            startDataPos = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Draws a 1 px black mark for each motion alert at its timeline unit plus offset, on the same
     * scale as the recording bars.
     */
    private fun drawMotionAlertInsideScrollView() {
        for (motionAlert in ArrayListForMotionAlert) {
            val startCordXformotionAlert =
                    getCordinateOfrecordingVideoScroll(motionAlert.toInt())
            val view = View(this)
            val rec_params = RelativeLayout.LayoutParams(1, 12)
            rec_params.setMargins(startCordXformotionAlert.toInt() + offset, 0, 0, 0)
            view.layoutParams = rec_params
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.color_black))
            } else {
                view.setBackgroundColor(resources.getColor(R.color.color_black))
            }
            llScroll.addView(view)
        }
    }

    /**
     * Draws a ruler of 56 hour blocks, each 180 units wide (56 * 180 = 10080), with a tall line
     * and label slot at each hour.
     */
    private fun drawFullDateScrollLayout() {
        llScroll.removeAllViews()
        var xrectCord = 0
        var tHrs = 0
        for (i in 0..55) {
            val vLongLine = View(this) //long line instance
            val tHour = TextView(this) //hour instance
            for (k in 0..5) {
                // Six short ticks 30 units apart fall inside each hour, so one tick marks 10
                // minutes. Example: block 1, k 2 gives x 180 + 60 = 240.
                val xShortLineCord = k * 30 + xrectCord
                val vSmallLine = View(this)
                val lpSmallLineParams = RelativeLayout.LayoutParams(2, 25)
                lpSmallLineParams.setMargins(xShortLineCord, 18, 0, 0)
                vSmallLine.layoutParams = lpSmallLineParams
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    vSmallLine.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.color_black))
                } else {
                    vSmallLine.setBackgroundColor(resources.getColor(R.color.color_black))
                }
                llScroll.addView(vSmallLine)
            }
            val lpLongLineParams = RelativeLayout.LayoutParams(2, 40)
            val tHrsParams = RelativeLayout.LayoutParams(40, 50)
            lpLongLineParams.setMargins(xrectCord, 10, 0, 0)
            // Labels are shifted 20 left to centre them on their line, but the first one stays at
            // 0 so it does not start off-screen.
            if (xrectCord == 0) {
                tHrsParams.setMargins(xrectCord, 45, 0, 0) //add medium text vew cordinate
            } else {
                tHrsParams.setMargins(xrectCord - 20, 45, 0, 0) //add medium text vew cordinate
            }
            xrectCord += 180

            //set cordinate to long line
            vLongLine.layoutParams = lpLongLineParams
            //set cordinate to text view (Time: hour)
            tHour.layoutParams = tHrsParams
            //set text to tet view (Time: hour)
            //"00:00"

            if (i >= 15 && i >= 16 && i <= 40) {
                // Only blocks 16 through 40 get text, so tHrs runs 0..24. The labels read 00:00 at
                // x 2880 (offset) through 24:00 at x 7200, zero-padded below 10.
                if (tHrs <= 9) {
                    tHour.text = "0$tHrs:00"
                } else {
                    tHour.text = "$tHrs:00"
                }
                tHrs++
            }
            tHour.textSize = 8f
            tHour.setTextColor(Color.BLACK)
            tHour.gravity = Gravity.LEFT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                vLongLine.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.color_black))
            } else {
                vLongLine.setBackgroundColor(resources.getColor(R.color.color_black))
            }
            llScroll.addView(vLongLine)
            llScroll.addView(tHour)
        }
    }


    /**
     * Converts each millisecond span to units and draws a blue bar at start + offset with width
     * end - start. Example: 3600000..5400000 ms gives 180..270, a bar at x 3060 that is 90 wide.
     * The unconverted unit values are kept for getRecordingUsingPosition.
     */
    private fun drawRecordingInsideScrollView() {
        val arraysize = diffTimeMillSArrStartTimeDur.size
        recordingStartTime = ArrayList<String>()
        recordingEndTime = ArrayList<String>()
        for (i in 0 until arraysize) {
            val startCordXformRecord = getCordinateOfrecordingVideoScroll(
                    diffTimeMillSArrStartTimeDur[i].toInt()
            )
            val endCordXformRecord = getCordinateOfrecordingVideoScroll(
                    diffTimeMillSArrEndTimeDur[i].toInt()
            )
            recordingStartTime.add(startCordXformRecord.toString())
            recordingEndTime.add(endCordXformRecord.toString())

            //add rectangle inside scroll view
            val view = View(this)
            val rec_params = RelativeLayout.LayoutParams(
                    (endCordXformRecord - startCordXformRecord).toInt(),
                    12
            )
            rec_params.setMargins(startCordXformRecord.toInt() + offset, 0, 0, 0)
            view.layoutParams = rec_params
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                view.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.color_blue))
            } else {
                view.setBackgroundColor(resources.getColor(R.color.color_blue))
            }
            llScroll.addView(view)
        }
        Log.d("system out", "start time: " + recordingStartTime.toString() + " \n end Time: " + recordingEndTime.toString())
    }

    //    UTILS
    private fun getCordinateOfrecordingVideoScroll(timeStamp: Int): Long {
        // 3 units per minute gives 180 per hour. Example: 5400000 ms is 90 minutes, which gives
        // unit 270. Fractions are truncated by toLong.
        val cordinate = timeStamp / oneMininMilliSec.toFloat()
        return (cordinate * 3).toLong()
    }

    /**
     * Reads every timeline input from the Intent. extras being null throws before the try block.
     * Any failure inside the try leaves the remaining fields at their empty defaults.
     */
    private fun getDateData() {

        val data = Bundle()
        val extras = intent.extras!!

        try {
            dateStr = extras.getString("strDate")
            diffTimeMillSArrStartTimeDur = extras.getStringArrayList("ArrListStart")
            diffTimeMillSArrEndTimeDur = extras.getStringArrayList("ArrListEnd")
            ArrayListForMotionAlert = extras.getStringArrayList("arrayListMotionAlert")


            hashmapListStart = intent.getSerializableExtra("hashMapStart") as HashMap<Int, ArrayList<String>>
            hashmapListEnd = intent.getSerializableExtra("hashMapEnd") as HashMap<Int, ArrayList<String>>
            hashmapListSeekPlayer = intent.getSerializableExtra("hashMapSeekPlayer") as HashMap<Long, Long>

            // Each of these lists holds just one string: the toString of the list stored under key
            // sloatIndex, or "null" when that key is absent.
            diffTimeMillSArrStartTime = arrayListOf(hashmapListStart[sloatIndex].toString())

            diffTimeMillSArrEndTime = arrayListOf(hashmapListEnd[sloatIndex].toString())
            Log.d("System out","diffTimeMillSArrStartTimeDur : $diffTimeMillSArrStartTimeDur \n " +
            "diffTimeMillSArrEndTimeDur: $diffTimeMillSArrEndTimeDur \n hashmapliststart: $hashmapListStart \n hashmapListSeekPlayer: $hashmapListSeekPlayer \n " + "diffTimeMillSArrStartTime: $diffTimeMillSArrStartTime \n diffTimeMillSArrEndTime: $diffTimeMillSArrEndTime s")
            if(intent.hasExtra("timeFound")){
                timeFound = intent.getStringExtra("timeFound")
            }
        } catch (e: Exception) {}
    }


    /**
     * Returns "width,height" in pixels. API 13+ uses getSize, and older versions use the
     * deprecated width and height getters.
     */
    fun getScreenResolution(): String {
       var width = 0
       var height = 0
       val wm = windowManager
       val display = wm.defaultDisplay
       if (Build.VERSION.SDK_INT >= 13) {
        val size = Point()
           display.getSize(size)
           width = size.x
           height = size.y
       } else {
           width = display.width
           height = display.height
       }
       return "$width,$height"
   }

    /**
     * Resolves a timeline x, or timeFound, to a recording position. It then restarts the tick
     * loop, centres and marks the indicator, and seeks the player. findType 1 picks an earlier
     * recording and anything else picks a later one when the position falls in a gap.
     */
    internal fun playVideoUsingSelPos(selPos : Int,findType:Int) {
        Log.d("System out","Time Found: $timeFound")
        var selPost = selPos
        if (timeFound.isNotBlank()) {
            selPost = calculationOfSelPositionByTime(hoursFormatTotalMinutes(timeFound))
        }
        // Removing before posting keeps a single actionRunnable in the queue no matter how often
        // this runs.
        removeHandler()
        upDateProgress()

        val availbalePosition = getRecordingUsingPosition(selPost - offset,findType)

        Log.d("System out", "available position:$availbalePosition")

        if (availbalePosition != -1) {

            this@HistoryPlayerActivityHLS.selPos = availbalePosition + offset
            lastAvailablePos = availbalePosition

            mainScroll.scrollX = availbalePosition + offset - widthWithCenter

            specificPositionOnIndicateView(availbalePosition + offset)
            // Each timeline unit is 60000/3 = 20000 ms, so position 30 seeks to 600000 ms past
            // midnight of dateStr.
            val seekPlayerTime :Long = (availbalePosition.toLong() * (oneMininMilliSec/3))
            try {
                val seekPlayerGetRightTime = seekPlayerOnGetRightPosition(seekPlayerTime.toInt().toLong())
                // Called from setOriantionBaseLayout during onCreate, the same path as later
                // calls, so the guard avoids touching an unset view.
                if(this::history_view.isInitialized){
                    history_view.seekTo(seekPlayerGetRightTime.toInt())
                }

            }catch (e:Exception){e.printStackTrace()}
        } else {

            // Nothing matched, so the view goes back to the last position that did match (0 before
            // any match) and the player seeks there.
            mainScroll.scrollX = lastAvailablePos + offset - widthWithCenter

            specificPositionOnIndicateView(lastAvailablePos + offset)

            val seekPlayerTime :Long = (lastAvailablePos.toLong() * (oneMininMilliSec/3))
            try {
                val seekPlayerGetRightTime = seekPlayerOnGetRightPosition(seekPlayerTime.toInt().toLong())
                if(this::history_view.isInitialized)
                history_view.seekTo(seekPlayerGetRightTime.toInt())
            }catch (e:Exception){e.printStackTrace()}
        }
    }
    internal fun removeHandler() {

        try {
            actionRunnable?.let { mHandler?.removeCallbacks(it) }
        }catch (e:Exception){e.printStackTrace()}
    }
    /**
     * Posts the tick loop to start after 1 s. Calling it twice without removeHandler would leave
     * two loops running.
     */
    fun upDateProgress() {
        try {
            val delay: Long = 1 * 1000L
            mHandler?.let { actionRunnable?.let { it1 -> it.postDelayed(it1, delay) } }
        }catch (e:Exception){ }
    }

    /**
     * Turns pos (ms after midnight) into epoch ms for dateStr and returns the value of the map
     * entry with the nearest key. Example: target 10:00:00, keys at 09:59:58 (diff 2000) and
     * 10:05:00 (diff 300000) pick the first. Returns 0 when no entry qualifies.
     */
    private fun seekPlayerOnGetRightPosition(pos : Long) : Long {

        var seekTime : Long = 0
        var isAvailableTime = false
        var isTimeDiffTemp = 0L
        val nearestTime = nearestEpochFromTime(pos, dateStr)
        for ((hashKey, hashValue) in hashmapListSeekPlayer){

            var startTime = hashKey
            var endTime = hashValue

            var timeDiff =  startTime - nearestTime

            // only entries before the requested time are limited to 4 seconds away
            if (timeDiff < 0) {
                timeDiff = -timeDiff
                // Keys more than 4 s before the target are skipped, while keys after it are
                // allowed at any distance.
                if (timeDiff > 4*1000) continue
            }

            // The first qualifying entry sets the baseline; after that, an entry replaces it only
            // with a strictly smaller diff, so ties keep whichever came first in HashMap order.
            if (!isAvailableTime){
                isTimeDiffTemp = timeDiff
                seekTime = endTime
            }

            if (timeDiff< isTimeDiffTemp){
                isTimeDiffTemp = timeDiff
                seekTime = endTime
            }

            isAvailableTime = true
        }

        return seekTime
    }

    /**
     * Replaces the 2 x 60 indicator line by removing the previous view and adding a new one at
     * pos, so only one indicator exists at a time.
     */
    private fun specificPositionOnIndicateView(pos : Int){

        try {
            llScroll.removeView(viewMain)
        }catch (e:Exception){e.printStackTrace()}

        viewMain = View(this)
        val params = RelativeLayout.LayoutParams(2, 60)
        params.setMargins(pos,0,0,0)
        viewMain!!.layoutParams = params

        llScroll.addView(viewMain)
    }

    /**
     * Example: 870 minutes (14:30) gives 2880 + 2610 = 5490.
     */
    fun calculationOfSelPositionByTime(totalMinutes : Int): Int{
        var selPost = 0
        try {
            selPost = offset + (3*totalMinutes)
        }catch (e:Exception){e.printStackTrace()}

        return selPost
    }
    /**
     * Adds cur to midnight of curDate in Constants.vodTimeZone. If the date cannot be parsed, 0 is
     * returned and cur is not added.
     */
    fun nearestEpochFromTime(cur :Long, curDate: String?): Long {

        val strdate = convertDateinyyyyMMMdd(curDate)+" 00:00:00 AM"
        var startTimeEpoch : Long = 0
        val sdf  = SimpleDateFormat("yyyy-MMM-dd hh:mm:ss aa", Locale.US)
        sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
        try {
            val mDate = sdf.parse(strdate)
            startTimeEpoch = cur + mDate.time

        } catch (e:ParseException) {
            e.printStackTrace()
        }

        return startTimeEpoch

    }
    /**
     * Reformats "dd-MM-yyyy" as "yyyy-MMM-dd" using Locale.US month names in
     * Constants.vodTimeZone. It returns "" when parsing fails, which makes the callers' later
     * parse fail as well.
     */
    private fun convertDateinyyyyMMMdd(strdate : String?): String{

        try {
            var sdf = SimpleDateFormat("dd-MM-yyyy", Locale.US)
            sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            val date = sdf.parse(strdate)
            var time = date.time
            sdf = SimpleDateFormat("yyyy-MMM-dd", Locale.US)
            sdf.setTimeZone(TimeZone.getTimeZone(Constants.vodTimeZone))
            return sdf.format(time).toString()
        }
        catch (e:Exception){
            Log.w("Exception ",e)
            return ""
        }
    }
    /**
     * Example: "02:30 PM" becomes "14:30", which gives 14 * 60 + 30 = 870. Any parse or split
     * failure returns 0, which is midnight.
     */
    fun hoursFormatTotalMinutes(timeformat:String):Int{
        var totalMinute = 0
        try{
            Log.e("System out","before 24 hour---> $timeformat")
            val timeTo24Hour = timeTo24Hour(timeformat)
            Log.e("System out","after 24 hour---> $timeTo24Hour")
            var delimiter = ":"
            val strTime = timeTo24Hour.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val strTime2 = strTime as Array<String>
            val hourToMinute = strTime2[0].toInt()*60
            totalMinute = hourToMinute+strTime2[1].toInt()
            Log.e("System out","hourToMinute---> $hourToMinute")
            Log.e("System out","totalMinute---> $totalMinute")

        }catch (e: Exception){
            e.printStackTrace()
        }
        return totalMinute
    }
    /**
     * Both formats use the default locale, so the AM/PM marker must be in that locale's text. On
     * failure an empty string is returned.
     */
    fun timeTo24Hour(timeFound : String):String{

        var hour = ""
        try {
            val converter = SimpleDateFormat("HH:mm")
            val sdf = SimpleDateFormat("hh:mm a")
            val dt = sdf.parse(timeFound)
            val time: String = sdf.format(dt)+" = "+ converter.format(dt);
            println(time)
            hour = converter.format(dt)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return hour

    }
    /**
     * Takes pos in units without offset. It returns pos if a recording covers it; otherwise it
     * returns another recording start chosen by findType, or -1 when there are no recordings.
     * Example with spans 10..20 and 40..60: pos 15 gives 15, pos 30 gives 40 (findType 0) or 10
     * (findType 1), and pos 70 gives 10.
     */
    private fun getRecordingUsingPosition(pos : Int
                                          ,findType:Int
        ): Int {
        var availablePos = -1
        if (recordingStartTime.size > 0){

            var lastPos = 0
            for (i in 0 until recordingStartTime.size) {
                val startVal = recordingStartTime[i].toInt()
                var endVal = recordingEndTime[i].toInt()
               if (i == 0) lastPos = startVal

                // A position past the end of the last recording wraps to the start of the first
                // recording, whatever findType is.
                if (i == recordingStartTime.size - 1) {
                    if (pos > endVal) {
                        availablePos = lastPos
                        return availablePos

                    }
                }

                if (startVal <= pos && endVal >= pos) {
                    availablePos = pos
                    break
                }

            }



            if (availablePos == -1){
                var prevLastPos = 0
                for (i in 0 until recordingStartTime.size) {
                    val availableStartVal = recordingStartTime[i].toInt()
                    var availableEndVal = recordingEndTime[i].toInt()

                    // findType 1 keeps the start of the last recording beginning before pos. Any
                    // other value returns the first start at or after pos.
                    when (findType) {
                        1 -> {
                            if (pos > availableStartVal) {
                                prevLastPos = availableStartVal

                            } else if (pos <= availableStartVal) {
                                availablePos = if (prevLastPos != 0) prevLastPos else lastPos
                                break
                            }
                        }
                        else -> {

                            if (pos <= availableStartVal) {
                                availablePos = availableStartVal
                                break
                            }
                        }
                    }
                }

            }

        }
        return availablePos
    }

    /**
     * Reuses the live-streaming bottom sheet. Settings, screenshot, sound, mute and share are
     * hidden, and summary and clip are shown.
     */
    private fun showBottomSheetDialog(){
        val view = layoutInflater.inflate(R.layout.bottomsheet_livestreaming,null)
        var dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.iv_settings.visibility =View.GONE
        view.iv_screenshot.visibility =View.GONE
        view.iv_sound.visibility =View.GONE
        view.iv_mute.visibility =View.GONE
        view.iv_shareCam.visibility =View.GONE
        view.iv_summary.visibility =View.VISIBLE
        view.iv_clip.visibility =View.VISIBLE

        view.iv_down.setOnClickListener(BottomSheetDismissListener(dialog))

        // Saves the current position before setVideoURL rebuilds the player, so playIjkplayer can
        // seek back to it.
        view.iv_refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iv_backhistoryimg.visibility = View.VISIBLE
                pb_historystreaming.visibility = View.VISIBLE
                history_view.stopPlayback()
                position = history_view.getCurrentPosition()
                setVideoURL()
                dialog.dismiss()
            }
        })
        // videotype is set before each dialog opens because completeDownload and the share/save
        // handlers use it to pick the folder.
        view.iv_summary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                try {
                    videotype = "Summary"
                    createDialogForSummaryVideoDownload()
                }catch (e:Exception){e.printStackTrace()}
            }
        })
        view.iv_clip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                try {
                    videotype = "clip"
                    clipDownloadDailog()
                }catch (e:Exception){e.printStackTrace()}
            }
        })
        dialog.show()
    }

    // Builds the clip download dialog together with the start and end time picker dialogs.
    private fun clipDownloadDailog() {
        // Builds the clip dialog and both picker dialogs together. The field click handlers read
        // tpStart, tpEnd, startTimeDialog and endTimeDialog, so those must be built before the
        // user taps a field.
        try {
            dialogSummary =
                Dialog(this@HistoryPlayerActivityHLS, android.R.style.Theme_Translucent_NoTitleBar)
            dialogSummary.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSummary.setContentView(R.layout.dailog_video_clip_download)

            startTime = dialogSummary.findViewById(R.id.edt_start_time)
            endTime = dialogSummary.findViewById(R.id.edt_end_time)

            btn_downloadclip = dialogSummary.findViewById(R.id.btn_downloadclip)
            btn_cancelclip = dialogSummary.findViewById(R.id.btn_cancelclip)

            btn_downloadclip.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // A network check runs first; with no connection, a message is shown and
                    // validation does not run.
                    if (ConnectionDetector(this@HistoryPlayerActivityHLS).isConnectingToInternet)
                        validation()
                    else
                        Utility.createDialog(
                            resources.getString(R.string.alert_msg_nointernet),
                            this@HistoryPlayerActivityHLS
                        )

                }
            })
            btn_cancelclip.setOnClickListener(View.OnClickListener {
                dialogSummary.dismiss()
            });


            startTime.setOnClickListener(View.OnClickListener {

                /*preset the start picker to the current camera time*/
                try {
                    var camtimeZone: String
                    if (camTimeZone.isEmpty()) {
                        camtimeZone = Constants.vodTimeZone
                    } else {
                        camtimeZone = camTimeZone
                    }
                    // Presets the start picker to the current time in the chosen zone. Errors are
                    // ignored, so the picker keeps its previous time.
                    val c = Calendar.getInstance(Locale.US)
                    c.timeZone = TimeZone.getTimeZone(camtimeZone)
                    val format = SimpleDateFormat("HH:mm", Locale.US)
                    format.timeZone = TimeZone.getTimeZone(camtimeZone)
                    val formated = format.format(c.time)
                    val arr = formated.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    when {
                        Build.VERSION.SDK_INT >= 23 -> {
                            tpStart!!.hour = Integer.parseInt(arr[0])
                            tpStart!!.minute = Integer.parseInt(arr[1])
                        }
                        else -> {
                            tpStart!!.currentHour = Integer.parseInt(arr[0])
                            tpStart!!.currentMinute = Integer.parseInt(arr[1])
                        }
                    }

                } catch (e: Exception) {
                }

                // Only one picker dialog is shown at a time: opening one closes the other.
                if (endTimeDialog!!.isShowing) {
                    endTimeDialog!!.cancel()
                }


                try {
                    startTimeDialog!!.show()

                } catch (e: Exception) {
                }
            })

            endTime.setOnClickListener(View.OnClickListener {
                // The end picker is only opened once a start time has been chosen; otherwise a
                // prompt is shown.
                if (startTime.text.toString() != "") {
                    /*preset the end picker to five minutes after the start time*/
                    try {
                        when {
                            Build.VERSION.SDK_INT >= 23 -> when {
                                // Presets the end to five minutes after the start. Example: 10:58
                                // gives 63 minutes, so the hour goes up by 1 and the minute is 3,
                                // giving 11:03.
                                tpStart!!.minute + 5 >= 60 -> {
                                    val hour = (tpStart!!.minute + 5) / 60
                                    val minute = (tpStart!!.minute + 5) % 60
                                    tpEnd!!.hour = tpStart!!.hour + hour
                                    tpEnd!!.minute = minute
                                }
                                else -> {
                                    tpEnd!!.hour = tpStart!!.hour
                                    tpEnd!!.minute = tpStart!!.minute + 5
                                }
                            }
                            else -> when {
                                tpStart!!.currentMinute!! + 5 >= 60 -> {
                                    val hour = (tpStart!!.currentMinute!! + 5) / 60
                                    val minute = (tpStart!!.currentMinute!! + 5) % 60
                                    tpEnd!!.currentHour = tpStart!!.currentHour!! + hour
                                    tpEnd!!.currentMinute = minute
                                }
                                else -> {
                                    tpEnd!!.currentHour = tpStart!!.currentHour
                                    tpEnd!!.currentMinute = tpStart!!.currentMinute!! + 5
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    if (startTimeDialog!!.isShowing) {
                        startTimeDialog!!.cancel()
                    }
                    endTimeDialog!!.show()

                } else {
                    Utility.createDialog(
                        resources.getString(R.string.share_firststarttime), this@HistoryPlayerActivityHLS
                    )
                }
            })


            /*custom Start timer dialog*/
            startTimeDialog = Dialog(this@HistoryPlayerActivityHLS)
            // The picker dialogs cannot be dismissed by back or outside taps; only their OK button
            // closes them. Their time-changed listeners update the text field live as the wheels
            // move.
            startTimeDialog!!.setCancelable(false)
            startTimeDialog!!.setContentView(R.layout.date_time_pick_custom_layout)
            startTimeDialog!!.setTitle(resources.getString(R.string.vs_start_hint))
            tpStart = startTimeDialog!!.findViewById<View>(R.id.timePicker1) as TimePicker
            val btnDTCancelDialog = startTimeDialog!!.findViewById<View>(R.id.timedateok) as TextView
            btnDTCancelDialog.setOnClickListener(clickOnFinishStartDialog)
            tpStart!!.setOnTimeChangedListener(TimePicker.OnTimeChangedListener { view, hourOfDay, minute ->
                updateDisplayStart(hourOfDay, minute)

            })


            /*custom end timer dialog*/
            endTimeDialog = Dialog(this@HistoryPlayerActivityHLS)
            endTimeDialog!!.setCancelable(false)
            endTimeDialog!!.setContentView(R.layout.date_time_pick_custom_layout)
            endTimeDialog!!.setTitle(resources.getString(R.string.vs_end_hint))


            tpEnd = endTimeDialog!!.findViewById<View>(R.id.timePicker1) as TimePicker
            val btnETcancelDialog = endTimeDialog!!.findViewById<View>(R.id.timedateok) as TextView
            btnETcancelDialog.setOnClickListener(clickOnFinishEndDialog)
            tpEnd!!.setOnTimeChangedListener(TimePicker.OnTimeChangedListener { view, hourOfDay, minute ->
                updateDisplayEnd(hourOfDay, minute)
            })
            dialogSummary.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Both fields are "HH:mm" on dateStr in Constants.vodTimeZone. A span of 1 to 15 minutes, end
     * minus start, starts the clip download with both ends in epoch seconds. Example: 10:00 to
     * 10:10 is 10 minutes and downloads; 10:00 to 10:20 is 20 minutes and shows the size limit; an
     * end before the start shows the "positive" message.
     */
    private fun validation() {
        cancelDialogStatus = false
        if (startTime.text.toString().trim { it <= ' ' }.length > 0 && endTime.text.toString().trim { it <= ' ' }.length > 0) {
            var curDate: Date? = null
            val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
            format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
            var date1: Date? = null
            try {
                date1 = format.parse(dateStr + " " + startTime.text.toString().trim { it <= ' ' })
            } catch (e: ParseException) {
            }

            try {
                curDate = format.parse(dateStr + " " + endTime.text.toString().trim { it <= ' ' })
            } catch (e: ParseException) {
            }
            val difference = curDate!!.time - date1!!.time
            // Integer division truncates, so a gap under 60 s counts as 0 minutes and is rejected.
            val seconds = difference / 1000
            val minutes = seconds / 60
            if (minutes >= 1L && minutes <= 15L) {
                val dateRangeFrom = date1!!.time / 1000
                val dateRangeTo = curDate.time / 1000
                try {
                    downloadFile().execute(dateRangeFrom.toString(), dateRangeTo.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                if (minutes > 15L) {
                    Utility.createDialog(resources.getString(R.string.vs_downloadsizelimit), this)
                } else {
                    Utility.createDialog(resources.getString(R.string.vs_downloadpositive), this)
                }

            }
        } else {
            Utility.createDialog(resources.getString(R.string.vs_validation), this)
        }
    }

    private fun updateDisplayStart(hourOfDay: Int, minuteOfHour: Int) {
        val date = StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minuteOfHour)).toString()

        startTime.text = date
    }

    private fun updateDisplayEnd(hourOfDay: Int, minuteOfHour: Int) {
        val date = StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minuteOfHour)).toString()

        endTime.text = date
    }

    private fun pad(c: Int): String {
        return if (c >= 10)
            c.toString()
        else
            "0$c"
    }

    private fun createDialogForSummaryVideoDownload() {
        try {
            val title = resources.getString(R.string.summary_msg) + " " + dateStr + " ?"
            dialogSummary = Dialog(this@HistoryPlayerActivityHLS, android.R.style.Theme_Translucent_NoTitleBar)
            dialogSummary.setContentView(R.layout.layout_dialog)
            tv_titleSum = dialogSummary.findViewById<View>(R.id.tv_dlg_title) as TextView
            tv_okSum = dialogSummary.findViewById<View>(R.id.tv_dlg_ok) as TextView
            tv_cancleSum = dialogSummary.findViewById<View>(R.id.tv_dlg_cancel) as TextView
            tv_titleSum.setText(title)
            tv_okSum.setOnClickListener(clickOnDlgOkSummary)
            tv_cancleSum.setOnClickListener(clickOnDlgCancelSummary)
            dialogSummary.show()
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * Sends noon of dateStr in Constants.vodTimeZone, in epoch seconds, as the summary startTime.
     */
    private fun summaryCall() {
        var curDate: Date? = null
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
        format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        try {
            curDate = format.parse(dateStr + " " + "12:00")
        } catch (e: ParseException) {
        }

        val timestamp = curDate!!.time / 1000
        try {
            downloadSummaryFile().execute(timestamp.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a 0 to 100 horizontal progress dialog that cannot be dismissed. The download tasks'
     * onProgressUpdate writes percent values into it.
     */
    fun createProgressbar() {


        pDialog = ProgressDialog(this@HistoryPlayerActivityHLS)
        pDialog!!.setMessage(resources.getString(R.string.vs_downmsg))
        pDialog!!.isIndeterminate = false
        pDialog!!.max = 100
        pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        pDialog!!.setCancelable(false)
        pDialog!!.setCanceledOnTouchOutside(false)
        pDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.str_cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
                cancelDialogStatus = true
                try {
                    // Both download tasks tag their requests "downloadTest", so this cancels
                    // whichever download is running.
                    AndroidNetworking.cancel("downloadTest")
                } catch (exp: java.lang.Exception) {
                    exp.printStackTrace()
                }
            }
        })
        pDialog!!.progress = 0
        pDialog!!.show()
    }


    /**
     * Closes the progress dialog and acts on the result string. "" or "fail" deletes the partial
     * file and reports failure, "success" shows the save/share dialog, and "cancel" deletes the
     * partial file silently. Any other value shows the no-video message.
     */
    fun completeDownload(result: String) {
        try {
            cancelDialogStatus = false
            pDialog!!.progress = 0
            pDialog!!.dismiss()
        } catch (exp: Exception) {
        }

        if (result.equals("", ignoreCase = true) || result.equals("fail", ignoreCase = true)) {
            if (vObject == null)
                vObject = VmuktiObject.getInstance(this)
            val deviceID = vObject!!.beanCamera.deviceid
            // The partial file is found from videotype and downloadTimeStr, so both must still
            // describe the download that just ended.
            val folderName = if (videotype == "clip")
                Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + deviceID + "/" + downloadTimeStr
            else
                Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + deviceID + "/" + downloadTimeStr

            val file = File(folderName)

            if (file.exists()) {
                file.delete()
            }
            if (!cancelDialogStatus) {
                Utility.createDialog(resources.getString(R.string.vs_downloadfail), this)
            }
        } else if (result.equals("success", ignoreCase = true)) {
            createDialogDownloadSuccess(resources.getString(R.string.summary_downmsg1))
        } else if (result.equals("cancel", ignoreCase = true)) {

            if (vObject == null) vObject = VmuktiObject.getInstance(this)
            val deviceID = vObject!!.beanCamera.deviceid
            val folderName = if (videotype == "clip")
                Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + deviceID + "/" + downloadTimeStr
            else
                Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + deviceID + "/" + downloadTimeStr

            val file = File(folderName)

            if (file.exists()) {
                file.delete()
            }
        } else
            Utility.createDialog(resources.getString(R.string.vs_no_video), this)

    }

    /**
     * Creates Dialog box with Download Succesfull message and enables user to choose optionfrom either forwarding video to friend or download a copy of requested video footage for future reference.
     */
    fun createDialogDownloadSuccess(message: String) {
        try {
            dialogSuccess = Dialog(this@HistoryPlayerActivityHLS, android.R.style.Theme_Translucent_NoTitleBar)
            dialogSuccess!!.setContentView(R.layout.layout_dialog)
            dialogSuccess!!.setCancelable(true)
            val txt_title = dialogSuccess!!.findViewById(R.id.txt_title) as TextView
            val btn_save = dialogSuccess!!.findViewById(R.id.btn_save) as TextView
            val btn_share = dialogSuccess!!.findViewById(R.id.btn_share) as TextView
            txt_title.text = message
            btn_save.text = resources.getString(R.string.vs_save)
            btn_share.text = resources.getString(R.string.vs_share)
            // Save only refreshes the lists; Share also sends the new file. Both read videotype
            // and downloadTimeStr.
            btn_save.setOnClickListener(this.clickOkOnSave)

            btn_share.setOnClickListener(this.clickOkOnShare)


            if (!dialogSuccess!!.isShowing) {
                dialogSuccess!!.show()
            }

        } catch (e: Exception) {

        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Before the stream is prepared, rotation is forced back to portrait. After that, the
        // layout is redone for the new orientation.
        if (!flagRotation) {
            //Note: Better to avoid business logic here; Call method to update views only
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        } else {
            setOriantionBaseLayout()
        }
    }

    /**
     * Stops and releases the ijk player and ends native profiling. The tick loop is stopped so it
     * does not scroll the timeline while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        //Stopping Background Audio
        history_view.stopPlayback()
        history_view.release(true)
        history_view.stopBackgroundPlay()
        IjkMediaPlayer.native_profileEnd()
        removeHandler()
    }

    /**
     * Portrait shows the lists; landscape hides them and goes fullscreen. Both recompute the
     * centre offset for the new width and seek again so the indicator stays centred.
     */
    private fun setOriantionBaseLayout() {
        val config = getResources().getConfiguration()
        Log.e("Config", "" + config)

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            lay_history_list.setVisibility(View.VISIBLE)
            val strRes = getScreenResolution()
            val box = strRes.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            widthWithCenter = Integer.parseInt(box[0]) / 2
            playVideoUsingSelPos(selPos, 0)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            try {
                val paramsExistingScroll = rel_scroll.layoutParams
                val params = RelativeLayout.LayoutParams(paramsExistingScroll)
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                params.setMargins(0, 0, 0, 20)

            } catch (ex: Exception) {
            }

        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                // Blocks the calling thread for one second before the landscape layout is applied.
                Thread.sleep(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            lay_history_list.setVisibility(View.GONE)
            val strRes = getScreenResolution()
            val box = strRes.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            widthWithCenter = Integer.parseInt(box[0]) / 2
            playVideoUsingSelPos(selPos, 0)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            Log.e("On Config Change", "LANDSCAPE")
        }
    }

    /**
     * Downloads the summary video file
     * */
    inner class downloadSummaryFile : AsyncTask<String, String, String?>() {
        /**
         * Runs a summary download on an AsyncTask. The request and file name are built on the
         * background thread and handed to AndroidNetworking, with listener objects that receive
         * progress and completion.
         */
        val activity = this@HistoryPlayerActivityHLS
        var progressStart: Boolean = false
        /**
         * AsyncTask.publishProgress is protected; this wrapper exposes it so the listener objects
         * can report progress to the task.
         */
        fun publishProgress(value: String) = super.publishProgress(value)
        override fun onPreExecute() {
            super.onPreExecute()
            progressStart = false
            createProgressbar();
            pDialog!!.setMessage("Fetching video file....");
        }

        override fun doInBackground(vararg f_url: String?): String? {
            var streamName = ""
            val filePath = Ref.ObjectRef<String>()
            filePath.element = ""
            var urlApi = ""
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val accessId = vObject.beanCamera.listStream[0]
            val deviceId = vObject.beanCamera.deviceid
            // f_url[0] is the epoch-seconds start from summaryCall.
            val groupId = f_url[0]
            val CameraUrl = vObject.beanCamera.cameraurl
            val splitUrl = CameraUrl.split(":")
            val cloudIp = splitUrl[1]
            val str = cloudIp.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            // Uses the camera URL's host and second path segment, like setVideoURL, but on port
            // 8088 with the Summary endpoint.
            val cloudIpStr = "http://" + splitUrl[0] + ":8088/" + str[1] + "/Summary"
            if (LiveStreamActivity.isThermalRunning) {
                streamName = accessId + "-thermal"
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + groupId
            } else {
                streamName = accessId
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + groupId
            }

            var time = ""

            //create a directory for this device
            val folderPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" + deviceId + "/"
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            try {
                val instance = java.util.Calendar.getInstance(Locale.US)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val timezoneCalendar = java.util.TimeZone.getTimeZone(Constants.vodTimeZone)
                format.timeZone = timezoneCalendar
                instance.timeZone = timezoneCalendar
                time = format.format(instance.time)
            } catch (e: Exception) {
            }

            // The name is "<deviceId>-yyyy-MM-dd HH:mm:ss-Summary.mp4" with spaces and colons
            // replaced by "-", so each download made in a different second gets a distinct file
            // name.
            downloadTimeStr = deviceId + "-" + time + "-Summary" + ".mp4"
            downloadTimeStr = downloadTimeStr.replace(" ", "-")
            downloadTimeStr = downloadTimeStr.replace(":", "-")

            // The download goes into folderPath under downloadTimeStr, which is the same path
            // completeDownload and the share handler rebuild from videotype.
            AndroidNetworking.download(urlApi, folderPath, downloadTimeStr).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(SummaryDownloadProgressListener(this)).startDownload(SummaryDownloadCompletionListener(this, filePath))
            // Returns whatever filePath holds once startDownload has returned; the completion
            // listener receives the same reference.
            return filePath.element
        }

        override fun onProgressUpdate(vararg values: String?) {
            // Each progress value must be an integer string from 0 to 100 for the progress dialog.
            pDialog!!.progress = Integer.parseInt(values[0])
        }
    }


    /**
     * Downloads the selected video clip
     * */
    inner class downloadFile : AsyncTask<String, String, String?>() {
        /**
         * Works like downloadSummaryFile for a clip. It takes the start and end epoch seconds from
         * validation and uses the SocialSharing endpoint and the download folder.
         */
        val activity = this@HistoryPlayerActivityHLS
        fun publishProgress(value: String) = super.publishProgress(value)
        override fun onPreExecute() {
            super.onPreExecute()
            createProgressbar();
        }

        override fun doInBackground(vararg f_url: String?): String? {
            var streamName = ""
            val filePath = Ref.ObjectRef<String>()
            filePath.element = ""
            var urlApi = ""
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val accessId = vObject.beanCamera.listStream[0]
            val deviceId = vObject.beanCamera.deviceid
            val startTime = f_url[0]
            val endTime = f_url[1]
            val CameraUrl = vObject.beanCamera.cameraurl
            val splitUrl = CameraUrl.split(":")
            val cloudIp = splitUrl[1]
            val str = cloudIp.split("/".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
            // The URL uses the same host, port and path-segment rule as the summary download, and
            // sends both startTime and endTime.
            val cloudIpStr = "http://" + splitUrl[0] + ":8088/" + str[1] + "/SocialSharing"
            if (LiveStreamActivity.isThermalRunning) {
                streamName = accessId + "-thermal"
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + startTime + "&endTime=" + endTime
            } else {
                streamName = accessId
                urlApi = cloudIpStr + "?streamName=" + streamName + "&startTime=" + startTime + "&endTime=" + endTime
            }

            var time = ""

            //create a directory for this device
            val folderPath = Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" + deviceId + "/"
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            try {
                val instance = java.util.Calendar.getInstance(Locale.US)
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                val timezoneCalendar = java.util.TimeZone.getTimeZone(Constants.vodTimeZone)
                format.timeZone = timezoneCalendar
                instance.timeZone = timezoneCalendar
                time = format.format(instance.time)
            } catch (e: Exception) {
            }
            // The name is "<deviceId>-yyyy-MM-dd HH:mm:ss.mp4" with spaces and colons replaced by
            // "-". Unlike summaries, it has no suffix.
            downloadTimeStr = deviceId + "-" + time + ".mp4"
            downloadTimeStr = downloadTimeStr.replace(" ", "-")
            downloadTimeStr = downloadTimeStr.replace(":", "-")

            // Uses the shared "downloadTest" tag, so the progress dialog's Cancel stops this
            // request. The clip listeners are given this task for progress and filePath for the
            // result.
            AndroidNetworking.download(urlApi, folderPath, downloadTimeStr).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(DownloadFileProgressListener(this)).startDownload(DownloadFileCompletionListener(this, filePath))
            return filePath.element
        }

        override fun onProgressUpdate(vararg values: String?) {
            pDialog!!.progress = Integer.parseInt(values[0])
        }
    }

}
