package com.syvinor.shake.internal

import android.util.Patterns

/**
 * matches() needs the whole string to fit the platform's email pattern, so surrounding spaces
 * fail.
 */
internal object Validations {
    fun isEmail(value: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(value).matches()
}
