/*
 * Animates the instrImg2 image by showing one frame of imgArr every 300 ms and then reposting the
 * runnable held in the shared reference. The counter wraps to 0 after the last frame, so three
 * frames show 0, 1, 2, 0 and so on.
 */
package com.belremex.activity

import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.belremex.R

import kotlin.jvm.internal.Ref

internal class ActivitySettingsInstructionDialog1(
    private val count: Ref.IntRef,
    private val imgArr: IntArray,
    private val view: View,
    private val handler: Ref.ObjectRef<Handler>,
    private val runnable: Ref.ObjectRef<Runnable>
) : Runnable {
    override fun run() {
        if (count.element == imgArr.size) {
            count.element = 0
        }
        view.findViewById<ImageView>(R.id.instrImg2).setImageResource(imgArr[count.element])
        count.element++
        handler.element!!.postDelayed(runnable.element!!, 300)
    }
}
