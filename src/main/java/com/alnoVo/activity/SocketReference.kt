/*
 * Bound mutable property reference to the socket property of a CameraListingActivity. It supplies
 * the owner class, the property name and the JVM getter signature, and reads and writes through
 * the receiver.
 */
package com.alnoVo.activity

import java.net.DatagramSocket
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

class SocketReference(receiver: CameraListingActivity) :
    MutablePropertyReference0(receiver) {

    override fun getOwner(): KDeclarationContainer {
        return CameraListingActivity::class
    }

    override val name: String
        get() = "socket"

    override fun getSignature(): String {
        return "getSocket()Ljava/net/DatagramSocket;"
    }

    override fun get(): Any? {
        return (receiver as CameraListingActivity).socket
    }

    /**
     * Casting to DatagramSocket makes a null or wrong-typed value throw rather than be stored.
     */
    override fun set(value: Any?) {
        (receiver as CameraListingActivity).socket = value as DatagramSocket
    }
}
