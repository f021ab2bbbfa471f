package com.syvinor.shake.internal;

/**
 * Continuation state for ReconnectChatUseCase.invoke; the fields hold locals and the resume result
 * across suspension points.
 */
public final class SuspendContinuation extends S7.c_2 {
    public final ReconnectChatUseCase target;
    public Object result;
    public ReconnectChatUseCase cachedOwner;
    public int stateFlags;

    public SuspendContinuation(ReconnectChatUseCase reconnectChatUseCase, Q7.e_2 completion) {
        super(completion);
        this.target = reconnectChatUseCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this as a resumed call, so invoke reuses this object instead
        // of wrapping it again.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.target.invoke(null, this);
    }
}
