/*
 * Audio focus listener tied to a LiveStreamActivity; each focus change builds a
 * DefaultVolumeFocusInvoke around this listener.
 */
package com.belremex.activity

import android.media.AudioManager

/**
 * The activity is public so DefaultVolumeFocusInvoke can read it.
 */
internal class DefaultVolumeFocusListener(val activity: LiveStreamActivity) :
    AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        DefaultVolumeFocusInvoke(this)
    }

}
