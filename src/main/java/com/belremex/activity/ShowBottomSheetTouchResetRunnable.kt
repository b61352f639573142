/*
 * Delayed reset posted by ShowBottomSheetTouchListener after a release: it clears the activity's
 * mIsAudioActive and enables the dialog's iv_mute image again.
 */
package com.belremex.activity

import android.view.View
import android.widget.ImageView
import com.belremex.R

internal class ShowBottomSheetTouchResetRunnable(private val listener: ShowBottomSheetTouchListener) : Runnable {

    override fun run() {
        listener.activity.mIsAudioActive = false
        val iv_mute: ImageView = listener.dialogView.findViewById<View>(R.id.iv_mute) as ImageView
        iv_mute.setEnabled(true)
    }

}
