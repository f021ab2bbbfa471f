@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.syvinor.shake.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class SessionStateJob(
    val owner: TicketChatViewModel,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    var label: Int = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SessionStateJob(owner, completion as Continuation<Any?>)
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as SessionStateJob).invokeSuspend(Result.success(Unit))
    /**
     * Label 0 runs the body; label 1 is a resume after the cancel call and only surfaces its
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
        // The params are built from the ticket id before the null check, so they are created even
        // when there is no syncer.
        val event = TicketNotificationCanceler.Params(ticketId = owner.ticketId)
        val cases = owner.chatSyncer
        // Without a syncer the job ends at once and nothing is cancelled.
        if (cases != null) {
            label = 1
            if (callSuspend { cases.cancelTicketNotifications(event) } === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        return Unit
    }
}
