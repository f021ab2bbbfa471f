package com.syvinor.shake.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda for HomeViewModel. Kind 0 posts a dialog event and any other kind posts a
 * navigation event, both with TRUE.
 */
public final class ShowFlagCoroutine extends SuspendLambda implements Function2 {
    public final int kind;
    public final HomeViewModel owner;

    public ShowFlagCoroutine(final HomeViewModel homeViewModel, final Continuation continuation, final int kind) {
        super(2, continuation);
        this.kind = kind;
        this.owner = homeViewModel;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        // The copy keeps the same kind, so a restarted coroutine posts the same event.
        switch (this.kind) {
            case 0: {
                return new ShowFlagCoroutine(this.owner, continuation, 0);
            }
            default: {
                return new ShowFlagCoroutine(this.owner, continuation, 1);
            }
        }
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int kind = this.kind;
        final CoroutineScope scope = (CoroutineScope) o;
        final Continuation continuation = (Continuation) o2;
        switch (kind) {
            case 0: {
                // Each invocation runs on a fresh copy bound to the given continuation, so this
                // instance is never resumed itself.
                return ((ShowFlagCoroutine) this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
            default: {
                return ((ShowFlagCoroutine) this.create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }
        }
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final int kind = this.kind;
        final HomeViewModel homeViewModel = this.owner;
        switch (kind) {
            case 0: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Runs on the result passed in before the event is posted.
                D3.G_2.B(o);
                homeViewModel.getDialogEvents().setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
            default: {
                final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                D3.G_2.B(o);
                homeViewModel.getNavigationEvents().setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            }
        }
    }
}
