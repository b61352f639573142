package com.belremex.activity

import android.view.MotionEvent
import android.view.View

internal object ActivitySettingsSelectWifidialog4 : View.OnTouchListener {

    /**
     * Always returns true, so this listener consumes every event it receives.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Keep the parent from intercepting touch events while pressed.
        when (event.action) {
            // Stops parent scrolling from stealing the gesture while a finger is down.
            MotionEvent.ACTION_DOWN -> v.parent.requestDisallowInterceptTouchEvent(true)

            // Let the parent intercept touch events again.
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }

        // Let the view handle the touch event itself.
        v.onTouchEvent(event)
        return true
    }

}
