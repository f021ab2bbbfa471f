/*
 * Tests text for blankness and cuts it to a maximum length.
 */
package com.syvinor.shake.internal

/**
 * truncate("hello world", 5) gives "hello"; text that is already short enough comes back
 * unchanged.
 */
internal object BodyTruncator {
    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    @JvmStatic
    fun isBlank(value: String?): Boolean = value == null || value.isBlank()

    /**
     * Cuts the text to at most maxChars characters.
     */
    @JvmStatic
    fun truncate(body: String, maxChars: Int): String =
        if (body.length <= maxChars) body else body.substring(0, maxChars)
}
