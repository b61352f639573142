/*
 * Bound mutable reference to a LocalPlayerActivity's playerView: get reads it from the receiver
 * activity and set writes it back after casting to IjkVideoView, so a null or another type throws.
 */
package com.alnoVo.activity

import kotlin.jvm.internal.MutablePropertyReference0Impl
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

internal class BottomSheetPlayerViewRef(activity: LocalPlayerActivity) : MutablePropertyReference0Impl(activity, LocalPlayerActivity::class.java, "playerView", "getPlayerView()Ltv/danmaku/ijk/media/player/widget/media/IjkVideoView;", 0) {
    override fun get(): Any {
        return (receiver as LocalPlayerActivity).playerView
    }

    override fun set(value: Any?) {
        (receiver as LocalPlayerActivity).playerView = value as IjkVideoView
    }
}
