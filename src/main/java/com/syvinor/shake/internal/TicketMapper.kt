package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.Ticket

internal class TicketMapper(
    private val timeCalculator: TimeCalculator
) {

    fun toTicket(report: ShakeReport): Ticket {
        // The same reported time drives both timeFrame and timestamp, so they cannot disagree.
        val timeFrame = timeCalculator.getTimeFrame(report.issueReportedTime)
        return Ticket().apply {
            screenshot = report.localScreenshot
            this.timeFrame = timeFrame.toString()
            timestamp = report.issueReportedTime
            title = report.title
            // Type is always empty for tickets built from local reports.
            type = ""
        }
    }

    fun toTickets(reports: List<ShakeReport>): List<Ticket> {
        return reports.map { toTicket(it) }
    }
}
