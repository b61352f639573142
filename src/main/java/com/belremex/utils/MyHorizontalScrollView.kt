/*
 * Horizontal scroll view that forwards every scroll change to a listener and also reports when
 * horizontal scrolling ends. The end is reported either when the finger lifts after a drag has
 * settled or when a fling finishes moving. The touch handler and the delayed runnable share the
 * mIsTouching and mIsScrolling flags to decide which of them calls onEndScroll, so each gesture
 * gets one end report.
 */
package com.belremex.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import kotlin.math.abs

class MyHorizontalScrollView : HorizontalScrollView {
    var mOnScrollChangedListener: OnScrollChangedListener? = null
    private var mIsScrolling = false
    private var mIsTouching = false
    private var mScrollingRunnable: Runnable? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        if (action == MotionEvent.ACTION_MOVE) {
            mIsTouching = true
            mIsScrolling = true
        } else if (action == MotionEvent.ACTION_UP) {
            // A tap with no move never sets mIsTouching, so it reports nothing. After a drag, the
            // 200 ms runnable may already have run while the finger was down, clearing
            // mIsScrolling without notifying, and lifting then reports the end here. If the view
            // is still moving at release, this is skipped and the runnable reports the end later.
            if (mIsTouching && !mIsScrolling) {
                if (mOnScrollChangedListener != null) {
                    mOnScrollChangedListener!!.onEndScroll()
                }
            }
            mIsTouching = false
        }
        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only a horizontal position change restarts the timer. Each change cancels the pending
        // runnable, so it runs once, 200 ms after the last change.
        if (abs(oldl - l) > 0) {
            if (mScrollingRunnable != null) {
                removeCallbacks(mScrollingRunnable)
            }
            // Reports the end of scrolling once no further scroll change arrives within 200 ms
            mScrollingRunnable = object : Runnable {
                override fun run() {
                    // While a finger is down the runnable only clears the flags, which leaves the
                    // end report to ACTION_UP.
                    if (mIsScrolling && !mIsTouching) {
                        if (mOnScrollChangedListener != null) {
                            mOnScrollChangedListener!!.onEndScroll()
                        }
                    }
                    mIsScrolling = false
                    mScrollingRunnable = null
                }
            }
            postDelayed(mScrollingRunnable, 200)
        }
        // The listener's onScrollChanged receives every change, including vertical-only ones that
        // do not restart the timer.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener!!.onScrollChanged(l, t, oldl, oldt)
        }
    }

    fun setOnScrollChangedListener(onScrollChangedListener: OnScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener
    }

    interface OnScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onEndScroll()
    }
}
