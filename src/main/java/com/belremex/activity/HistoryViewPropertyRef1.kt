/*
 * A mutable property reference bound to one HistoryPlayerActivityHLS instance that reads and
 * writes its history_view; the name, owner class and getter signature describe that property to
 * Kotlin reflection.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

internal class HistoryViewPropertyRef1(hls: HistoryPlayerActivityHLS) : MutablePropertyReference0(hls) {

    override fun get(): IjkVideoView {
        // The receiver is the instance passed to the constructor, so the cast matches its type.
        return (receiver as HistoryPlayerActivityHLS).history_view
    }

    /**
     * A value that is not an IjkVideoView fails the cast and throws instead of being stored.
     */
    override fun set(value: Any?) {
        (receiver as HistoryPlayerActivityHLS).history_view = value as IjkVideoView
    }

    override val name: String
        get() = "history_view"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HistoryPlayerActivityHLS::class.java)
    }

    override fun getSignature(): String {
        return "getHistory_view()Ltv/danmaku/ijk/media/player/widget/media/IjkVideoView;"
    }

}
