package com.belremex.activity

import android.view.View
import com.belremex.BaseActivity
import java.util.ArrayList

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    private lateinit var recordingStartTime: ArrayList<String>
    private lateinit var recordingEndTime: ArrayList<String>
    private val offset = 0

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
}
