/*
 * Tracks scroll positions of the history timeline in HistoryPlayerActivityHLS and, when a scroll
 * ends, picks a position and starts playback from it after one second. The manualScroll flag set
 * just before that playback makes the next end-of-scroll event return early once.
 */
package com.belremex.activity

import android.os.Handler
import android.util.Log
import android.view.View

import com.belremex.utils.MyHorizontalScrollView

class ScrollChangedListener(private val hls: HistoryPlayerActivityHLS) : MyHorizontalScrollView.OnScrollChangedListener {

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {

        hls.lVal = l
        hls.oldlVal = oldl
        Log.d("System out", "NewValue: " + hls.lVal + " : " + t + " , oldv: " + hls.oldlVal + ": " + oldt)

    }

    override fun onEndScroll() {
        hls.pressed = true
        if (hls.manualScroll) {
            hls.manualScroll = false
            return
        }

        // No new position is chosen while the progress bar is showing.
        if (hls.pb_historystreaming.visibility == View.VISIBLE) {
            return
        }
        hls.removeHandler()

        val newVal = hls.lVal + hls.widthWithCenter
        val oldVal = hls.oldlVal + hls.widthWithCenter

        // e.g. lVal 300, oldlVal 350 and widthWithCenter 200 give newVal 500 and oldVal 550, so
        // left is 1.
        hls.left = if (oldVal <= newVal) 0 else 1
        val position = newVal
        if (position < hls.offset) {
            hls.selPos = hls.offset
        } else {
            hls.selPos = position
        }
        // Positions below offset, or beyond mainoffset plus offset, fall back to offset.
        if (hls.selPos > hls.mainoffset + hls.offset) {
            hls.selPos = hls.offset
        }
        hls.timeFound = ""
        val handler = Handler()
        handler.postDelayed({
            hls.manualScroll = true
            hls.playVideoUsingSelPos(hls.selPos, hls.left)
        }, 1000)
    }


}
