/*
 * Loads the current report's activity history through ActivityHistoryViewModel and shows its rows.
 * Each kind of event has its own detail LiveData, and when one emits, the host listener is asked
 * to open the detail screen with the pair it carries.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * The events recorded for the report about to be sent, newest first; a row opens its detail.
 */
internal class ActivityHistoryFragment : ScreenFragment(R.string.shake_sdk_activity_history_screen_title) {

    override val adapter = ComponentAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without invocation data an empty ShakeReport is used, giving an empty history.
        val report = ServiceLocator.getInvocationData()?.shakeReport ?: ShakeReport()
        val factory = ShakeReportViewModelFactory(
            requireActivity().application,
            report,
            ActivityHistoryLogger(FileTextStore()),
            ServiceLocator.getUnreadTicketsUseCase(),
        )
        // Scoped to this fragment, so the view model and its LiveData outlive a configuration
        // change.
        val viewModel = ViewModelProvider(this, factory)[ActivityHistoryViewModel::class.java]
        viewModel.getListItems().observe(viewLifecycleOwner) { adapter.submitList(it.items) }
        // A detail emitted while no listener is attached is dropped.
        listOf(
            viewModel.getSystemEventDetail(),
            viewModel.getScreenEventDetail(),
            viewModel.getUserActionDetail(),
            viewModel.getNetworkRequestDetail(),
            viewModel.getCustomLogDetail(),
            viewModel.getNotificationEventDetail(),
            viewModel.getConsoleLogDetail(),
        ).forEach { detail ->
            detail.observe(viewLifecycleOwner) { listener?.showActivityHistoryDetail(it.first, it.second) }
        }
    }
}
