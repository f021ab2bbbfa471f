package com.syvinor.shake.internal

import n8.BooleanPreference
import n8.Preference

/**
 * The cast fails for any Preference<Boolean> that is not a BooleanPreference.
 */
internal fun Preference<Boolean>.toggle() {
    val preference = this as BooleanPreference
    preference.update(null, !(preference.get() as Boolean))
}

/** Flips a boolean preference, so its observers run. */
internal object ToggleUtils {
    fun toggle(preference: Preference<Boolean>) = preference.toggle()
}
