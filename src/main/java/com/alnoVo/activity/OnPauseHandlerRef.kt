/*
 * Bound mutable reference to a LocalPlayerActivity's handler property: get reads it through the
 * receiver activity, and set assigns it after casting to Handler, so null throws.
 */
package com.alnoVo.activity

import android.os.Handler
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnPauseHandlerRef(activity: LocalPlayerActivity) : MutablePropertyReference0Impl(activity, LocalPlayerActivity::class.java, "handler", "getHandler()Landroid/os/Handler;", 0) {
    override fun get(): Any {
        return (receiver as LocalPlayerActivity).handler
    }

    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).handler = value as Handler
    }
}
