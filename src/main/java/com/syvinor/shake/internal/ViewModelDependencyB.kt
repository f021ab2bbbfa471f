package com.syvinor.shake.internal

import kotlinx.coroutines.flow.emptyFlow

import com.syvinor.shake.internal.domain.models.ChatMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ViewModelDependencyB constructor(
    private val ticketRepository: TicketRepository,
    private val userRepository: UserRepository
) : SuspendUseCase<ViewModelDependencyB.Params, Flow<Boolean>>() {

    data class Params(val ticketId: String)

    suspend fun execute(parameters: Params? = null): Flow<Boolean> {
        val ticketId = parameters?.ticketId.orEmpty()
        val currentUser = userRepository.getCurrentUser()
        val hasUser = currentUser?.userId?.isNotEmpty() == true
        return if (hasUser) {
            val chatStream = ticketRepository.getChatMessagesStream()
            UnreadTicketFlow(upstream = chatStream, ticketId = ticketId)
        } else {
            emptyFlow()
        }
    }

    suspend fun load(): Flow<Boolean> = execute()

    private class UnreadTicketFlow(
        private val upstream: Flow<List<ChatMessage>>,
        private val ticketId: String
    ) : Flow<Boolean> {

        override suspend fun collect(collector: FlowCollector<Boolean>) {
            upstream.collect(
                UnreadTicketCollector(
                    downstream = collector,
                    ticketId = ticketId
                )
            )
        }

        private class UnreadTicketCollector(
            private val downstream: FlowCollector<Boolean>,
            private val ticketId: String
        ) : FlowCollector<List<ChatMessage>> {

            // Emits whether any message belonging to another ticket is still unread
            override suspend fun emit(value: List<ChatMessage>) {
                val messages = value.filterNot { it.ticketId == ticketId }
                val hasUnread = messages.isNotEmpty() && messages.any { it.read == false }
                downstream.emit(hasUnread)
            }
        }
    }
}
