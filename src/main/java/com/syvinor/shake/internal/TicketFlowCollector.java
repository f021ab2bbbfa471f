package com.syvinor.shake.internal;

import com.syvinor.shake.internal.domain.models.Ticket;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects TicketChatViewModel flows: 0 messages, 1 participants, 2 send state, others loading
 * Booleans.
 */
public final class TicketFlowCollector implements FlowCollector {
    public final int kind;
    public final TicketChatViewModel owner;
    
    public TicketFlowCollector(final TicketChatViewModel ticketChatViewModel, final int kind) {
        this.kind = kind;
        this.owner = ticketChatViewModel;
    }
    
    @Override
    public final Object emit(final Object o, final Continuation continuation) {
        switch (this.kind) {
            case 2: {
                this.owner.getSendState().setValue((Ticket)o);
                return Unit.INSTANCE;
            }
            case 1: {
                final TicketChatViewModel owner = this.owner;
                TicketChatViewModel.access$setParticipants(owner, (List)o);
                TicketChatViewModel.access$triggerPublish(owner);
                return Unit.INSTANCE;
            }
            case 0: {
                final TicketChatViewModel owner = this.owner;
                // Only a messages update also triggers a sync, which runs after the publish.
                TicketChatViewModel.access$setMessages(owner, (List)o);
                TicketChatViewModel.access$triggerPublish(owner);
                TicketChatViewModel.access$triggerSync(owner);
                return Unit.INSTANCE;
            }
            default: {
                this.owner.getLoading().setValue((Boolean)o);
                return Unit.INSTANCE;
            }
        }
    }
}
