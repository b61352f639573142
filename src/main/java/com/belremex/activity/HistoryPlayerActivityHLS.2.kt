package com.belremex.activity

import android.app.ProgressDialog
import com.belremex.BaseActivity

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    /**
     * Unlike the nullable dialogs, this one is lateinit and must be built before use.
     */
    private lateinit var pDialog: ProgressDialog

    /**
     * Starts at 2880 and may be reassigned, whereas mainoffset is a val fixed at 0.
     */
    var selPos = 2880
    val mainoffset = 0
    /**
     * Null until assigned, so reads must handle the null case.
     */
    private var camTimeZone: String? = null
}
