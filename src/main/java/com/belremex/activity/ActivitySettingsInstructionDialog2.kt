/*
 * Cycles the instrImg3 image through imgArr, one frame every 1000 ms. The counter wraps to 0 once
 * it reaches the array size, the frame is shown, the counter advances and the shared runnable is
 * posted again.
 */
package com.belremex.activity

import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.belremex.R

import kotlin.jvm.internal.Ref

internal class ActivitySettingsInstructionDialog2 constructor (private val count: Ref.IntRef,private val imgArr: IntArray,private val view: View,private val handler: Ref.ObjectRef<Handler?>,private val runnable: Ref.ObjectRef<Runnable?>) : Runnable {
    override fun run() {
        if (count.element == imgArr.size) {
            count.element = 0
        }
        view.findViewById<ImageView>(R.id.instrImg3).setImageResource(imgArr[count.element])
        count.element++
        handler.element!!.postDelayed(runnable.element!!, 1000)
    }
}
