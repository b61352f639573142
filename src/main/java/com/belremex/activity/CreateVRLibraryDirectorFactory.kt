/*
 * Builds one MD360Director per index, each pitched 90 times its index, so index 0 gets pitch 0 and
 * index 2 gets 180.
 */
package com.belremex.activity

import com.asha.vrlib.MD360Director
import com.asha.vrlib.MD360DirectorFactory

class CreateVRLibraryDirectorFactory : MD360DirectorFactory() {
    override fun createDirector(index: Int): MD360Director {
        val pitch = 90f * index
        return MD360Director.builder().setPitch(pitch).build()
    }
}
