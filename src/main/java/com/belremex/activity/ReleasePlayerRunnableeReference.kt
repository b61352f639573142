/*
 * Bound mutable property reference to LiveStreamActivity.runnablee on MutablePropertyReference0,
 * receiver being the activity; get and set touch the field directly, while name, owner and
 * signature feed Kotlin reflection.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ReleasePlayerRunnableeReference(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).runnablee
    }

    /**
     * Only a non-null Runnable passes this cast; anything else throws.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).runnablee = value as Runnable
    }

    public override val name: String
        get() = "runnablee"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * Getter name and descriptor, consistent with the name above.
     */
    public override fun getSignature(): String
        = "getRunnablee()Ljava/lang/Runnable;"
}
