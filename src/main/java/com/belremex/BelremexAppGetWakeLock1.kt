/*
 * Exposes the mWakeupLock field of one BelremexApp as a mutable Kotlin property reference: get and
 * set read and write it on the receiver, and name, owner and signature describe it for reflection.
 */
package com.belremex

import android.os.PowerManager

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

    private class BelremexAppGetWakeLock1(app: BelremexApp) :
        MutablePropertyReference0(app) {
        override fun get(): Any? {
            return (receiver as BelremexApp).mWakeupLock
        }
        /**
         * Casting null or a non-WakeLock value throws.
         */
        override fun set(value: Any?) {
            (receiver as BelremexApp).mWakeupLock = value as PowerManager.WakeLock
        }

        override val name: String get() {
            return "mWakeupLock"
        }

        override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(BelremexApp::class.java)
        }

        override fun getSignature(): String {
            return "getMWakeupLock()Landroid/os/PowerManager\$WakeLock;"
        }
    }
