/*
 * Routes messages at four levels to the log tracker from ServiceLocator and, when debug mode is
 * on, to logcat under the tag "Shake". log and e are aliases for debug and error.
 */
package com.syvinor.shake.internal

import android.util.Log
import com.syvinor.shake.LogLevel

/**
 * Log of the SDK's own work: every message goes to the log tracker, and to logcat only in debug
 * mode.
 */
internal object DebugModeLogger {
    private const val TAG = "Shake"

    @JvmStatic
    @JvmOverloads
    fun log(msg: String, throwable: Throwable? = null) {
        debug(msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun e(msg: String, throwable: Throwable? = null) {
        error(msg, throwable)
    }

    @JvmStatic
    @JvmOverloads
    fun error(msg: String, throwable: Throwable? = null) {
        // The tracker gets the stack trace folded into the text. When ServiceLocator has no
        // tracker, nothing is recorded there.
        ServiceLocator.logTracker()?.log(LogLevel.ERROR, withTrace(msg, throwable))
        if (ShakeGlobals.isDebugMode()) {
            // Logcat takes the throwable separately and prints its trace itself.
            Log.e(TAG, msg, throwable)
        }
    }

    @JvmStatic
    fun warn(msg: String) {
        ServiceLocator.logTracker()?.log(LogLevel.WARN, msg)
        if (ShakeGlobals.isDebugMode()) {
            Log.w(TAG, msg)
        }
    }

    @JvmStatic
    fun info(msg: String) {
        ServiceLocator.logTracker()?.log(LogLevel.INFO, msg)
        if (ShakeGlobals.isDebugMode()) {
            Log.i(TAG, msg)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun debug(msg: String, throwable: Throwable? = null) {
        ServiceLocator.logTracker()?.log(LogLevel.DEBUG, withTrace(msg, throwable))
        if (ShakeGlobals.isDebugMode()) {
            Log.d(TAG, msg, throwable)
        }
    }

    /**
     * For "Upload failed" and an IOException this gives "Upload failed", a newline, then the trace
     * text.
     */
    private fun withTrace(msg: String, throwable: Throwable?): String =
        if (throwable == null) msg else "$msg\n${Log.getStackTraceString(throwable)}"
}
