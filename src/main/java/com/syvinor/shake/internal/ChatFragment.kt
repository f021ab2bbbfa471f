/*
 * Shows one ticket's chat and keeps it live while on screen. The ticket id comes from the fragment
 * arguments, and a TicketViewModelFactory built from ServiceLocator dependencies creates the
 * TicketChatViewModel. The view observes the view model's message list and its send-enabled flag,
 * and reports every text change back to it as the draft. onResume and onPause bracket the time the
 * ticket is tracked.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * The messages of one ticket, newest last, as TicketChatViewModel publishes them from the local
 * store: the user's own as sender bubbles, the support side's as recipient bubbles; below them a
 * message box whose send button sends the draft.
 */
internal class ChatFragment : ScreenFragment(R.string.shake_sdk_chat_title, R.layout.shake_sdk_new_chat_fragment) {

    private val chatAdapter = ChatComponentAdapter()
    private lateinit var viewModel: TicketChatViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument, or one that is not a String, gives an empty ticket id rather than a
        // crash.
        val ticketId = arguments?.getSerializable("ticketId") as? String ?: ""
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).adapter = chatAdapter
        // ViewModelProvider returns the view model already made for this fragment if there is one,
        // so the factory only runs on first creation.
        viewModel = ViewModelProvider(this, createFactory(ticketId))[TicketChatViewModel::class.java]
        // A fresh copy is submitted because ListAdapter ignores a resubmitted list that is the
        // same instance, so changes made in place would not be diffed.
        viewModel.getMessages().observe(viewLifecycleOwner) { chatAdapter.submitList(it.items.toList()) }

        val input = view.findViewById<EditText>(R.id.shake_sdk_new_chat_input)
        val send = view.findViewById<View>(R.id.shake_sdk_new_chat_send)
        // Stays disabled until the view model publishes its first send-enabled value.
        send.isEnabled = false
        viewModel.getSendEnabled().observe(viewLifecycleOwner) { send.isEnabled = it }
        input.addTextChangedListener(object : TextChangeListener() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.onDraftChanged(s.toString())
            }
        })
        send.setOnClickListener {
            viewModel.loadOlderMessages()
            // Clearing the field fires the text watcher with an empty string, so the draft in the
            // view model is reset as well.
            input.text = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with untrackTicket in onPause, so tracking lasts only while the chat is resumed.
        // viewModel is set in onViewCreated, which runs before onResume.
        viewModel.trackTicket()
    }

    override fun onPause() {
        super.onPause()
        viewModel.untrackTicket()
    }

    /**
     * The GetTicket, TicketAvailability and SyncTicket use cases are built only when both
     * repositories are available; otherwise null is passed for each. The same
     * SendTicketMessageUseCase instance fills two parameters.
     */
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
