package com.syvinor.shake.internal;

/**
 * Continuation state for UnregisterUserUseCase.unregister.
 */
public final class UnregisterUserContinuation extends S7.c_2 {
    public final UnregisterUserUseCase target;
    public Object result;
    public UnregisterUserUseCase cachedOwner;
    public int stateFlags;

    public UnregisterUserContinuation(UnregisterUserUseCase unregisterUserUseCase, Q7.e_2 completion) {
        super(completion);
        this.target = unregisterUserUseCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resume result; the sign bit then marks this as a resumed call to unregister.
        this.result = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.target.unregister(null, this);
    }
}
