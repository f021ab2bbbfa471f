package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.User;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects one of two ChatViewModel flows; kind 0 expects Boolean loading values, any other kind
 * expects User values.
 */
public final class UserFlowCollector implements FlowCollector {
    public final int kind;
    public final ChatViewModel owner;

    public UserFlowCollector(final ChatViewModel chatViewModel, final int kind) {
        this.kind = kind;
        this.owner = chatViewModel;
    }

    @Override
    public final Object emit(final Object o, final Continuation continuation) {
        switch (this.kind) {
            case 0: {
                // The cast fails if a kind 0 collector is attached to a flow that does not emit
                // Boolean.
                this.owner.getLoadingState().setValue((Boolean) o);
                return Unit.INSTANCE;
            }
            default: {
                this.owner.setUser((User) o);
                return Unit.INSTANCE;
            }
        }
    }
}
