/*
 * Connects a ChatViewModel to a message list and a send field. Typed text goes to sendMessage, the
 * view model's message items fill the list, and any sent-state value sends the screen back. The
 * report comes from the current invocation or, when Home opens this screen directly, is a new
 * manual report. createFactory takes the repositories and use cases from ServiceLocator and passes
 * null in place of the submit use case when the ticket repository or the ticket-fetch use case is
 * missing.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.report.ReportType

/**
 * Starts a chat: the first message the user sends becomes a new ticket, shown as pending until
 * it is sent; then the screen goes back.
 */
internal class NewChatFragment :
    ScreenFragment(R.string.shake_sdk_new_chat_title, R.layout.shake_sdk_new_chat_fragment) {

    private val chatAdapter = ChatComponentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).adapter = chatAdapter
        // Home opens this screen without a report; it is made for the registered user, as ShakeReportBuilder does.
        val report = ServiceLocator.getInvocationData()?.shakeReport
            ?: ShakeReport(reportType = ReportType.MANUAL.toString()).apply {
                // A blank or missing user id leaves the report without a user.
                userId = ServiceLocator.getUserRepository()?.getUser()?.userId?.takeIf { it.isNotBlank() }
            }
        val viewModel = ViewModelProvider(this, createFactory(report))[ChatViewModel::class.java]
        // submitList ignores a list that is the same instance as the current one, so a copy is
        // passed to make each emission count.
        viewModel.messages.observe(viewLifecycleOwner) { chatAdapter.submitList(it.items.toList()) }
        viewModel.sentState.observe(viewLifecycleOwner) { listener?.goBack() }

        val input = view.findViewById<EditText>(R.id.shake_sdk_new_chat_input)
        view.findViewById<View>(R.id.shake_sdk_new_chat_send).setOnClickListener {
            val message = input.text.toString()
            // Blank text is not sent and stays in the field; other text is cleared before sending,
            // so a second tap finds the field empty and sends nothing.
            if (message.isNotBlank()) {
                input.text = null
                viewModel.sendMessage(message)
            }
        }
    }

    private fun createFactory(report: ShakeReport): ChatViewModelFactory {
        val application = requireActivity().application
        val tickets = ServiceLocator.getTicketRepository()
        val users = ServiceLocator.getUserRepository()
        val fetchTickets = ServiceLocator.getFetchTicketsUseCase()
        return ChatViewModelFactory(
            application,
            report,
            if (tickets != null && fetchTickets != null) {
                SubmitChatReportUseCase(tickets, SendShakeReportUseCase(application), fetchTickets)
            } else null,
            ServiceLocator.getUnreadTicketsUseCase(),
            users?.let { FetchUserUseCase(it) }
        )
    }
}
