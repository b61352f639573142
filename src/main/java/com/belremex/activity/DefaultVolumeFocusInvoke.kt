/*
 * Function taking a nullable focus-change code; it looks up the AudioManager system service, using
 * the listener's LiveStreamActivity as the Context.
 */
package com.belremex.activity

import android.content.Context
import android.media.AudioManager

/**
 * Keeps the listener only to reach its activity field.
 */
internal class DefaultVolumeFocusInvoke(private val listener: DefaultVolumeFocusListener) : Function1<Int?, Unit> {
    override fun invoke(focusChange: Int?) {
        val mAudioManager : AudioManager =
            listener.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
