package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The messages of one ticket, newest last, as they arrive in the local store: the user's own as
 * sender bubbles, the support side's as recipient bubbles.
 */
internal class ChatFragment : ScreenFragment(R.string.shake_sdk_chat_title) {

    private val chatAdapter = ChatComponentAdapter()
    private val sdkMessageHandler = SdkMessageHandler()
    private val messageMapper = ChatMessageMapper()
    private val sendTicketMessageUseCase = SendTicketMessageUseCase()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ticketId = arguments?.getSerializable("ticketId") as? String ?: ""
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).adapter = chatAdapter
        TicketNotificationCanceler(requireContext()).execute(TicketNotificationCanceler.Params(ticketId))
        val repository = ServiceLocator.getTicketRepository() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            repository.getChatChannel(ticketId)
                .combine(repository.getChatParticipantsStream()) { messages, participants ->
                    buildMessageItems(ticketId, messages, participants)
                }
                .collect { chatAdapter.submitList(it) }
        }
    }

    private fun buildMessageItems(
        ticketId: String,
        messages: List<ChatMessage>,
        participants: List<ChatParticipant>
    ): List<ListItem> {
        return messages.map { message ->
            val sender = participants.find { it.id == message.senderId }
            if (sender?.role == ChatParticipant.ROLE_MOBILE_SDK) {
                sdkMessageHandler.toChatItem(message) { text ->
                    if (message.failed == true) {
                        viewLifecycleOwner.lifecycleScope.launch {
                            sendTicketMessageUseCase.execute(SendTicketMessageUseCase.Params(ticketId, text))
                        }
                    }
                }
            } else {
                messageMapper.toChatItem(message)
            }
        }
    }
}
