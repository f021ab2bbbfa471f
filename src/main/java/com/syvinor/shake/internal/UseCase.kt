/*
 * Each subclass starts its work in execute and launches into its own IO scope. The handler logs
 * exceptions that launched coroutines do not catch. The two extensions start Unit and Unit? use
 * cases with no argument. Without JvmName they would erase to the same JVM signature.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A piece of work started by a call that returns at once; it runs on the use case's own
 * background scope. A failure is logged and never reaches the host's thread.
 */
internal abstract class UseCase<P, R> {
    /**
     * SupervisorJob keeps the scope alive after a child fails, so later execute calls still run.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        DebugModeLogger.error("Use case failed.", e)
    })

    abstract fun execute(params: P)
}

/** Runs a use case that takes no input, as its callers start it. */
internal fun UseCase<Unit, *>.execute() = execute(Unit)

/**
 * Passes null, not Unit, for the nullable form.
 */
@JvmName("executeWithoutParams")
internal fun UseCase<Unit?, *>.execute() = execute(null)
