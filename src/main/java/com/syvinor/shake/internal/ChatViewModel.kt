package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.ShakeReport
import com.syvinor.shake.internal.domain.models.User
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class ChatViewModel(application: Application, private val shakeReport: ShakeReport, private val chatStore: SubmitChatReportUseCase?, private val settingsStore: ViewModelDependencyB?, private val screenshotStore: FetchUserUseCase?) : AndroidViewModel(application) {

    private var user: User? = null
    val loadingState = SingleLiveEvent<Boolean>()
    val sendingState = SingleLiveEvent<Boolean>()
    val sentState = SingleLiveEvent<Boolean>()
    val messages = MutableLiveData<ComponentList>()
    private var pendingMessage: String? = null

    /**
     * Loading and sending-state requests run as separate coroutines, so their order of completion
     * is not fixed; the message list is published at once, empty.
     */
    init {
        loadUserData()
        loadChatHistory()
        updateMessages()
    }

    private fun loadUserData() {
        viewModelScope.launch {
            loadingState.value = true
            setUser(screenshotStore?.execute(null))
            loadingState.value = false
        }
    }

    private fun loadChatHistory() {
        viewModelScope.launch {
            // A missing store or a false result both leave sending disabled.
            settingsStore?.execute(null)?.collect { sendingState.value = it }
        }
    }

    private fun markSent() = sentState.setValue(true)

    fun setUser(user: User?) {
        this.user = user
    }

    private fun updateMessages() {
        // The list holds at most one item, the latest pending message; each send replaces the
        // previous one.
        messages.setValue(ComponentList().apply {
            pendingMessage?.let {
                components.add(ChatItem(body = it, sendingText = R.string.shake_sdk_new_chat_sending))
            }
        })
    }

    fun sendMessage(message: String) {
        // With no user id, sentState fires at once, and fires again after submit finishes, so
        // observers may see it twice.
        if (user?.userId.isNullOrEmpty()) {
            markSent()
        }
        pendingMessage = message
        updateMessages()
        viewModelScope.launch {
            // With no chat store the submit is skipped but the message is still marked as sent.
            try {
                chatStore?.execute(SubmitChatReportUseCase.Params(shakeReport, message))
                markSent()
            } catch (e: Exception) {
                Logger.errorWithTrace("Chat message not sent.", e)
            }
        }
    }
}
