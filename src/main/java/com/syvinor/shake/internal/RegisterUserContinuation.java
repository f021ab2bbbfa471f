package com.syvinor.shake.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended RegisterUserUseCase.invoke call, which is re-entered with this
 * continuation on resume.
 */
public final class RegisterUserContinuation extends ContinuationImpl {
    public RegisterUserUseCase L$0;
    public String L$1;
    public Object result;
    public int label;
    public final RegisterUserUseCase owner;
    
    public RegisterUserContinuation(final RegisterUserUseCase owner, final Continuation continuation) {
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
