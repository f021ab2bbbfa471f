package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A piece of work started by a call that returns at once; it runs on the use case's own
 * background scope.
 */
internal abstract class UseCase<P, R> {
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    abstract fun execute(params: P)
}
