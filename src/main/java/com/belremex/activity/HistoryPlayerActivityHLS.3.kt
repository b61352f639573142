package com.belremex.activity

import com.belremex.BaseActivity

// Out of the build: the members of this piece that HistoryPlayerActivityHLS.kt holds in another
// form (another value, lateinit instead of initialised, or another body); the rest of the piece
// stands in HistoryPlayerActivityHLS.kt.
class HistoryPlayerActivityHLS : BaseActivity() {
    val handlePostTime: Int = 0
    val offset: Int = 0
    internal lateinit var timeFound: String

    lateinit var videotype: String
    lateinit var videoFileName: Array<String>
    lateinit var videoSummaryFileName: Array<String>
    lateinit var alertList: Array<String>
}
