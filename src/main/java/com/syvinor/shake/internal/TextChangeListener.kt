/*
 * Lets a subclass override only the TextWatcher callback it needs, such as afterTextChanged, since
 * the other two default to empty bodies.
 */
package com.syvinor.shake.internal

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose callbacks do nothing unless overridden.
 */
internal abstract class TextChangeListener : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
