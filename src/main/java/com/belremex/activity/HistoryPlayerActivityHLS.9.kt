package com.belremex.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.belremex.BaseActivity
import com.belremex.R
import com.belremex.activities.utils.Constants
import com.belremex.utils.Utility
import com.belremex.utils.VmuktiObject
import com.androidnetworking.AndroidNetworking
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class HistoryPlayerActivityHLS : BaseActivity() {

    lateinit var startTime: TextView
    lateinit var endTime: TextView
    private var dateStr: String? = null
    lateinit var dialogSummary: Dialog
    private var cancelDialogStatus: Boolean = false
    private var vObject: VmuktiObject? = VmuktiObject.getInstance(this)

    private var videotype: String? = null
    private var downloadTimeStr: String? = null
    lateinit var tv_titleSum: TextView
    lateinit var tv_okSum: TextView
    lateinit var tv_cancleSum: TextView


    var pDialog: ProgressDialog? = null

    private fun validation() {
        // Reset so that a cancel from an earlier download does not hide the failure dialog of this
        // one.
        cancelDialogStatus = false
        // Checks that neither field is blank after trimming whitespace and control characters.
        // Both times come from the pickers as "HH:mm".
        if (startTime.text.toString().trim { it <= ' ' }.length > 0 && endTime.text.toString().trim { it <= ' ' }.length > 0) {
            var curDate: Date? = null
            val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
            // Times are read in the VOD time zone rather than the device zone, so the epoch
            // seconds sent match the recorder's clock.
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
            // Both parses are swallowed on ParseException, so an unparseable date or time leaves a
            // Date null and this subtraction throws a NullPointerException instead of showing a
            // dialog.
            val difference = curDate!!.time - date1!!.time
            val seconds = difference / 1000
            val minutes = seconds / 60
            // Only clips of 1 to 15 whole minutes are downloaded. Integer division truncates, so
            // 14:00 to 15:15 gives 75 minutes and is refused, while an end before the start gives
            // a negative count and falls to the "positive" message.
            if (minutes >= 1L && minutes <= 15L) {
                // The range is sent as epoch seconds, for example 10:00 to 10:05 gives two values
                // 300 apart.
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


    // Lets the user pick the start time of the clip
    internal var clickOnFinishStartDialog: View.OnClickListener = View.OnClickListener {
        val calendar = Calendar.getInstance()
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            updateDisplayStart(hourOfDay, minute)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    private fun updateDisplayStart(hourOfDay: Int, minuteOfHour: Int) {
        val date = StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minuteOfHour)).toString()

        startTime.text = date
    }


    // Lets the user pick the end time of the clip
    internal var clickOnFinishEndDialog: View.OnClickListener = View.OnClickListener {
        val calendar = Calendar.getInstance()
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            updateDisplayEnd(hourOfDay, minute)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    private fun updateDisplayEnd(hourOfDay: Int, minuteOfHour: Int) {
        val date = StringBuilder().append(pad(hourOfDay)).append(":").append(pad(minuteOfHour)).toString()

        endTime.text = date
    }

    /**
     * Zero-pads to two digits, 7 becomes "07", so the text matches the "HH:mm" pattern used when
     * parsing.
     */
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

    internal var clickOnDlgOkSummary: View.OnClickListener = View.OnClickListener {
        dialogSummary.dismiss()
        summaryCall()
    }


    private fun summaryCall() {
        var curDate: Date? = null
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US)
        format.timeZone = TimeZone.getTimeZone(Constants.vodTimeZone)
        try {
            // A summary is requested for the whole day by anchoring at noon in the VOD time zone,
            // which keeps the day unchanged under small zone offsets.
            curDate = format.parse(dateStr + " " + "12:00")
        } catch (e: ParseException) {
        }

        // Same null hazard as in validation: a bad dateStr makes curDate null here.
        val timestamp = curDate!!.time / 1000
        try {
            downloadSummaryFile().execute(timestamp.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal var clickOnDlgCancelSummary: View.OnClickListener = View.OnClickListener { dialogSummary.dismiss() }

    fun createProgressbar() {


        pDialog = ProgressDialog(this@HistoryPlayerActivityHLS)
        pDialog!!.setMessage(resources.getString(R.string.vs_downmsg))
        pDialog!!.isIndeterminate = false
        pDialog!!.max = 100
        pDialog!!.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // Not cancellable by back or by an outside touch, so the Cancel button is the only way
        // out. That keeps cancelDialogStatus and the network cancel in step.
        pDialog!!.setCancelable(false)
        pDialog!!.setCanceledOnTouchOutside(false)
        pDialog!!.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.str_cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
                // The flag is set before the request is cancelled so that the resulting failure is
                // treated as user-initiated and no error dialog is shown.
                cancelDialogStatus = true
                try {
                    // The tag must match the tag the download request was built with, or nothing
                    // is cancelled.
                    AndroidNetworking.cancel("downloadTest")
                } catch (exp: java.lang.Exception) {
                    exp.printStackTrace()
                }
            }
        })
        pDialog!!.progress = 0
        pDialog!!.show()
    }


    fun completeDownload(result: String) {
        try {
            // This reset runs before the failure branch reads the flag, so a "fail" result after a
            // user cancel still shows the error dialog.
            cancelDialogStatus = false
            pDialog!!.progress = 0
            pDialog!!.dismiss()
        } catch (exp: Exception) {
        }

        // An empty result and "fail" are handled the same: the partly written file is deleted and
        // an error is shown.
        if (result.equals("", ignoreCase = true) || result.equals("fail", ignoreCase = true)) {
            if (vObject == null)
                vObject = VmuktiObject.getInstance(this)
            val deviceID = vObject!!.beanCamera.deviceid
            // The path must match the path the download task writes to. Clips go under download,
            // summaries under Summary, and the choice depends on videotype.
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



}
