@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.syvinor.shake.internal

import collectors.ItemCollector
import com.syvinor.shake.internal.domain.models.User
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Runs a suspending call on this continuation; returns its value or [COROUTINE_SUSPENDED].
 */
internal fun Continuation<Any?>.callSuspend(block: suspend () -> Any?): Any? =
    block.startCoroutineUninterceptedOrReturn(this)

/**
 * Suspend lambda shared by several owners; [caseIndex] selects the body that runs for [owner].
 */
class CoroutineStepper(
    val owner: Any,
    completion: kotlin.coroutines.Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, kotlin.coroutines.Continuation<Any?>, Any?> {
    // Resume point of the state machine: 0 before the first suspension, then the number of the
    // suspension point the body is waiting on; any other value reaching a body throws.
    var label: Int = 0
    // Each start gets a fresh instance with the same owner and case, so label begins at 0 and
    // concurrent runs never share state.
    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<Unit> =
        CoroutineStepper(owner, completion as kotlin.coroutines.Continuation<Any?>, caseIndex) as kotlin.coroutines.Continuation<Unit>
    // The scope argument is only used to build the new instance; the body starts at once with a
    // successful Unit result.
    override fun invoke(p1: CoroutineScope, p2: kotlin.coroutines.Continuation<Any?>): Any? =
        (create(p1, p2) as CoroutineStepper).invokeSuspend(Result.success(Unit))
    // A case's body runs up to a suspension point, sets label, and returns COROUTINE_SUSPENDED; on
    // resume the label branch reads result and continues from there.
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            0 -> {
                val case = owner as TicketsRefreshUseCase
                // Compared by identity, not equality, because it is a marker object that a
                // suspending call returns instead of a value.
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        // Label is set before the call, because the call may suspend and resume
                        // this body before it returns.
                        label = 1
                        __result = callSuspend { case.ticketRepository().isAvailable() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        // getOrThrow rethrows a failure from the suspended call here, so a failed
                        // availability check never reaches the user refresh.
                        __result = result.getOrThrow()
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // The user refresh runs only when the repository reports true; it is not a
                // suspending call, so no further label is needed.
                if ((__result as Boolean)) {
                    case.userRepository().execute()
                }
                return Unit
            }
            1 -> {
                val case = owner as AppConfigRefreshUseCase
                val __suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        label = 1
                        val __result = callSuspend { case.appRepository().fetch() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                        // The refresh appears twice because the fetch can either finish at once
                        // (here) or resume later through label 1; both paths must run it exactly
                        // once.
                        case.settingsStore().refresh()
                        return Unit
                    }
                    1 -> {
                        result.getOrThrow()
                        case.settingsStore().refresh()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            2 -> {
                val case = owner as LogExportViewModel
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        val uc = case.settingsStore()
                        // With no source the body ends without suspending and label stays 0.
                        if (uc == null) {
                            return Unit
                        }
                        label = 1
                        __result = callSuspend { uc.execute() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    // Label 2 means collection has finished; only a failure in it is surfaced.
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A null flow ends the body without collecting anything.
                val flow = __result as Flow<*>?
                if (flow != null) {
                    label = 2
                    // Collect returns only when the flow completes, so this job stays suspended
                    // for the flow's lifetime.
                    if (callSuspend { flow.collect(ItemCollector(case, 3)) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            3 -> {
                val case = owner as ActivityHistoryViewModel
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        val uc = case.sessionManager
                        if (uc == null) {
                            return Unit
                        }
                        label = 1
                        __result = callSuspend { uc.execute() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = __result as Flow<*>?
                if (flow != null) {
                    label = 2
                    if (callSuspend { flow.collect(ItemCollector(case, 4)) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            4 -> {
                val case = owner as TicketChatViewModel
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        val uc = case.ticketStatusRepository
                        if (uc == null) {
                            return Unit
                        }
                        label = 1
                        __result = callSuspend { uc.execute() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = __result as Flow<*>?
                if (flow != null) {
                    label = 2
                    if (callSuspend { flow.collect(TicketChatCollector(case, 1)) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            5 -> {
                val case = owner as TicketDetailViewModel
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        val uc = case.participantRepository
                        if (uc == null) {
                            return Unit
                        }
                        label = 1
                        __result = callSuspend { uc.execute() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = __result as Flow<*>?
                if (flow != null) {
                    label = 2
                    if (callSuspend { flow.collect(ItemCollector(case, 5)) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            6 -> {
                val case = owner as ShakeReportOpener
                val __suspended = COROUTINE_SUSPENDED
                var __result: Any?
                // Step to continue with: 1 = after the user check, 3 = before the capture, 4 = after the capture.
                var __step: Int
                when (label) {
                    0 -> {
                        label = 1
                        __result = callSuspend { case.userRepository().hasUser() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                        __step = 1
                    }
                    1 -> {
                        __result = result.getOrThrow()
                        __step = 1
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    3 -> {
                        result.getOrThrow()
                        // The UI job's value is ignored; the capture below replaces it.
                        __result = null
                        __step = 3
                    }
                    4 -> {
                        __result = result.getOrThrow()
                        __step = 4
                    }
                    5 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                if (__step == 1) {
                    // With no user, a UI job runs on the main thread and the capture is skipped.
                    if (!((__result as Boolean))) {
                        label = 2
                        if (callSuspend { withContext(Dispatchers.Main, ReportOpenerUiJob(case, null, 1) as (suspend CoroutineScope.() -> Any?)) } === __suspended) {
                            return __suspended
                        }
                        return Unit
                    }
                    // The report is built before checking the screen; if the screen provider is
                    // not ready, nothing is captured and no UI job runs.
                    case.reportBuilder().execute()
                    if (!case.screenProvider().isReady) {
                        return Unit
                    }
                    label = 3
                    if (callSuspend { withContext(Dispatchers.Main, ReportOpenerUiJob(case, null, 2) as (suspend CoroutineScope.() -> Any?)) } === __suspended) {
                        return __suspended
                    }
                    // Falls through to the capture in the same call when the UI job did not
                    // suspend.
                    __step = 3
                }
                if (__step == 3) {
                    val screenOn = case.screenProvider().isScreenOn
                    val manager = case.screenRecordingManager()
                    label = 4
                    __result = callSuspend { manager.captureAndReport(screenOn, true, true) }
                    if (__result === __suspended) {
                        return __suspended
                    }
                }
                // Reached either by resuming at label 4 or by falling through from step 3, so the
                // result always comes from captureAndReport here.
                val data = __result as ReportCapture
                val stored = case.reportCapture()
                // The main attachment is set before both attachment lists are added, and the final
                // UI job runs only after the stored capture is complete.
                stored.setMainAttachment(data.mainAttachment())
                stored.addAttachments(data.attachments())
                stored.addAttachments(data.extraAttachments())
                label = 5
                if (callSuspend { withContext(Dispatchers.Main, ReportOpenerUiJob(case, null, 3) as (suspend CoroutineScope.() -> Any?)) } === __suspended) {
                    return __suspended
                }
                return Unit
            }
            7 -> {
                val case = owner as TicketSyncPresenter
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        label = 1
                        __result = callSuspend { case.userRepository.currentUser() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val user = __result as User?
                val id = user?.userId
                // A missing user or a user without an id skips the sync and ends without
                // suspending.
                if (id != null) {
                    label = 2
                    if (callSuspend { case.ticketRepository.syncUserTickets(id) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            8 -> {
                val case = owner as FetchTicketsUseCase
                val __suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        label = 1
                        val __result = callSuspend { case.fetchTicketsForUser() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                        return Unit
                    }
                    1 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            9 -> {
                val case = owner as NewTicketViewModel
                val __suspended = COROUTINE_SUSPENDED
                val __result: Any?
                when (label) {
                    0 -> {
                        val uc = case.callbacks
                        if (uc == null) {
                            return Unit
                        }
                        label = 1
                        __result = callSuspend { uc.execute() }
                        if (__result === __suspended) {
                            return __suspended
                        }
                    }
                    1 -> {
                        __result = result.getOrThrow()
                    }
                    2 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val flow = __result as Flow<*>?
                if (flow != null) {
                    label = 2
                    if (callSuspend { flow.collect(ItemCollector(case, 6)) } === __suspended) {
                        return __suspended
                    }
                }
                return Unit
            }
            else -> {
                val case = owner as TicketUnreadCounter
                val __suspended = COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        label = 1
                        // Collection runs until the unread count flow completes; label 1 only
                        // rethrows a failure.
                        val __result = callSuspend { UnreadCountFlow(case.ticketRepository.unreadCountFlow()).collect(ItemCollector(case, 7)) }
                        if (__result === __suspended) {
                            return __suspended
                        }
                        return Unit
                    }
                    1 -> {
                        result.getOrThrow()
                        return Unit
                    }
                    else -> throw java.lang.IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }
}
