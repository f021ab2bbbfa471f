package com.syvinor.shake.internal

/**
 * Told when the whole app comes to the foreground or goes to the background.
 */
interface AppVisibilityListener {
    fun onAppForeground()

    fun onAppBackground()
}
