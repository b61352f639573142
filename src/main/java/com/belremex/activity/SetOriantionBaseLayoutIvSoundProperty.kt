/*
 * Exposes the iv_sound ImageView of one Live360StreamActivity as a bound, mutable property
 * reference. get and set cast the stored receiver back to the activity and read or assign the view
 * field directly, while name, owner and signature identify that property for reflection.
 */
package com.belremex.activity

import android.widget.ImageView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SetOriantionBaseLayoutIvSoundProperty(activity: Live360StreamActivity) : MutablePropertyReference0(activity){
    override fun get(): Any? {
        return (this.receiver as Live360StreamActivity).iv_sound
    }

    /**
     * A value that is not an ImageView, null included, fails the cast, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (this.receiver as Live360StreamActivity).iv_sound = value as ImageView
    }

    override val name: String
        get() = "iv_sound"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Live360StreamActivity::class.java)
    }

    override fun getSignature(): String {
        // The getter's JVM name followed by its descriptor, which takes no arguments and returns
        // android.widget.ImageView.
        return "getIv_sound()Landroid/widget/ImageView;"
    }

}
