package com.belremex.activity

import android.view.View
import com.belremex.BaseActivity

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    private var clickOnFinishStartDialog: View.OnClickListener? = null
    private var clickOnFinishEndDialog: View.OnClickListener? = null
}
