/*
 * Listens for audio focus changes on behalf of one Live360StreamActivity; the handler only builds
 * a lambda, so a focus change alters neither audio nor the activity.
 */
package com.belremex.activity

import android.content.Context
import android.media.AudioManager

internal class GetDefaultVolumeFocusChangeListener(private val activity: Live360StreamActivity) :
    AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
        // The lambda is only created, never invoked
        { change: Int ->
            val audioManager =
                activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
    }
}
