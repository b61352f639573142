package com.belremex.activity

import android.os.Handler
import com.belremex.BaseActivity

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    private lateinit var mHandler: Handler
    private lateinit var actionRunnable : Runnable
    private val offset = 0

    private val oneMininMilliSec :Long = 20 * 1000
}
