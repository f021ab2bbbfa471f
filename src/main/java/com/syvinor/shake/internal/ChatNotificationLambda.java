package com.syvinor.shake.internal;

import com.syvinor.shake.chat.ChatNotification;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Suspend lambda that posts one chat notification through its presenter.
 */
public final class ChatNotificationLambda extends SuspendLambda implements Function2 {
    public final ChatNotificationPresenter owner;
    public final ChatNotification notification;
    
    public ChatNotificationLambda(final ChatNotificationPresenter owner, final ChatNotification notification, final Continuation continuation) {
        super(2, continuation);
        this.owner = owner;
        this.notification = notification;
    }
    
    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new ChatNotificationLambda(this.owner, this.notification, continuation);
    }
    
    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Runs on a fresh copy bound to the given continuation.
        return ((ChatNotificationLambda) this.create((CoroutineScope)o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }
    
    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        D3.G_2.B(o);
        // The notification is posted without suspending, so the lambda finishes in one step.
        ChatNotificationPresenter.access$postNotification(this.owner, this.notification);
        return Unit.INSTANCE;
    }
}
