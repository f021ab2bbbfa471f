@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.syvinor.shake.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class EventSendJob(
    val sender: ChatNotificationPresenter,
    val event: ChatNotificationPresenter.Params,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {
    var label: Int = 0
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        EventSendJob(sender, event, completion as Continuation<Any?>)
    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as EventSendJob).invokeSuspend(Result.success(Unit))
    /**
     * There is one suspension point: label 0 calls the presenter, label 1 resumes after it and
     * only rethrows a failure.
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
        // Label is set first so a resume that arrives while the call is still returning lands in
        // the label 1 branch.
        label = 1
        if (callSuspend { sender.showChatNotification(event) } === COROUTINE_SUSPENDED) {
            return COROUTINE_SUSPENDED
        }
        return Unit
    }
}
