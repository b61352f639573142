/*
 * Bound mutable property reference to LiveStreamActivity.video_view, built on
 * MutablePropertyReference0 with the activity as receiver; get and set read and write the field
 * directly, while name, owner and signature give Kotlin reflection its metadata.
 */
package com.belremex.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer
import tv.danmaku.ijk.media.player.widget.media.IjkVideoView

internal class OnPauseVideoViewReference(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).video_view
    }

    /**
     * Casting to the non-null IjkVideoView type throws for null or any other type.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).video_view = value as IjkVideoView
    }

    public override val name: String
        get() = "video_view"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * Getter name plus JVM descriptor of the IjkVideoView return type.
     */
    public override fun getSignature(): String
        = "getVideo_view()Ltv/danmaku/ijk/media/player/widget/media/IjkVideoView;"
}
