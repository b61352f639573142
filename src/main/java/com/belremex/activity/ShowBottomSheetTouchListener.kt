/*
 * Touch handler for a bottom-sheet view that acts only while the activity's video is playing. A
 * press sets mIsAudioActive and shows talkback_on on iv_mute. A release or cancel shows
 * talkback_off, disables iv_mute and, 1200 ms later, runs ShowBottomSheetTouchResetRunnable to
 * clear the flag and enable the button again.
 */
package com.belremex.activity

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.belremex.R

internal class ShowBottomSheetTouchListener(val activity: LiveStreamActivity, val dialogView: View) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // If video_view is null or not playing, the event falls through to return false, so it
            // is not consumed.
            MotionEvent.ACTION_DOWN -> if (activity.video_view != null && activity.video_view.isPlaying) {
                activity.mIsAudioActive = true
                dialogView.findViewById<ImageView>(R.id.iv_mute).setImageResource(R.drawable.talkback_on)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (activity.video_view != null && activity.video_view.isPlaying) {
                dialogView.findViewById<ImageView>(R.id.iv_mute).setImageResource(R.drawable.talkback_off)
                val iv_mute: ImageView = dialogView.findViewById<View>(R.id.iv_mute) as ImageView
                // Keeping iv_mute disabled until the delayed reset runs blocks new presses during
                // that 1200 ms window.
                iv_mute.isEnabled = false
                // The no-argument Handler binds to the calling thread's looper, and touch
                // callbacks run on the main thread, so the reset runs there as well.
                Handler().postDelayed(ShowBottomSheetTouchResetRunnable(this), 1200)
                return true
            }
        }

        return false
    }
}
