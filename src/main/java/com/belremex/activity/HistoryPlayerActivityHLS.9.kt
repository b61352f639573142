package com.belremex.activity

import android.app.TimePickerDialog
import android.view.View
import com.belremex.BaseActivity
import java.util.Calendar

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    private var videotype: String? = null
    private var downloadTimeStr: String? = null

    // Lets the user pick the start time of the clip
    internal var clickOnFinishStartDialog: View.OnClickListener = View.OnClickListener {
        val calendar = Calendar.getInstance()
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            updateDisplayStart(hourOfDay, minute)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    // Lets the user pick the end time of the clip
    internal var clickOnFinishEndDialog: View.OnClickListener = View.OnClickListener {
        val calendar = Calendar.getInstance()
        TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            updateDisplayEnd(hourOfDay, minute)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show()
    }

    internal var clickOnDlgOkSummary: View.OnClickListener = View.OnClickListener {
        dialogSummary.dismiss()
        summaryCall()
    }

    internal var clickOnDlgCancelSummary: View.OnClickListener = View.OnClickListener { dialogSummary.dismiss() }
}
