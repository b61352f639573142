package com.belremex.activity

import android.view.View
import com.belremex.BaseActivity

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var downloadTimeStr: String

    internal var clickOkOnSave: View.OnClickListener = View.OnClickListener {
        // Assumes dialogSuccess was assigned before any click; the !! throws if it is still null.
        if (dialogSuccess!!.isShowing) {
            dialogSuccess!!.dismiss()
        }

    }

    internal var clickOkOnShare: View.OnClickListener = View.OnClickListener {
        if (dialogSuccess!!.isShowing) {
            dialogSuccess!!.dismiss()
        }


    }
}
