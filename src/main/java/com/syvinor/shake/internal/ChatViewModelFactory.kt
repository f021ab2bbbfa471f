/*
 * Builds ChatViewModel for ViewModelProvider from the report and three optional dependencies held
 * since construction.
 */
package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.syvinor.shake.internal.domain.models.ShakeReport

/**
 * Factory that creates [ChatViewModel] instances with the given dependencies.
 */
internal class ChatViewModelFactory constructor(
    private val application: Application,
    private val shakeReport: ShakeReport,
    private val reportRepository: SubmitChatReportUseCase?,
    private val unreadTicketUseCase: ViewModelDependencyB?,
    private val fileManager: FetchUserUseCase?
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of ChatViewModel, such as
        // ViewModel itself. The three nullable dependencies pass through unchanged as chatStore,
        // settingsStore and screenshotStore.
        if (modelClass.isAssignableFrom(ChatViewModel::class.java)) {
            return ChatViewModel(
                application = application,
                shakeReport = shakeReport,
                chatStore = reportRepository,
                settingsStore = unreadTicketUseCase,
                screenshotStore = fileManager
            ) as T
        }
        // Requesting any other class from this factory fails here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
