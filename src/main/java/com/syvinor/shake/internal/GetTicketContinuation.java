package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended GetTicketUseCase.invoke call; L$1 keeps a String across the suspension.
 */
public final class GetTicketContinuation extends ContinuationImpl {
    public GetTicketUseCase L$0;
    public String L$1;
    public Object result;
    public int label;
    public final GetTicketUseCase owner;
    
    public GetTicketContinuation(final GetTicketUseCase owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
