package com.belremex.activity

import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.ConnectionDetector
import com.belremex.utils.Utility
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

public class HistoryPlayerActivityHLS : BaseActivity() {

    lateinit var dialogSummary: Dialog

    private var startTimeDialog: Dialog? = null
    lateinit var btn_downloadclip: Button
    lateinit var btn_cancelclip: ImageView
    lateinit var startTime: TextView
    lateinit var endTime: TextView
    private var tpStart: TimePicker? = null
    private var tpEnd: TimePicker? = null
    private var endTimeDialog: Dialog? = null
    private var camTimeZone = ""
    private var clickOnFinishStartDialog: View.OnClickListener? = null
    private var clickOnFinishEndDialog: View.OnClickListener? = null

    // Builds the clip download dialog together with the start and end time picker dialogs.
    private fun clipDownloadDailog() {
        // Any failure while the dialogs are being built is only printed, and the summary dialog is
        // then not shown.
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
                    // The connection is checked before validation runs. With no connection, the
                    // user sees an alert and nothing is validated.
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


            // This listener reads tpStart and endTimeDialog, which are assigned further down in
            // this method. That works because a click can only happen after the method has
            // finished and the dialog is showing.
            startTime.setOnClickListener(View.OnClickListener {

                /*preset the start picker to the current camera time*/
                try {
                    var camtimeZone: String
                    // When no camera time zone is set, the zone from Constants.vodTimeZone is
                    // used, so the picker shows camera time rather than device time.
                    if (camTimeZone.isEmpty()) {
                        camtimeZone = Constants.vodTimeZone as String
                    } else {
                        camtimeZone = camTimeZone
                    }
                    val c = Calendar.getInstance(Locale.US)
                    c.timeZone = TimeZone.getTimeZone(camtimeZone)
                    val format = SimpleDateFormat("HH:mm", Locale.US)
                    format.timeZone = TimeZone.getTimeZone(camtimeZone)
                    val formated = format.format(c.time)
                    // Formatting with "HH:mm" always yields two parts, the hour in arr[0] and the
                    // minute in arr[1].
                    val arr = formated.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    when {
                        // API 23 added the hour and minute properties. Older devices only have
                        // currentHour and currentMinute.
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

                // Only one picker dialog is open at a time, so the end dialog is closed before the
                // start dialog opens.
                if (endTimeDialog!!.isShowing) {
                    endTimeDialog!!.cancel()
                }


                try {
                    startTimeDialog!!.show()

                } catch (e: Exception) {
                }
            })

            endTime.setOnClickListener(View.OnClickListener {
                // An end time can only be picked once a start time has been shown in its field.
                // Otherwise the user is asked to choose the start first.
                if (startTime.text.toString() != "") {
                    /*preset the end picker to five minutes after the start time*/
                    try {
                        when {
                            Build.VERSION.SDK_INT >= 23 -> when {
                                // The end picker is preset five minutes after the start, carrying
                                // into the hour when the minutes pass 59. For example, a start of
                                // 10:57 gives 62 minutes, so the hour goes up by 62 / 60 = 1 and
                                // the minute becomes 62 % 60 = 2, giving 11:02.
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
                                // This branch is the same carry rule for API levels below 23,
                                // using the older currentHour and currentMinute properties.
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

                    // This closes the start dialog so that it does not stay open under the end
                    // dialog.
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
            // These dialogs cannot be cancelled, so they close only through the handler set on
            // their ok button.
            startTimeDialog!!.setCancelable(false)
            startTimeDialog!!.setContentView(R.layout.date_time_pick_custom_layout)
            startTimeDialog!!.setTitle(resources.getString(R.string.vs_start_hint))
            tpStart = startTimeDialog!!.findViewById<View>(R.id.timePicker1) as TimePicker
            val btnDTCancelDialog = startTimeDialog!!.findViewById<View>(R.id.timedateok) as TextView
            // The listener is passed as its value at this moment. Assigning
            // clickOnFinishStartDialog later does not reach this button, and a null value leaves
            // the button with no listener.
            btnDTCancelDialog.setOnClickListener(clickOnFinishStartDialog)
            // Every change on the picker is pushed to updateDisplayStart, so the start field
            // follows the wheel without needing a confirm step.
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
            // The same capture rule applies to clickOnFinishEndDialog.
            btnETcancelDialog.setOnClickListener(clickOnFinishEndDialog)
            tpEnd!!.setOnTimeChangedListener(TimePicker.OnTimeChangedListener { view, hourOfDay, minute ->
                updateDisplayEnd(hourOfDay, minute)
            })
            dialogSummary.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
