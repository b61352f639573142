/*
 * Bound mutable property reference to proRunnable on a CameraListingActivity. It supplies the
 * owner class, name and JVM getter signature, and routes get and set through the receiver.
 */
package com.alnoVo.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class ProRunnableReference(receiver: CameraListingActivity) :
    MutablePropertyReference0(receiver) {

    override fun getOwner(): KDeclarationContainer {
        return CameraListingActivity::class
    }

    override val name: String
        get() = "proRunnable"

    override fun getSignature(): String {
        return "getProRunnable()Ljava/lang/Runnable;"
    }

    override fun get(): Any? {
        return (receiver as CameraListingActivity).proRunnable
    }

    /**
     * The cast means that a null or non-Runnable value throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as CameraListingActivity).proRunnable = value as Runnable
    }
}
