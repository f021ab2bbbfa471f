package com.syvinor.shake.internal;

import com.syvinor.shake.chat.ChatNotification;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended showChatNotification call; the presenter and notification are kept in L$0
 * and L$1.
 */
public final class ChatNotificationContinuation extends ContinuationImpl {
    public ChatNotificationPresenter L$0;
    public ChatNotification L$1;
    public Object result;
    public int label;
    public final ChatNotificationPresenter owner;
    
    public ChatNotificationContinuation(final ChatNotificationPresenter owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.showChatNotification(null, this);
    }
}
