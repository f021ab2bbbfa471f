package ads.support;

import D3.G_2;

import W0.l0_2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.o_2;
import androidx.lifecycle.p_2;
import androidx.lifecycle.q_2;

import com.syvinor.shake.internal.domain.models.Attachment;
import com.syvinor.shake.internal.i8_2;
import com.syvinor.shake.internal.n9;
import com.syvinor.shake.internal.r4_2;
import com.syvinor.shake.internal.s8_2;
import com.syvinor.shake.internal.view.BlurImageView;
import com.syvinor.shake.internal.view.InkView;
import com.syvinor.shake.internal.z1_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import k8.Z_2;
import k8.a0_2;
import k8.t0_2;
import k8.v_2;
import k8.y_2;

import kotlin.Unit;
import kotlin.collections.t_2;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/** Several suspend lambda bodies in one class, selected by {@code kind}. */
public final class CoroutineTask extends S7.i_2 implements Function2 {
    /**
     * Selects both the body run in invokeSuspend and the constructor shape used in create.
     */
    public final int kind;

    /**
     * Used by kinds whose receiver is filled in later by create from the coroutine's input.
     */
    public CoroutineTask(Object arg, Q7.e_2 completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.arg = arg;
    }

    private <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        throw (E) t;
    }

    public final Object arg;
    public Object receiver;

    /**
     * Used by kinds 4 to 7, where create copies the current receiver into the new task.
     */
    public CoroutineTask(Object receiver, Object arg, Q7.e_2 completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.receiver = receiver;
        this.arg = arg;
    }

    @Override public final Object invokeSuspend(Object result) {
        switch(kind) {
            case 0: {
                // Every branch first passes the resumed result through G_2.B before using its
                // inputs.
                G_2.B(result);
                v_2 scope = (v_2) receiver;
                // Kind 0 always ends by throwing, so it never returns a value.
                throw null;
            }
            case 1: {
                G_2.B(result);
                l0_2 v = (l0_2) receiver;
                // False when receiver is not a W0.d_2, or when its a exceeds arg's a; otherwise
                // true, e.g. 3 against 5 gives true.
                return !(v instanceof W0.d_2) || ((W0.d_2) v).a > ((W0.d_2) arg).a ? false : true;
            }
            case 2: {
                G_2.B(result);
                Iterable keys = ((a1.f_2) receiver).a().keySet();
                // Presized from the key count; holds only the string part of each key.
                ArrayList owned = new ArrayList<>(t_2.j(keys, 10));
                for (a1.d_2 key : (Iterable<a1.d_2>) keys) {
                    owned.add(key.a);
                }
                Set wanted = (Set) arg;

                // Z0.j_2.a is a sentinel that always matches; otherwise true when some wanted key is absent
                if (wanted == Z0.j_2.a) return true;
                // A null set passes this test, so wanted.iterator() would then be called on null.
                if (wanted == null || !wanted.isEmpty()) {
                    Iterator iterator = wanted.iterator();
                    while (iterator.hasNext()) {
                        if (!owned.contains((String) iterator.next())) return true;
                    }
                }
                // Also reached for an empty wanted set, so an empty set never matches.
                return false;
            }
            case 3: {
                G_2.B(result);
                v_2 v = (v_2) receiver;
                q_2 owner = (q_2) arg;
                p_2 lifecycle = owner.a;
                // Lifecycle at least INITIALIZED registers the owner; otherwise the job from the
                // scope's context is cancelled.
                if (lifecycle.b().compareTo(o_2.INITIALIZED) >= 0) {
                    lifecycle.a(owner);
                } else {
                    a0_2 l = (a0_2) v.getCoroutineContext().get(Z_2.a);
                    // The job lookup can be absent from the context, hence the null check.
                    if (l != null) l.a(null);
                }
                return Unit.a;
            }
            case 4: {
                G_2.B(result);
                i8_2.a((i8_2) receiver, 3, (String) arg);
                return Unit.a;
            }
            case 5: {
                // Arg is read before G_2.B runs, unlike the other kinds.
                n9 screen = (n9) arg;
                G_2.B(result);
                Attachment attachment = (Attachment) receiver;
                // A null attachment still yields a call with null file, blurs and drawings.
                Bitmap bitmap = z1_2.a(attachment != null ? attachment.getOriginalFile() : null);
                // Either view may be absent, so each is updated only when present.
                BlurImageView blurView = n9.c(screen);
                if (blurView != null) blurView.a(bitmap, attachment != null ? attachment.getBlurs() : null);
                InkView inkView = n9.e(screen);
                if (inkView != null) inkView.setDrawings(attachment != null ? attachment.getDrawings() : null);
                return Unit.a;
            }
            case 6: {
                G_2.B(result);
                r4_2 vm = (r4_2) receiver;
                vm.e().setValue((String) arg);
                return Unit.a;
            }
            case 7: {
                G_2.B(result);
                // Arg must be an Activity; it is passed on as its Context.
                s8_2.b((s8_2) receiver).b((Context) (Activity) arg);
                return Unit.a;
            }
            default: {
                G_2.B(result);
                CoroutineContext context = ((v_2) receiver).getCoroutineContext();
                E8.f_2 block = (E8.f_2) arg;
                try {
                    // Lets the InterruptedException handler below compile
                    if (false) {
                        throw (InterruptedException) null;
                    }
                    t0_2 threadState = new t0_2();
                    // Binds a thread state to the scope's context before the state loop.
                    threadState.f = y_2.l(y_2.i(context), true, threadState);
                    AtomicIntegerFieldUpdater stateUpdater = t0_2.g;
                    while (true) {
                        int state = stateUpdater.get(threadState);
                        // States 2 and 3 fall through to run the block; any other nonzero state
                        // throws.
                        if (state != 0) {
                            if (state != 2 && state != 3) {
                                t0_2.m(state);
                                throw null;
                            }
                        } else if (!stateUpdater.compareAndSet(threadState, state, 0)) {
                            // A failed compare-and-set retries from a fresh read of the state.
                            continue;
                        }
                        try {
                            return block.invoke();
                        } finally {
                            // Runs after the block whether it returns or throws.
                            threadState.l();
                        }
                    }
                } catch (InterruptedException e) {
                    // Rethrows as unchecked so the interrupt surfaces as cancellation, keeping the
                    // cause.
                    throw sneakyThrow(new CancellationException("Blocking call was interrupted due to parent cancellation")
                            .initCause(e));
                }
            }
        }
    }

    /**
     * Kinds 0 to 3 and 8 store the new input as receiver; kinds 4 to 7 keep the current receiver
     * and ignore id.
     */
    @Override public final Q7.e_2 create(Object id, Q7.e_2 completion) {
        switch(this.kind) {
            case 0: {
                CoroutineTask task = new CoroutineTask((MeasurementClientBase) arg, completion, 0);
                task.receiver = id;
                return task;
            }
            case 1: {
                CoroutineTask task = new CoroutineTask((l0_2) arg, completion, 1);
                task.receiver = id;
                return task;
            }
            case 2: {
                CoroutineTask task = new CoroutineTask((Set) arg, completion, 2);
                task.receiver = id;
                return task;
            }
            case 3: {
                CoroutineTask task = new CoroutineTask((q_2) arg, completion, 3);
                task.receiver = id;
                return task;
            }
            case 4: return new CoroutineTask((i8_2) receiver, (String) arg, completion, 4);
            case 5: return new CoroutineTask((Attachment) receiver, (n9) arg, completion, 5);
            case 6: return new CoroutineTask((r4_2) receiver, (String) arg, completion, 6);
            case 7: return new CoroutineTask((s8_2) receiver, (Activity) arg, completion, 7);
            default: {
                // Unknown kinds become kind 8, so the default path stays in invokeSuspend's
                // default branch.
                CoroutineTask task = new CoroutineTask((E8.f_2) arg, completion, 8);
                task.receiver = id;
                return task;
            }
        }
    }
    @Override public final Object invoke(Object id, Object completion) {
        switch(this.kind) {
            case 0:
                ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
                // Kind 0's body always throws, so this line is never reached normally.
                throw null;
            // Each kind builds a fresh task and runs it at once with Unit as the resumed result.
            case 1: return ((CoroutineTask) create((l0_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 2: return ((CoroutineTask) create((a1.f_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 3: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 4: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 5: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 6: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            case 7: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
            default: return ((CoroutineTask) create((v_2) id, (Q7.e_2) completion)).invokeSuspend(Unit.a);
        }
    }

}
