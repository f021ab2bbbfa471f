/*
 * Builds a TicketDetailViewModel for the current invocation's report, or for an empty ShakeReport
 * when there is none, and shows its rows through a HomeComponentAdapter. The view model's other
 * values drive navigation: any loading value opens the activity history screen, and metadata or
 * stack trace items open a detail screen titled with the matching button string.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * The report about to be sent: its activity history, its metadata and, for a crash, the stack
 * trace, each opened from a panel button.
 */
internal class InspectFragment : ScreenFragment(R.string.shake_sdk_inspect_ticket_title) {

    /**
     * Replaces ScreenFragment's adapter, so the rows use the home row types.
     */
    override val adapter = HomeComponentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val application = requireActivity().application
        val report = ServiceLocator.getInvocationData()?.shakeReport ?: ShakeReport()
        val factory = ReportViewModelFactory(
            application,
            report,
            ServiceLocator.getUserRepository()?.let { GetUserUseCase(it) },
            ReportFormatter(application, NetworkInfoMapper()),
            ServiceLocator.getUnreadTicketsUseCase(),
        )
        // The provider keeps the view model across configuration changes, and the factory is used
        // only when none exists yet.
        val viewModel = ViewModelProvider(this, factory)[TicketDetailViewModel::class.java]
        viewModel.getState().observe(viewLifecycleOwner) { adapter.submitList(it.items) }
        // Any emitted value, true or false, opens the activity history.
        viewModel.getIsLoading().observe(viewLifecycleOwner) { listener?.showActivityHistory() }
        viewModel.getMetadataItems().observe(viewLifecycleOwner) {
            // The items are copied into an ArrayList, the list type showActivityHistoryDetail
            // takes.
            listener?.showActivityHistoryDetail(R.string.shake_sdk_inspect_ticket_metadata_button, ArrayList(it))
        }
        viewModel.getStackTraceItems().observe(viewLifecycleOwner) {
            listener?.showActivityHistoryDetail(R.string.shake_sdk_inspect_ticket_crash_button, ArrayList(it))
        }
    }
}
