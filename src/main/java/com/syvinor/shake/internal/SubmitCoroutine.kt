package com.syvinor.shake.internal

import handlers.ErrorCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ads.support.CoroutineTask

class SubmitCoroutine(
    val viewModel: ChatViewModel,
    val input: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Without a report object nothing is submitted and no callback runs on the main
            // thread.
            val shakeReport = viewModel.shakeReport ?: return
            val chatReportId = shakeReport.submitReport(
                SubmitChatReportUseCase.SubmitChatReportParams(
                    viewModel.screenshotStore,
                    input
                )
            )
            // Results go back on the main thread; the 6 selects the task CoroutineTask runs with
            // the new report id.
            withContext(
                Dispatchers.Main,
                CoroutineTask(viewModel, chatReportId, 6)
            )
        } catch (ex: Exception) {
            // Any exception from submission, including in the success callback, is routed to the
            // error handler.
            withContext(Dispatchers.Main, ErrorCoroutine(viewModel, 2))
        }
    }
}
