package com.syvinor.shake.internal;

import java.io.Serializable;

/**
 * Continuation state for SubmitChatReportUseCase.submitReport; key, label and cachedValue carry
 * locals across suspension.
 */
public final class SerializableSuspendContinuation extends S7.c_2 {
    public final SubmitChatReportUseCase target;
    public Object result;
    public Object cachedValue;
    public Serializable key;
    public String label;
    public int stateFlags;

    public SerializableSuspendContinuation(SubmitChatReportUseCase submitChatReportUseCase, Q7.e_2 completion) {
        super(completion);
        this.target = submitChatReportUseCase;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells submitReport it is being resumed, so it continues from the saved
        // state rather than starting over.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.target.submitReport(null, this);
    }
}
