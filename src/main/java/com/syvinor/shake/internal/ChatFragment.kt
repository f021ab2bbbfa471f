package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * The messages of one ticket, newest last, as TicketChatViewModel publishes them from the local
 * store: the user's own as sender bubbles, the support side's as recipient bubbles.
 */
internal class ChatFragment : ScreenFragment(R.string.shake_sdk_chat_title) {

    private val chatAdapter = ChatComponentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ticketId = arguments?.getSerializable("ticketId") as? String ?: ""
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).adapter = chatAdapter
        val viewModel = ViewModelProvider(this, createFactory(ticketId))[TicketChatViewModel::class.java]
        viewModel.getMessages().observe(viewLifecycleOwner) { chatAdapter.submitList(it.items.toList()) }
    }

    private fun createFactory(ticketId: String): TicketViewModelFactory {
        val tickets = ServiceLocator.getTicketRepository()
        val users = ServiceLocator.getUserRepository()
        val sendMessage = SendTicketMessageUseCase()
        return TicketViewModelFactory(
            requireActivity().application,
            ticketId,
            SdkMessageHandler(),
            ChatMessageMapper(),
            tickets,
            if (tickets != null && users != null) GetTicketUseCase(tickets, users) else null,
            if (tickets != null && users != null) TicketAvailabilityUseCase(tickets, users) else null,
            ServiceLocator.getUnreadTicketsUseCase(),
            TicketNotificationCanceler(requireContext()),
            sendMessage,
            sendMessage,
            if (tickets != null && users != null) SyncTicketUseCase(tickets, users) else null,
            ServiceLocator.getFetchTicketsUseCase()
        )
    }
}
