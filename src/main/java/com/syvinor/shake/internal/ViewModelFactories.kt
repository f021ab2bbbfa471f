package com.syvinor.shake.internal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Builds the SDK's view models from the parts ServiceLocator holds.
 */
internal object ViewModelFactories {
    /**
     * The factory ignores modelClass and always builds a NewTicketViewModel, so it must be asked
     * only for that class.
     */
    fun forReport(report: ShakeReport): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The double-bang throws if ServiceLocator has no application yet, so the view model
            // must not be created before the SDK is set up.
            val application = ServiceLocator.getApplication()!!
            // The form is read when the view model is created, not when the factory is built.
            val form = ShakeGlobals.getGlobalConfig().shakeForm
            return NewTicketViewModel(
                application,
                report,
                form,
                ServiceLocator.getReportFiller(),
                ReportRepository(application),
                ServiceLocator.getUnreadTicketsUseCase(),
            ) as T
        }
    }
}
