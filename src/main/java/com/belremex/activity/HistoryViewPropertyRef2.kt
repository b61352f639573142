/*
 * A second mutable property reference to history_view, bound to the HistoryPlayerActivityHLS
 * instance passed in; get and set go straight to that instance, and name, owner and signature
 * describe the property to Kotlin reflection.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

internal class HistoryViewPropertyRef2(hls: HistoryPlayerActivityHLS) : MutablePropertyReference0(hls) {

    override fun get(): IjkVideoView {
        // Reads the bound instance's current view on each call, so a later set is seen.
        return (receiver as HistoryPlayerActivityHLS).history_view
    }

    /**
     * Anything other than an IjkVideoView fails the cast and throws before history_view changes.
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
