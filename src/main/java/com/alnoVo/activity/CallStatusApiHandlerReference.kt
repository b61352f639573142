/*
 * Exposes LocalPlayerActivity's handler as a mutable property reference bound to one activity. get
 * and set read and write the field through the receiver, and name, owner and signature describe it
 * for reflection.
 */
package com.alnoVo.activity

import android.os.Handler
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CallStatusApiHandlerReference(activity: LocalPlayerActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as LocalPlayerActivity).handler
    }

    /**
     * A value that is not a Handler makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).handler = value as Handler
    }

    override val name: String
        get() = "handler"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LocalPlayerActivity::class.java)
    }

    override fun getSignature(): String {
        return "getHandler()Landroid/os/Handler;"
    }
}
