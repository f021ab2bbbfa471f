@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.syvinor.shake.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class ConfigUpdateJob(
    val owner: TicketChatViewModel,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    var label: Int = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ConfigUpdateJob(owner, completion as Continuation<Any?>)
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as ConfigUpdateJob).invokeSuspend(Result.success(Unit))
    /**
     * Label 0 runs the body; label 1 is a resume after the sync call and only rethrows its
     * failure.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {}
            1 -> {
                result.getOrThrow()
                return Unit
            }
            else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // The ticket id is read when the job runs, not when it is created.
        val event = SyncTicketUseCase.Params(ticketId = owner.ticketId)
        val cases = owner.timeTracker
        // When the tracker is null, the job finishes without suspending and the sync is skipped.
        if (cases != null) {
            label = 1
            if (callSuspend { cases.invoke(event) } === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return Unit
    }
}
