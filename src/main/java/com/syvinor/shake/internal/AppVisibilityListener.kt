/*
 * The onApp methods forward to onForeground and onBackground, which do nothing by default, so
 * implementers override either pair.
 */
package com.syvinor.shake.internal

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
interface AppVisibilityListener {
    fun onAppForeground() = onForeground()

    fun onAppBackground() = onBackground()

    /** What a listener that names the steps onForeground/onBackground overrides. */
    fun onForeground() {}

    fun onBackground() {}
}
