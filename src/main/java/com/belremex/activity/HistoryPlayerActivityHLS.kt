package com.belremex.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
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
import androidx.core.content.FileProvider
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.utils.MyHorizontalScrollView
import com.belremex.utils.VmuktiObject
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class HistoryPlayerActivityHLS : BaseActivity() {

    lateinit var history_view: IjkVideoView
    lateinit var iv_history_back: ImageView
    lateinit var tv_history_header: TextView
    lateinit var tv_historynotConnect: TextView
    lateinit var pb_historystreaming: ProgressBar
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
    lateinit var dialogSummary: Dialog
    lateinit var beanCamera: CameraBean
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
    private var flagRotation: Boolean = false
    private var dateStr: String? = null
    private var startDataPos: Long = 0
    var pressed: Boolean = false
    internal var widthWithCenter: Int = 0
    var manualScroll: Boolean = false
    private var vObject = VmuktiObject.getInstance(this)
    private var recUrl = ""
    private var hashmapListStart = HashMap<Int, ArrayList<String>>()
    private var hashmapListEnd = HashMap<Int, ArrayList<String>>()
    private var hashmapListSeekPlayer = HashMap<Long, Long>()
    private var ArrayListForMotionAlert = ArrayList<String>()
    private var diffTimeMillSArrStartTime = ArrayList<String>()
    private var diffTimeMillSArrEndTime = ArrayList<String>()
    private var diffTimeMillSArrStartTimeDur = ArrayList<String>()
    private var diffTimeMillSArrEndTimeDur = ArrayList<String>()
    /**
     * Starts equal to offset, the first valid timeline position.
     */
    var selPos = 24 * 5 * 24
    val mainoffset = 24 * 5 * 36
    private var recordingStartTime = ArrayList<String>()
    private var recordingEndTime = ArrayList<String>()
    private var timeFound = ""
    val offset = 24 * 5 * 24
    /**
     * 60 000 ms, one minute.
     */
    private val oneMininMilliSec = (60 * 1000).toLong()
    private val mHandler = Handler()
    val handlePostTime = 20000
    private var left: Int = 0
    private var videoFileName = arrayOf<String>()
    private var videoSummaryFileName = arrayOf<String>()
    private var alertList = arrayOf<String>()
    private var downloadTimeStr = ""
    var videotype = ""
    private var camTimeZone = ""
    private var tpStart: TimePicker? = null
    private var tpEnd: TimePicker? = null
    private var startTimeDialog: Dialog? = null
    private var endTimeDialog: Dialog? = null
    private var cancelDialogStatus = false
    private var lastAvailablePos: Int = 0
    private var oldlVal: Int = 0
    private var lVal: Int = 0
    private var sloatIndex = 0
    private var position: Int = 0
    private var streamName: String? = null

    internal var clickOkOnListItemCancel: View.OnClickListener = View.OnClickListener {
        // Dismissal failures are ignored, so a dialog that is missing or already closed never
        // blocks the rest of the handler.
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

    }

    internal var clickOkOnListItemPlay: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        // Plays only when the chosen file still exists on disk.
        try {
            if (fileListShare!!.exists()) {
                gotoPlayer()
            }
        } catch (e: Exception) {

        }
    }

    internal var clickOkOnListItemDelete: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        // Deletion needs a second confirmation. The file is removed only from clickOnDlgComFormOK.
        createDialogForConformDeleteFile()
    }

    private var clickOnDlgComFormOK: View.OnClickListener = View.OnClickListener {
        try {
            dialogExit.dismiss()

        } catch (e: Exception) {

        }

        // The list only refreshes when the file was actually deleted. videotype picks which list
        // reloads, and any other value reloads none.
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

    internal var clickOnListItemShare: View.OnClickListener = View.OnClickListener {
        try {
            dialogListItemShare!!.dismiss()
        } catch (e: Exception) {

        }

        try {
            if (fileListShare!!.exists()) {
                var shareUri: Uri
                // Up to API 24 a plain file Uri is shared. Above that a content Uri comes from
                // FileProvider, and the authority must match the provider declared for the app.
                if (Build.VERSION.SDK_INT <= 24)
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
        override fun run() {
            Log.e("System out", "Player actionRunnable called")

            // Lifts a position left below the timeline start up to offset, so the subtraction
            // below never goes negative.
            if (selPos < offset) {
                selPos = offset
            }

            selPos++;
            if (selPos >(mainoffset + offset))
            {
                selPos = offset;
            }

            // The lookup works in timeline units starting at zero, hence selPos - offset. A result
            // of -1 means no recording was found, and the view is left as it is.
            var cumScrl = getRecordingUsingPosition(selPos - offset, 0)

            if (cumScrl !=-1)
            {
                // Flags the scroll as code-driven, so scroll handling can tell it apart from a
                // user drag.
                manualScroll = true
                selPos = cumScrl + offset
                Log.e("Player act selPos",selPos.toString())
                Log.e("Player avl position",cumScrl.toString())
                // Subtracting widthWithCenter puts the found position under the centre marker
                // rather than at the left edge. For example, cumScrl 100 and widthWithCenter 500
                // give scrollX 2480.
                mainScroll.scrollX = cumScrl + offset - widthWithCenter
                specificPositionOnIndicateView(cumScrl + offset)

            }

            // Re-posts itself, so the cycle keeps going until the callbacks are removed from
            // mHandler.
            mHandler.postDelayed(this, handlePostTime.toLong())

        }
    }

    private var clickOnFinishStartDialog = View.OnClickListener {
        // TimePicker.hour and minute exist from API 23. Older devices need the deprecated
        // currentHour and currentMinute.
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

        // Same API 23 split as the start picker.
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

    private var clickOnDlgOkSummary = View.OnClickListener {
        try {
            dialogSummary.dismiss()

        } catch (e: Exception) {
        }

        // The summary request starts only after the user confirms in dialogSummary.
        summaryCall()
    }

    private var clickOnDlgCancelSummary = View.OnClickListener {
        try {
            dialogSummary.dismiss()

        } catch (e: Exception) {

        }
    }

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

        // Both lists are rebound, because a save can add to either folder. The tab click then
        // reopens the list matching videotype.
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

            // The instance is fetched again so the current camera's deviceid picks the folder.
            vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
            val deviceID = vObject.beanCamera.deviceid

            var shareFilePath = ""
            // The folder depends on videotype. For any other value shareFilePath stays empty, and
            // the file path is downloadTimeStr alone.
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
                // Clearing the name means a later tap cannot share this file again until a new
                // download sets it.
                downloadTimeStr = ""

                val shareUri = Uri.fromFile(shareFile)
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri)
                shareIntent.type = "video/mp4"
                startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.vs_sharevia)))
            }

        } catch (e: Exception) {

        }

    }

}
