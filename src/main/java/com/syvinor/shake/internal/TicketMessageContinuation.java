package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended TicketMessageHandler.processMessage call; L$1 keeps a String across the
 * suspension.
 */
public final class TicketMessageContinuation extends ContinuationImpl {
    public TicketMessageHandler L$0;
    public String L$1;
    public Object result;
    public int label;
    public final TicketMessageHandler owner;
    
    public TicketMessageContinuation(final TicketMessageHandler owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.processMessage(null, this);
    }
}
