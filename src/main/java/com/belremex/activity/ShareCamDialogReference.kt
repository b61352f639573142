/*
 * Bound mutable property reference to LiveStreamActivity.dlg_share_cam on
 * MutablePropertyReference0, with the activity as receiver; get and set access the field directly,
 * while name, owner and signature supply reflection metadata.
 */
package com.belremex.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShareCamDialogReference(activity: LiveStreamActivity) : MutablePropertyReference0(activity) {
    public override fun get(): Any? {
        return (this.receiver as LiveStreamActivity).dlg_share_cam
    }

    /**
     * Only a non-null Dialog survives this cast; null or other types throw.
     */
    public override fun set(value: Any?) {
        (this.receiver as LiveStreamActivity).dlg_share_cam = value as Dialog
    }

    public override val name: String
        get() = "dlg_share_cam"

    public override fun getOwner(): KDeclarationContainer
        = Reflection.getOrCreateKotlinClass(LiveStreamActivity::class.java)

    /**
     * Getter name and descriptor matching the name above.
     */
    public override fun getSignature(): String
        = "getDlg_share_cam()Landroid/app/Dialog;"
}
