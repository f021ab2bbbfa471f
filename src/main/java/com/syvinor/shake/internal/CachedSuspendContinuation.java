package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State object for a suspended updateInvocationData call. On resume it re-enters that method with
 * the stored result.
 */
public final class CachedSuspendContinuation extends ContinuationImpl {
    public InvocationDataUpdater L$0;
    public Object result;
    public int label;
    public final InvocationDataUpdater owner;
    
    public CachedSuspendContinuation(final InvocationDataUpdater owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return this.owner.updateInvocationData(null, this);
    }
}
