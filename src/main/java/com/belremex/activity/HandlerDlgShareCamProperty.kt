/*
 * Gives Kotlin reflection a bound, mutable reference to the dlg_share_cam dialog of one
 * Live360StreamActivity. get and set cast the stored receiver back to that activity and read or
 * write the field directly, while name, owner and signature say which property is meant.
 */
package com.belremex.activity

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HandlerDlgShareCamProperty(activity: Live360StreamActivity?) : MutablePropertyReference0(activity) {

    override fun get(): Any? {
        return (this.receiver as Live360StreamActivity).dlg_share_cam
    }

    /**
     * A value that is not a Dialog, null included, fails the cast, as the field is lateinit.
     */
    override fun set(value: Any?) {
        (this.receiver as Live360StreamActivity).dlg_share_cam = value as Dialog
    }

    override val name: String
        get() = "dlg_share_cam"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(Live360StreamActivity::class.java)
    }

    override fun getSignature(): String {
        // The getter's JVM name followed by its descriptor, which takes no arguments and returns
        // android.app.Dialog.
        return "getDlg_share_cam()Landroid/app/Dialog;"
    }
}
