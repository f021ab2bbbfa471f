/*
 * Gives each subclass instance its own IO-dispatched scope; its SupervisorJob keeps one failed
 * child from cancelling the others.
 */
package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A suspending piece of work; callers wait for its result, and follow-up work runs on its own
 * background scope.
 */
internal abstract class SuspendUseCase<P, R> {
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    protected fun scope(): CoroutineScope = scope
}
