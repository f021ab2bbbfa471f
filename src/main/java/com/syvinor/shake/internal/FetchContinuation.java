package com.syvinor.shake.internal;

/**
 * Continuation state for FetchSource.fetch; argKey and argValue persist across suspension.
 */
public final class FetchContinuation extends S7.c_2 {
    public final FetchSource target;
    public Object argValue;
    public FetchSource cachedOwner;
    public String argKey;
    public int stateFlags;

    public FetchContinuation(FetchSource fetchSource, Q7.e_2 completion) {
        super(completion);
        this.target = fetchSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.argValue = obj;
        // The sign bit marks a resumed call, so fetch continues from the saved label.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.target.fetch(null, this);
    }
}
