package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Builds a TicketDetailViewModel for one ShakeReport; every other dependency may be null.
 */
internal class ReportViewModelFactory (
        private val application: Application,
        private val shakeReport: ShakeReport,
        private val reportRepository: GetUserUseCase?,
        private val reportUseCase: ReportFormatter?,
        private val settingsProvider: ViewModelDependencyB?
) : ViewModelProvider.Factory {

    /**
     * The unchecked cast runs only after isAssignableFrom passes for TicketDetailViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TicketDetailViewModel::class.java)) {
            return TicketDetailViewModel(
                application,
                shakeReport,
                reportRepository,
                reportUseCase,
                settingsProvider
            ) as T
        }

        // Any other requested class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
