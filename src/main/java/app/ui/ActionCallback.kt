package app.ui

import android.widget.EditText
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Observer
import com.syvinor.shake.internal.d0_2
import com.syvinor.shake.internal.t8_2
import com.syvinor.shake.internal.u5
import com.syvinor.shake.internal.v3_2
import com.syvinor.shake.internal.v4_2
import coroutines.AppRepository
import coroutines.Coroutines
import coroutines.DeferredJob
import coroutines.Incomplete
import coroutines.JobStates
import java.util.concurrent.CancellationException

class ActionCallback(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Function1<Any?, Any?> {
    // Each kind is a separate callback sharing this class.
    override fun invoke(p1: Any?): Any? {
        // The kind value is fixed at construction and picks one branch, so each instance only ever
        // runs one callback.
        when (kind) {
            0 -> {
                val e = p1 as Throwable?
                val completer = target as CallbackToFutureAdapter.Completer<Any?>
                // A null Throwable means the job finished normally; cancellation is mapped to a
                // cancelled future rather than a failed one.
                if (e != null) {
                    if (e is CancellationException) {
                        completer.setCancelled()
                    } else {
                        completer.setException(e)
                    }
                } else {
                    val job = payload as DeferredJob
                    val state = JobStates.stateUpdater.get(job)
                    // Reading the state before completion is a contract error, so this throws
                    // instead of completing the future with a partial value.
                    if (state is Incomplete) throw IllegalStateException("This job has not completed yet")
                    // A failed job's stored cause is rethrown, not passed to setException, so the
                    // caller of this callback sees it.
                    if (state is AppRepository) throw state.cause
                    completer.set(Coroutines.unboxState(state))
                }
                return Unit
            }
            1 -> {
                val model = d0_2.b(target as d0_2)
                if (model != null) model.p()
                (payload as EditText?)?.setText("")
                return Unit
            }
            2 -> {
                // compareAndSet from true to false delivers at most one change per armed flag;
                // later values are dropped until the flag is set true again.
                if (t8_2.a(target as t8_2).compareAndSet(true, false)) {
                    (payload as Observer<Any?>).onChanged(p1)
                }
                return Unit
            }
            3 -> {
                val item = p1 as v3_2
                val model = v4_2.b(target as v4_2)
                if (model != null) model.a(payload as u5, item.b())
                return Unit
            }

            else -> {
                (target as Function1<Any?, Any?>?)?.invoke(payload as v3_2?)
                return Unit
            }
        }
    }
}
