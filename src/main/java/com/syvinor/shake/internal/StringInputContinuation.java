package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended StringInputUseCase.invoke call; L$0 and L$1 hold locals kept across the
 * suspension.
 */
public final class StringInputContinuation extends ContinuationImpl {
    public StringInputUseCase L$0;
    public String L$1;
    public Object result;
    public int label;
    public final StringInputUseCase owner;
    
    public StringInputContinuation(final StringInputUseCase owner, final Continuation continuation) {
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
