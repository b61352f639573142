/*
 * Bound mutable property reference to LiveStreamActivity.video_view on MutablePropertyReference0,
 * with the activity as receiver; get and set access the field directly, while name, owner and
 * signature supply the metadata Kotlin reflection reads.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

internal class ShowBottomSheetVideoViewReference3(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).video_view
    }

    /**
     * The non-null IjkVideoView cast throws when given null or any other type.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).video_view = value as IjkVideoView
    }

    public override val name: String
        get() = "video_view"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * Getter name with the descriptor of its IjkVideoView return type.
     */
    public override fun getSignature(): String
        = "getVideo_view()Ltv/danmaku/ijk/media/player/widget/media/IjkVideoView;"
}
