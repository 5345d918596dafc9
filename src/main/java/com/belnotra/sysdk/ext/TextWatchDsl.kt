/*
 * Adapts TextWatcher to optional lambdas, so callers set only the events they need. Each
 * overridden callback invokes its stored lambda if one is present and does nothing otherwise. The
 * same-named functions that take a lambda assign the matching property, letting a builder block
 * write afterTextChanged { ... } directly.
 */
package com.belnotra.sysdk.ext

import android.text.Editable
import android.text.TextWatcher

class TextWatchDsl : TextWatcher {
    var afterTextChanged: ((editable: Editable?) -> Unit)? = null
    var beforeTextChanged: ((charSequence: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? =
        null
    var onTextChanged: ((charSequence: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? =
        null

    override fun afterTextChanged(s: Editable?) {
        afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged?.invoke(s, start, before, count)
    }

    /**
     * A later call replaces an earlier lambda rather than adding another.
     */
    fun afterTextChanged(method: (editable: Editable?) -> Unit) {
        afterTextChanged = method
    }

    fun beforeTextChanged(method: (charSequence: CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        beforeTextChanged = method
    }

    fun onTextChanged(method: (charSequence: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onTextChanged = method
    }
}
