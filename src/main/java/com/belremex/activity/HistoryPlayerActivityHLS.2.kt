package com.belremex.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.VideoView
import com.belremex.BaseActivity
import com.belremex.BeanClasses.CameraBean
import com.belremex.utils.MyHorizontalScrollView
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

/**
 * Activity holding the views, dialogs and list state for history playback; only field declarations
 * are defined here.
 */
class HistoryPlayerActivityHLS : BaseActivity() {
    internal var ArrayListForMotionAlert = ArrayList<String>()

    /**
     * Every lateinit view below must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var llScroll: RelativeLayout
    /**
     * The dialogs are nullable and stay null until created, so callers need null-safe access.
     */
    private var dialogSuccess: Dialog? = null
    private var startTimeDialog: Dialog? = null
    private var endTimeDialog: Dialog? = null
    lateinit var btn_watchlive: ImageView
    lateinit var pb_historystreaming: ProgressBar
    lateinit var tv_historynotConnect: TextView
    private var tpStart: TimePicker? = null
    private var tpEnd: TimePicker? = null

    /**
     * Start and end times are kept in separate string lists, so nothing here keeps their sizes
     * equal or their entries paired.
     */
    internal var diffTimeMillSArrStartTime = ArrayList<String>()
    internal var diffTimeMillSArrEndTime = ArrayList<String>()

    internal var diffTimeMillSArrStartTimeDur = ArrayList<String>()
    internal var diffTimeMillSArrEndTimeDur = ArrayList<String>()
    private var dialogListItemShare: Dialog? = null
    lateinit var tv_history_header: TextView
    lateinit var iv_history_back: ImageView
    lateinit var lay_history_header: LinearLayout
    lateinit var lay_history_list: RelativeLayout
    lateinit var lay_history_menu: LinearLayout
    lateinit var lay_history_video: RelativeLayout
    lateinit var lay_clip_video: LinearLayout
    lateinit var lay_summary_video: LinearLayout
    lateinit var lay_motion_alert: LinearLayout
    lateinit var history_view: IjkVideoView
    lateinit var mainScroll : MyHorizontalScrollView
    lateinit var saved_view: VideoView
    /**
     * Unlike the nullable dialogs, this one is lateinit and must be built before use.
     */
    private lateinit var pDialog: ProgressDialog
    lateinit var iv_clip_down: ImageView
    lateinit var iv_summary_down: ImageView
    lateinit var lst_video_summary: ListView
    lateinit var tv_no_summary: TextView
    lateinit var iv_backhistoryimg: ImageView
    lateinit var view_summary: View
    lateinit var lst_video_clip: ListView
    lateinit var tv_no_clip: TextView

    lateinit var lst_motion_alert: ListView
    lateinit var tv_no_motion: TextView
    private var cancelDialogStatus = false
    private var flagRotation = false
    private var widthWithCenter = 0
    lateinit var beanCamera: CameraBean
    lateinit var rel_scroll: RelativeLayout

    /**
     * Starts at 2880 and may be reassigned, whereas mainoffset is a val fixed at 0.
     */
    var selPos = 2880
    val mainoffset = 0
    internal var recordingStartTime = ArrayList<String>()
    internal var recordingEndTime = ArrayList<String>()
    /**
     * Null until assigned, so reads must handle the null case.
     */
    private var camTimeZone: String? = null
}
