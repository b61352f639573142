/*
 * Keeps the shared reference in step with a NumberPicker by storing the item that matches the
 * picker's new value.
 */
package com.belremex.activity

import android.widget.NumberPicker

import kotlin.jvm.internal.Ref

class ActivitySettingsBottomsheetlist3 constructor (private val selectedvalue: Ref.ObjectRef<String?>,private val itemList: Array<String>) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(numberPicker: NumberPicker, i: Int, i1: Int) {
        // i1 is the new value and is used directly as an index, so a new value of 2 stores
        // itemList[2].
        selectedvalue.element = itemList[i1]
    }
}
