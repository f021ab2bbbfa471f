package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.CustomField
import com.syvinor.shake.internal.domain.models.ShakeReport

internal class SubmitChatReportUseCase(
    private val ticketRepository: TicketRepository,
    private val sendShakeReportUseCase: SendShakeReportUseCase,
    private val fetchTicketsUseCase: FetchTicketsUseCase,
) : SuspendUseCase<SubmitChatReportUseCase.Params, String>() {

    /**
     * A null params throws at once. Otherwise the call returns the key from the send step.
     */
    suspend fun execute(params: Params?): String {
        if (params == null) {
            throw Exception("Params not provided")
        }

        val shakeReport = params.shakeReport
        val customField = CustomField("title", "Title", params.message)
        shakeReport.userReported = true
        // This replaces any custom fields already on the report, so the listener map only ever
        // holds the title field.
        shakeReport.customFields = listOf(customField)
        shakeReport.chatMessage = params.message
        shakeReport.tags.add("chat")

        val key: String
        try {
            key = sendShakeReportUseCase.execute(SendShakeReportUseCase.Params(shakeReport))

            // Runs after the send step, so the ticket sync can pick up the report that was just
            // sent.
            fetchTicketsUseCase.syncUserTickets()

            // A null result counts as a failure and goes through the catch block, like any other
            // error.
            ticketRepository.fetchAttachment(key) ?: throw Exception("Ticket not fetched")

        } catch (exception: Throwable) {
            // The submit listener is notified on failure as well as on success.
            val map = linkedMapOf<String, String>()
            // Missing labels or values become empty strings, and a repeated label keeps the last
            // value.
            shakeReport.customFields?.forEach { it ->
                val label = it.label ?: ""
                val value = it.value ?: ""
                map[label] = value
            }
            ShakeGlobals.getGlobalConfig()?.shakeSubmitListener?.onShakeSubmit("chat", map)

            // The error is rethrown after the listener is called, so callers still see the
            // failure.
            throw exception
        }

        val map = linkedMapOf<String, String>()
        shakeReport.customFields?.forEach { it ->
            val label = it.label ?: ""
            val value = it.value ?: ""
            map[label] = value
        }
        ShakeGlobals.getGlobalConfig()?.shakeSubmitListener?.onShakeSubmit("chat", map)

        return key
    }

    data class Params(val shakeReport: ShakeReport, val message: String)
}
