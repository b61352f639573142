/*
 * Feeds each change of the watched text into the filter of HomeFragment's shared adapter; the
 * before and after hooks do nothing.
 */
package com.belremex.fragments

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        try {
            // Before adapter is initialised, the access exception is swallowed, so typing then has
            // no effect.
            HomeFragment.adapter.filter.filter(s.toString())
        } catch (e: UninitializedPropertyAccessException) {
        }

    }

    override fun afterTextChanged(s: Editable) {
    }
}
