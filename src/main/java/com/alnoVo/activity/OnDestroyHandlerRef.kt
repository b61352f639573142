/*
 * Bound mutable reference to the handler of a LocalPlayerActivity: get returns the receiver's
 * handler, and set stores a new one after a Handler cast that throws on null.
 */
package com.alnoVo.activity

import android.os.Handler
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnDestroyHandlerRef(activity: LocalPlayerActivity) : MutablePropertyReference0Impl(activity, LocalPlayerActivity::class.java, "handler", "getHandler()Landroid/os/Handler;", 0) {
    override fun get(): Any? {
        return (receiver as LocalPlayerActivity).handler
    }

    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).handler = value as Handler
    }
}
