package com.belremex.activity

// Out of the build: a field type and a touch listener of selectWifidialog that differ from the ones
// ActivitySettings.kt builds (it keeps Array<String> and uses ActivitySettingsSelectWifidialog4, which
// also hands the touch back to the parent on ACTION_UP).

import android.view.MotionEvent
import android.view.View
import com.belremex.BaseActivity
import com.belremex.listner.ResponseListner

class ActivitySettings : BaseActivity(), View.OnClickListener, ResponseListner {
    private lateinit var wifiSSIDArray: Array<String?>

    fun selectWifidialog() {
        // Keep the list scrollable inside the bottom sheet
        wifiView.lstwifinetworkManually.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Stop the bottom sheet from taking the touch as a drag so the list can scroll,
                // then return false so the ListView still handles the event.
                v!!.parent.requestDisallowInterceptTouchEvent(true)
                return false
            }
        })
    }
}
