package com.belremex.activity

import android.app.Dialog
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.VmuktiObject
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

class HistoryPlayerActivityHLS : BaseActivity() {


    lateinit var tv_title: TextView
    lateinit var tv_ok: TextView
    lateinit var tv_cancle: TextView
    lateinit var dialogExit: Dialog

    lateinit var dialogVideo: Dialog

    lateinit var history_view: IjkVideoView
    lateinit var saved_view: VideoView
    lateinit var mediaController: MediaController

    private var fileListShare: File? = null

    private var vObject: VmuktiObject? = VmuktiObject.getInstance(this)
    lateinit var llScroll: RelativeLayout
    lateinit var rel_scroll: RelativeLayout
    private var recUrl = ""

    private var ArrayListForMotionAlert = ArrayList<String>()
    private var diffTimeMillSArrStartTimeDur = ArrayList<String>()
    private var diffTimeMillSArrEndTimeDur = ArrayList<String>()

    private lateinit var recordingStartTime: ArrayList<String>
    private lateinit var recordingEndTime: ArrayList<String>
    private val offset = 0
    private val oneMininMilliSec: Long = 60000

    private var startDataPos: Long = 0


    private fun gotoPlayer() {
        try {

            rel_scroll.visibility = View.GONE
            if (vObject == null) {
                vObject = VmuktiObject.getInstance(this)
            }
            // fileListShare must be set before this runs. If it is null, the exception is caught
            // below and the player is never shown.
            recUrl = fileListShare!!.toString()
            // Only one of the two views is visible at a time. This local-file path uses the plain
            // VideoView, not the Ijk view.
            history_view.visibility = View.GONE
            saved_view.visibility = View.VISIBLE

            mediaController = MediaController(this)
            mediaController.setAnchorView(saved_view)
            saved_view.setMediaController(mediaController)
            saved_view.setVideoPath(recUrl)
            saved_view.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(arg0: MediaPlayer) {
                    // hide the controller's rewind, pause and fast-forward buttons
                    mediaController_2.getChildAt(0).also {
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
                    // Playback starts only once the player is prepared, after the controller
                    // buttons have been hidden.
                    saved_view.start()
                }
            })
            // This seeks back to 0 and restarts, so the saved clip loops until the view is
            // stopped.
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
            // Each call creates a new dialog and replaces the field, so only the latest one can be
            // dismissed through it.
            dialogVideo = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialogVideo.setContentView(R.layout.dialog_saved_video_player)
            val video_view_dialog = dialogVideo.findViewById<View>(R.id.video_view_dialog) as VideoView
            video_view_dialog.setVideoPath(mVideopath)
            video_view_dialog.start()
            dialogVideo.show()
        } catch (e: Exception) {
        }
    }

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
     * This stores midnight of the given day in Constants.vodTimeZone, as epoch milliseconds, into
     * startDataPos. The return value is always 0. If parsing fails, startDataPos keeps its
     * previous value.
     */
    fun currentDateStartPos(curDate: String): Long {
        var strdate: String
        strdate = curDate
        strdate = convertDateinyyyyMMMdd(strdate)
        // The pattern's "aa" needs an AM/PM marker. Locale.US keeps "AM" and the month
        // abbreviation parseable whatever the device locale is.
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

    private fun drawMotionAlertInsideScrollView() {
        // Each entry is a millisecond offset that becomes a 1 px wide marker at the same scale as
        // the recording bars.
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

    private fun drawFullDateScrollLayout() {
        llScroll.removeAllViews()
        var xrectCord = 0
        var tHrs = 0
        // This draws 56 hour slots, each 180 px wide, so the ruler is 10080 px long. Only slots 16
        // to 40 get labels, 00:00 to 24:00, so the day starts 2880 px from the left edge.
        for (i in 0..55) {
            val vLongLine = View(this) //long line instance
            val tHour = TextView(this) //hour instance
            for (k in 0..5) {
                // There are six short ticks 30 px apart, one every 10 minutes at the 3 px per
                // minute scale. Tick 0 sits on the same x as the long hour line.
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
            // A 40 px label is shifted left by 20 px so it centres on the hour line. The first
            // slot cannot shift left of 0, so it keeps its own x.
            if (xrectCord == 0) {
                tHrsParams.setMargins(xrectCord, 45, 0, 0) //add medium text vew cordinate
            } else {
                tHrsParams.setMargins(xrectCord - 20, 45, 0, 0) //add medium text vew cordinate
            }
            // This advances one hour (60 × 3 px). It must run after the margins above are set,
            // because those use the current slot's x.
            xrectCord += 180

            //set cordinate to long line
            vLongLine.layoutParams = lpLongLineParams
            //set cordinate to text view (Time: hour)
            tHour.layoutParams = tHrsParams
            //set text to tet view (Time: hour)
            //"00:00"

            if (i >= 15 && i >= 16 && i <= 40) {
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


    private fun drawRecordingInsideScrollView() {
        // The start and end lists are read in parallel by index. The end list must be at least as
        // long as the start list. Each entry must parse as an Int, or toInt throws out of this
        // method.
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
            // These lists hold pixel coordinates as strings, not times. They are rebuilt on every
            // call.
            recordingStartTime.add(startCordXformRecord.toString())
            recordingEndTime.add(endCordXformRecord.toString())

            //add rectangle inside scroll view
            val view = View(this)
            // The bar width is the end x minus the start x. An end before its start gives a
            // negative width.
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
        // Converts milliseconds to pixels at 3 px per minute, so an hour is 180 px, matching the
        // hour step in drawFullDateScrollLayout. For example, 90000 ms gives 1.5 minutes, or 4.5
        // px, which truncates to 4.
        val cordinate = timeStamp / oneMininMilliSec.toFloat()
        return (cordinate * 3).toLong()
    }


    //dialog conformation for delete video
    private var clickOnDlgComFormOK = View.OnClickListener {
        try {
            // dialogExit is lateinit, so the null check never fires. If it was never assigned, the
            // access throws and is caught here.
            if (dialogExit != null) {
                dialogExit.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var clickOnDlgConformCancel = View.OnClickListener {
        try {
            dialogExit.dismiss()
        } catch (e: Exception) {
        }
    }


}
