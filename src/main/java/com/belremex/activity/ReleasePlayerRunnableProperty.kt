package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Property reference bound to one activity's runnablee field; a null activity fails the cast on
 * first get or set.
 */
internal class ReleasePlayerRunnableProperty(activity: Live360StreamActivity?) : MutablePropertyReference0(activity) {

    override val name: String
        get() = "runnablee"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Live360StreamActivity::class.java)
    }

    /**
     * Getter signature, kept in step with name and the Runnable type of the field.
     */
    override fun getSignature(): String {
        return "getRunnablee()Ljava/lang/Runnable;"
    }

    override fun get(): Any? {
        return (this.receiver as Live360StreamActivity).runnablee
    }

    /**
     * A value that is not a Runnable, null included, fails the cast, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (this.receiver as Live360StreamActivity).runnablee = value as Runnable
    }
}
