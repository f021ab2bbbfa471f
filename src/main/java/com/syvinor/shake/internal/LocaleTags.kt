/*
 * Returns a locale's BCP 47 tag, such as "en-US", and can be called statically from Java.
 */
package com.syvinor.shake.internal

import java.util.Locale

internal object LocaleTags {
    @JvmStatic
    fun getLanguageTag(locale: Locale): String = locale.toLanguageTag()
}
