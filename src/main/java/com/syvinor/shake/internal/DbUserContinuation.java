package com.syvinor.shake.internal;

import com.syvinor.shake.internal.data.db.models.DbUser;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * State for a suspended UserRepositoryImpl.registerUser call; it keeps a DbUser in L$1 across the
 * suspension.
 */
public final class DbUserContinuation extends ContinuationImpl {
    public UserRepositoryImpl L$0;
    public DbUser L$1;
    public Object result;
    public int label;
    public final UserRepositoryImpl owner;

    public DbUserContinuation(final UserRepositoryImpl owner, final Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // sign bit marks a resumed call
        this.label |= Integer.MIN_VALUE;
        return owner.registerUser(this);
    }
}
