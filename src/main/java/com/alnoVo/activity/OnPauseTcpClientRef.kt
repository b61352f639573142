/*
 * Bound mutable reference to a LocalPlayerActivity's mTcpClient: get returns the receiver
 * activity's current client, and set stores a new one after casting to TcpClient, which throws on
 * null or another type.
 */
package com.alnoVo.activity

import com.alnoVo.utils.TcpClient
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class OnPauseTcpClientRef(activity: LocalPlayerActivity) : MutablePropertyReference0Impl(activity, LocalPlayerActivity::class.java, "mTcpClient", "getMTcpClient()Lcom/alnoVo/utils/TcpClient;", 0) {
    override fun get(): Any? {
        return (receiver as LocalPlayerActivity).mTcpClient
    }

    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).mTcpClient = value as TcpClient
    }
}
