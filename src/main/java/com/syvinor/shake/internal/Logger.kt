package com.syvinor.shake.internal

import android.util.Log
import com.syvinor.shake.LogLevel

internal object Logger {
    internal const val TAG = "Shake"

    @JvmStatic
    fun isDebugEnabled(): Boolean {
        // Always false, so debug messages go only to the log tracker, never to logcat.
        return false
    }

    @JvmStatic
    fun error(msg: String) {
        // Each level goes to the tracker first, so the tracker records the message even when
        // logcat output is filtered.
        ServiceLocator.logTracker()?.log(LogLevel.ERROR, msg)

        Log.e(TAG, msg)
    }

    @JvmStatic
    fun error(msg: String, throwable: Throwable?) {
        DebugModeLogger.error(msg, throwable)
    }

    @JvmStatic
    fun warn(msg: String) {
        ServiceLocator.logTracker()?.log(LogLevel.WARN, msg)

        Log.w(TAG, msg)
    }

    @JvmStatic
    fun info(msg: String) {
        ServiceLocator.logTracker()?.log(LogLevel.INFO, msg)

        Log.i(TAG, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        ServiceLocator.logTracker()?.log(LogLevel.DEBUG, msg)

        if (isDebugEnabled()) {
            Log.d(TAG, msg)
        }
    }

    /**
     * The tracker gets the stack trace inlined in the text; logcat gets it as a throwable only
     * when debug is enabled.
     */
    @JvmStatic
    fun debugWithTrace(msg: String, throwable: Throwable?) {
        val msgWithTrace = "\n     $msg\n     ${Log.getStackTraceString(throwable)}\n     ".trimIndent()
        ServiceLocator.logTracker()?.log(LogLevel.DEBUG, msgWithTrace)

        if (isDebugEnabled()) {
            Log.d(TAG, msg, throwable)
        }
    }

    @JvmStatic
    fun errorWithTrace(msg: String, throwable: Throwable?) {
        val msgWithTrace = "\n     $msg\n     ${Log.getStackTraceString(throwable)}\n     ".trimIndent()
        ServiceLocator.logTracker()?.log(LogLevel.ERROR, msgWithTrace)

        Log.e(TAG, msg, throwable)
    }

    /**
     * Records to the tracker only, with nothing written to logcat.
     */
    @JvmStatic
    fun reportError(msg: String, throwable: Throwable?) {
        val msgWithTrace = "\n     $msg\n     ${Log.getStackTraceString(throwable)}\n     ".trimIndent()
        ServiceLocator.logTracker()?.log(LogLevel.ERROR, msgWithTrace)
    }

    @JvmStatic
    @JvmOverloads
    fun log(msg: String, throwable: Throwable? = null) {
        DebugModeLogger.log(msg, throwable)
    }

    @JvmStatic
    fun d(msg: String) {
        debug(msg)
    }

    @JvmStatic
    fun warning(msg: String) {
        warn(msg)
    }
}
