/*
 * Exposes the addCamDialog field of one HomeFragment as a Kotlin mutable property reference, so
 * reads and writes through the reference reach that fragment's field.
 */
package com.belremex.fragments

import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Reflective reference to HomeFragment.addCamDialog
internal class AddCamDialogProperty(fragment: HomeFragment) : MutablePropertyReference0(fragment) {

    /**
     * The receiver is the fragment passed to the constructor.
     */
    override fun get(): Any? {
        return (receiver as HomeFragment).addCamDialog
    }

    /**
     * The cast to a non-null BottomSheetDialog means null or any other type throws
     * ClassCastException or NullPointerException.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).addCamDialog = value as BottomSheetDialog
    }

    override val name: String
        get() = "addCamDialog"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(HomeFragment::class.java)
    }

    /**
     * JVM descriptor of the getter, returning BottomSheetDialog.
     */
    override fun getSignature(): String {
        return "getAddCamDialog()Lcom/google/android/material/bottomsheet/BottomSheetDialog;"
    }

}
