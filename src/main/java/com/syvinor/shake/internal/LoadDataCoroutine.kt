package com.syvinor.shake.internal

import kotlinx.coroutines.CoroutineScope

class LoadDataCoroutine(
    val viewModel: ChatViewModel,
    // 0 collects the chat messages, anything else the settings
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Either store may be null, in which case nothing is collected.
        when (kind) {
            // The same kind is handed to the collector so it knows which stream it receives.
            0 -> viewModel.chatStore?.getMessages()?.collect(UserFlowCollector(viewModel, kind))
            else -> viewModel.settingsStore?.execute()?.collect(
                UserFlowCollector(
                    viewModel,
                    kind
                )
            )
        }
    }
}
