/*
 * Bound mutable property reference to LiveStreamActivity.runnableRefresh, using
 * MutablePropertyReference0 with the activity as receiver; get and set access the field directly,
 * and name, owner and signature describe it to Kotlin reflection.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ReleasePlayerRunnableRefreshReference(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).runnableRefresh
    }

    /**
     * A null or non-Runnable value fails the cast and throws.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).runnableRefresh = value as Runnable
    }

    public override val name: String
        get() = "runnableRefresh"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * JVM getter name with a Runnable return descriptor.
     */
    public override fun getSignature(): String
        = "getRunnableRefresh()Ljava/lang/Runnable;"
}
