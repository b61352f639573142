/*
 * Bound mutable reference to a LocalPlayerActivity's handler: get reads it from the receiver
 * activity, and set writes it after casting to Handler, which throws on null.
 */
package com.alnoVo.activity

import android.os.Handler
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnCreateHandlerRef(activity: LocalPlayerActivity) : MutablePropertyReference0Impl(activity, LocalPlayerActivity::class.java, "handler", "getHandler()Landroid/os/Handler;", 0) {
    override fun get(): Any? {
        return (receiver as LocalPlayerActivity).handler
    }

    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).handler = value as Handler
    }
}
