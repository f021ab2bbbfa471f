/*
 * A fun interface, so a lambda can be passed as the dismissal hook.
 */
package com.syvinor.shake.internal

/**
 * Told when the SDK's screen is dismissed so an invocation in progress can end.
 */
fun interface InvokeManager {
    fun onUiDismissed()
}
