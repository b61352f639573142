/*
 * Bound mutable property reference to LiveStreamActivity.iv_sound, built on
 * MutablePropertyReference0 with the activity as receiver; get and set read and write the field
 * directly, while name, owner and signature supply Kotlin reflection metadata.
 */
package com.belremex.activity

import android.widget.ImageView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class SetOrientationIvSoundReference(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).iv_sound
    }

    /**
     * Null or a non-ImageView value fails this cast with an exception.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).iv_sound = value as ImageView
    }

    public override val name: String
        get() = "iv_sound"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * Getter name and descriptor with an ImageView return type.
     */
    public override fun getSignature(): String
        = "getIv_sound()Landroid/widget/ImageView;"
}
