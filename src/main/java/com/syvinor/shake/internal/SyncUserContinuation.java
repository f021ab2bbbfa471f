package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended SyncUserUseCase.invoke call, which resumes by calling invoke again with
 * this continuation.
 */
public final class SyncUserContinuation extends ContinuationImpl {
    public SyncUserUseCase L$0;
    public Object L$1;
    public Object result;
    public int label;
    public final SyncUserUseCase owner;
    
    public SyncUserContinuation(final SyncUserUseCase owner, final Continuation continuation) {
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
