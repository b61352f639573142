package com.belremex.activity

import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.R
import com.belremex.helper.DataBaseHelper
import com.belremex.utils.MyHorizontalScrollView
import com.belremex.utils.VmuktiObject
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class HistoryPlayerActivityHLS : BaseActivity() {

    lateinit var history_view: IjkVideoView
    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_history_header: LinearLayout
    lateinit var lay_history_menu: LinearLayout
    /**
     * Fetched once when the activity is built; the list click handlers fetch it again before
     * reading the camera's device id.
     */
    private var vObject = VmuktiObject.getInstance(this)
    private var widthWithCenter = 0
    lateinit var tv_history_header: TextView
    lateinit var view_summary: View
    private var fileListShare: File? = null

    private fun initViews() {

        //Thermal view show
        var mDatabaseHelper = DataBaseHelper(this)
        var cursorThermal =
            mDatabaseHelper.fetchThermalFlags(vObject.beanCamera.deviceid)

        // The cursor is moved to its first row before the count check. With zero rows nothing here
        // changes, and the thermal icon keeps the visibility set by the layout.
        cursorThermal.moveToFirst()

        if (cursorThermal.count > 0) {
            // Column 1 must hold the exact text "true" for the icon to show; any other value,
            // including null, hides it.
            if (cursorThermal.getString(1) == "true") {
                findViewById<ImageView>(R.id.iv_thermal_history).visibility =
                    View.VISIBLE
                // The icon colour mirrors the shared LiveStreamActivity.isThermalRunning flag, so
                // thermal mode carries over between the live and history screens.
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

        findViewById<ImageView>(R.id.iv_thermal_history).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Toggles the shared thermal flag and swaps the icon to match before the
                    // stream is reloaded.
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
                    // The video URL is set again after every toggle so playback follows the new
                    // thermal state.
                    setVideoURL()
                }

            })

        // getScreenResolution() is split on commas and only the first field is used, halved; for
        // "1080,2340" widthWithCenter becomes 540. Trailing empty fields are dropped, so
        // "1080,2340," also gives two fields.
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

        // The first entry of listStream is taken as the stream name; an empty list throws here.
        streamName = beanCamera.listStream[0]

        tv_history_header.text = beanCamera.cameraname

        btn_watchlive.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })

        lay_summary_video.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A section opens only when neither its list nor its "no items" text is showing;
                // otherwise the tap collapses the lists. Opening one section hides the others'
                // lists and placeholders and resets their arrows, so at most one is expanded.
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
                    // With no summary files the placeholder text takes the list's place, and the
                    // divider is hidden along with the list.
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
                    // With no clip files the "no clip" text replaces the list.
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
                    // With no alerts the "no motion" text replaces the list.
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
                    // position indexes videoFileName directly, so the adapter must list clips in
                    // the same order as that list.
                    val clipNameStr: String = videoFileName[position]
                    vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
                    val deviceId = vObject.beanCamera.getDeviceid()
                    // Clips are looked up under <external
                    // storage>/Belremex/download/<deviceId>/<clip name>.
                    val str_file =
                        Environment.getExternalStorageDirectory().toString() + "/Belremex/download/" +
                                deviceId + "/" + clipNameStr
                    // videotype is set before the share dialog opens.
                    videotype = "clip"
                    fileListShare = File(str_file)
                    // The share dialog opens only when the file exists on disk. Any exception,
                    // such as a bad position, ends the tap with no action.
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
                    // position indexes videoSummaryFileName, so the adapter order must match that
                    // list.
                    val summaryNameStr: String = videoSummaryFileName[position]
                    vObject = VmuktiObject.getInstance(this@HistoryPlayerActivityHLS)
                    val deviceId = vObject.beanCamera.getDeviceid()
                    // Summaries are looked up under <external
                    // storage>/Belremex/Summary/<deviceId>/<summary name>.
                    val str_file =
                        Environment.getExternalStorageDirectory().toString() + "/Belremex/Summary/" +
                                deviceId + "/" + summaryNameStr
                    // videotype is "Summary" here and "clip" for clips.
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
                    val item = alertList[position]
                    // The alert text is split on "at" and the part after it is taken as the time;
                    // "Motion at 10:15 PM" gives "10:15 PM". Text with no "at" throws, and the tap
                    // then does nothing.
                    val time = item!!.split("at")
                    val timeStr = time[1].trim()

                    // The time is parsed and printed with the device's default locale, so AM/PM
                    // markers must match that locale or parsing fails.
                    val source: DateFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

                    // parse the date string into Date object
                    val date = source.parse(timeStr)
                    val cal: Calendar = GregorianCalendar()
                    cal.setTime(date)
                    val dateFormat: DateFormat =
                        SimpleDateFormat("hh:mm aaa", Locale.getDefault())
                    // The time is parsed, then formatted back, giving a normalised 12-hour "hh:mm"
                    // string with its marker; timeFound holds that string.
                    timeFound = dateFormat.format(cal.getTime())
                    Log.d("System out", "motion item selected: " + timeFound)
                    // The manual-scroll flag is set before playback is requested from selPos with
                    // offset 0.
                    setManualScroll(true)
                    playVideoUsingSelPos(selPos, 0)
                } catch (e: Exception) {
                }

            }

        })

        // a touch on the timeline clears the manual-scroll flag
        mainScroll.setOnTouchListener(object : View.OnTouchListener {
            // Each touch clears the manual-scroll flag. The listener always returns false, so the
            // scroll view still handles the gesture itself.
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                val x = v.getX()
                setManualScroll(false)
                // One pending press is consumed by the next touch.
                if (pressed) {
                    pressed = false
                    return false
                }
                val xdiff = v.getScrollX()
                return false
            }
        })
        // Scroll changes are handled by ScrollChangedListener, which is given this activity.
        mainScroll.setOnScrollChangedListener(ScrollChangedListener(this))
        // The date layout, recordings and motion alerts are drawn into the timeline before it is
        // positioned at dateStr. The lists are then bound, and progress is updated last.
        drawFullDateScrollLayout()
        drawRecordingInsideScrollView()
        drawMotionAlertInsideScrollView()
        currentDateStartPos(dateStr)
        SharingFolderNotVideoOnRemove()
        bindListView()
        bindSummaryListView()
        bindMotionAlertListview()
        upDateProgress()
    }

    lateinit var beanCamera: CameraBean
    lateinit var tv_no_summary: TextView
    lateinit var tv_no_clip: TextView
    lateinit var tv_no_motion: TextView
    lateinit var lay_summary_video: LinearLayout
    lateinit var lay_clip_video: LinearLayout
    lateinit var lay_motion_alert: LinearLayout
    lateinit var iv_summary_down: ImageView
    lateinit var iv_clip_down: ImageView
    lateinit var iv_alert_down: ImageView
    lateinit var lst_video_summary: ListView
    lateinit var lst_video_clip: ListView
    lateinit var lst_motion_alert: ListView
    lateinit var iv_backhistoryimg: ImageView
    lateinit var tv_historynotConnect: TextView
    lateinit var saved_view: VideoView
    lateinit var pb_historystreaming: ProgressBar
    lateinit var iv_history_back: ImageView
    var pressed = false
    lateinit var mainScroll: MyHorizontalScrollView
    lateinit var llScroll: RelativeLayout
    lateinit var rel_scroll: RelativeLayout
    lateinit var btn_watchlive: ImageView
    lateinit var lay_history_list: RelativeLayout
    private var streamName: String? = null
    private var dateStr: String? = null
}
