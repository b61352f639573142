/*
 * Runnable that reads the camera bean held by the async task's activity, copies it into the
 * activity, shows its camera name in the header and window title, and sets the video-history
 * list's visibility from the bean's plan days.
 */
package com.belremex.activity

import android.view.View
import android.widget.LinearLayout
import com.belremex.R

internal class GetIntentLoadRunnable(private val task: LiveStreamActivity.GETIntentAsync) : Runnable {
    override fun run() {
        // When vObject has no camera bean, nothing changes.
        if (task.activity.vObject.beanCamera != null) {
            // This assigns a reference, so the planDays write below also changes
            // vObject.beanCamera.
            task.activity.bean = task.activity.vObject.beanCamera
            task.activity.bean.planDays =  365
            task.activity.tv_header.text = task.activity.bean.cameraname
            task.activity.title = task.activity.vObject.beanCamera.cameraname
            // With planDays set to 365 just above, this check is nonzero and takes the first
            // branch.
            if (task.activity.bean.planDays != 0) {
                // The list feed is requested only on this branch, together with showing the list
                // and its lay_video_history container.
                task.activity.checkCallListFeedApi()
                task.activity.rv_history_list.visibility = View.VISIBLE
                task.activity.findViewById<LinearLayout>(R.id.lay_video_history).visibility = View.VISIBLE
            } else {
                task.activity.rv_history_list.visibility = View.GONE
                task.activity.findViewById<LinearLayout>(R.id.lay_video_history).visibility = View.GONE
            }
        }
    }
}
