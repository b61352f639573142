/*
 * Wraps the displayDialog property of one ActivitySettings as a mutable reference: get reads it
 * from that receiver, and set casts the value to Dialog and writes it back.
 */
package com.belremex.activity

import android.app.Dialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ActivitySettingsBottomSheetDisplaySettings1: MutablePropertyReference0Impl{
    constructor(owner: ActivitySettings) : super(owner, ActivitySettings::class.java, "displayDialog", "getDisplayDialog()Landroid/app/Dialog;", 0)

    override fun get(): Any? {
        return (this.receiver as ActivitySettings).displayDialog
    }

    override fun set(value: Any?) {
        (this.receiver as ActivitySettings).displayDialog = value as Dialog
    }


}
