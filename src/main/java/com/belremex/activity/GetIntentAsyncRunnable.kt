/*
 * When run, this copies the camera bean from the activity's view object into the activity. It then
 * sets the bean's plan days, puts the camera name in the header and window title, and shows or
 * hides the history list and its layout by whether plan days are nonzero.
 */
package com.belremex.activity

import android.view.View
import android.widget.LinearLayout
import com.belremex.R

internal class GetIntentAsyncRunnable(private val async: Live360StreamActivity.GETIntentAsync) : Runnable {
    override fun run() {
        // A null camera bean leaves the bean, the title and every view as they were.
        if (async.activity.vObject.beanCamera != null) {
            async.activity.bean = async.activity.vObject.beanCamera
            async.activity.bean.setPlanDays(365)
            async.activity.tv_header.text = async.activity.bean.cameraname
            async.activity.title = async.activity.vObject.beanCamera.getCameraname()
            // The nonzero branch first asks for the feed list through checkCallListFeedApi, then
            // makes both history views visible.
            if (async.activity.bean.getPlanDays() != 0) {
                async.activity.checkCallListFeedApi()
                async.activity.rv_history_list.setVisibility(View.VISIBLE)
                (async.activity.findViewById(R.id.lay_video_history_360_live) as LinearLayout).visibility = View.VISIBLE
            } else {
                async.activity.rv_history_list.setVisibility(View.GONE)
                (async.activity.findViewById(R.id.lay_video_history_360_live) as LinearLayout).visibility = View.GONE
            }
        }
    }
}
