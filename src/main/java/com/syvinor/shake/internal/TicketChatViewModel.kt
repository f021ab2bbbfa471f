package com.syvinor.shake.internal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syvinor.shake.internal.domain.models.ChatMessage
import com.syvinor.shake.internal.domain.models.ChatParticipant
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Chat screen state for one ticket. Every collaborator is nullable, and a missing one turns its
 * step into a no-op instead of failing.
 */
internal class TicketChatViewModel(
    application: Application,
    private val ticketId: String,
    private val sdkMessageHandler: SdkMessageHandler?,
    private val userMessageHandler: ChatMessageMapper?,
    private val ticketRepository: TicketRepository?,
    private val attachmentUploader: GetTicketUseCase?,
    private val ticketStatusRepository: TicketAvailabilityUseCase?,
    private val participantRepository: ViewModelDependencyB?,
    private val chatSyncer: TicketNotificationCanceler?,
    private val ticketNotifier: SendTicketMessageUseCase?,
    private val mediaRepository: SendTicketMessageUseCase?,
    private val timeTracker: SyncTicketUseCase?,
    private val syncJob: FetchTicketsUseCase?
) : AndroidViewModel(application) {

    private val messagesLiveData = MutableLiveData<ComponentList>()
    private val sendStateLiveData = MutableLiveData<Any>()
    private val isSendEnabled = SingleLiveEvent<Boolean>()
    private val isLoading = SingleLiveEvent<Any>()

    private var messages: MutableList<ChatMessage> = mutableListOf()
    private var participants: List<ChatParticipant> = mutableListOf()
    private var draftMessage: String = ""

    /**
     * Each observer launches its own coroutine, so the final publishItems runs first with empty
     * lists and shows an empty chat until the loads finish.
     */
    init {
        cancelPendingSync()
        observeTicketUpdates()
        observeMessages()
        observeUnreadCount()
        observeAttachments()
        observeSyncState()
        publishItems()
    }

    private fun cancelPendingSync() {
        syncJob?.execute()
    }

    fun trackTicket() {
        ShakeGlobals.setUserEmail(ticketId)
        markRead()
    }

    private fun markRead() {
        viewModelScope.launch {
            ticketRepository?.sendEvent("read", ticketId)
        }
    }

    fun untrackTicket() {
        ShakeGlobals.setUserEmail(null)
    }

    private fun observeTicketUpdates() {
        viewModelScope.launch {
            // A null repository or a null result leaves an empty list, so the chat renders with no
            // messages.
            ticketRepository?.getChatChannel(ticketId)?.collect {
                messages = it.toMutableList()
                publishItems()
                // A message that reaches the chat while it is shown is read there.
                if (ShakeGlobals.getUserEmail() == ticketId) markRead()
            }
        }
    }

    private fun observeMessages() {
        viewModelScope.launch {
            // Participants load separately from messages, and each load republishes, so items may
            // first render before senders are known.
            ticketRepository?.getChatParticipantsStream()?.collect {
                participants = it
                publishItems()
            }
        }
    }

    private fun observeUnreadCount() {
        viewModelScope.launch {
            ticketStatusRepository?.execute(Unit)
            // Runs only after the availability call has returned, inside the same coroutine.
            syncTicket()
        }
    }

    private fun observeAttachments() {
        viewModelScope.launch {
            chatSyncer?.execute(TicketNotificationCanceler.Params(ticketId))
        }
    }

    private fun observeSyncState() {
        viewModelScope.launch {
            participantRepository?.execute(ViewModelDependencyB.Params(ticketId))
        }
    }

    private fun syncTicket() {
        viewModelScope.launch {
            timeTracker?.execute(SyncTicketUseCase.Params(ticketId))
        }
    }

    /**
     * Replaces the whole list each time; the adapter's diff callback decides which rows actually
     * change.
     */
    private fun publishItems() {
        val state = ComponentList()

        state.items += buildMessageItems()

        messagesLiveData.value = state
    }

    /**
     * Despite the name, this hands the current draft text to ticketNotifier.
     */
    fun loadOlderMessages() {
        viewModelScope.launch {
            ticketNotifier?.execute(SendTicketMessageUseCase.Params(ticketId, draftMessage))
        }
    }

    fun getSendEnabled(): SingleLiveEvent<Boolean> {
        return isSendEnabled
    }

    fun getMessages(): MutableLiveData<ComponentList> {
        return messagesLiveData
    }

    fun getLoading(): SingleLiveEvent<Any> {
        return isLoading
    }

    fun getSendState(): MutableLiveData<Any> {
        return sendStateLiveData
    }

    private fun buildMessageItems(): List<ListItem> {
        // A message is dropped when its handler is null or returns null. A sender that isn't in
        // participants goes to the user handler.
        val items = messages.mapNotNull { message ->
            val sender = participants.find { it.id == message.senderId }
            // Messages from the SDK participant get a callback that lets their actions send text
            // back through syncMessage.
            if (sender?.role == "MOBILE_SDK") {
                sdkMessageHandler?.handleMessage(message, sendActionCallback = ::syncMessage)
            } else {
                userMessageHandler?.toChatItem(message)
            }
        }
        // Mark where each run of neighbouring items with the same key starts and ends
        items.forEachIndexed { index, item ->
            val previous = items.getOrNull(index - 1)
            val next = items.getOrNull(index + 1)

            if (item is ChatItem) {
                val isPreviousSame = previous?.itemId == item.itemId
                item.isFirstInGroup = !isPreviousSame
            }

            if (item is ChatMessageItem) {
                val isPreviousSame = previous?.itemId == item.itemId
                item.isFromUser = !isPreviousSame
            }

            if (item is ChatItem) {
                val isNextSame = next?.itemId == item.itemId
                item.isLastInGroup = !isNextSame
            }

            if (item is ChatMessageItem) {
                val isNextSame = next?.itemId == item.itemId
                item.isRead = !isNextSame
            }
        }
        return items
    }

    private fun syncMessage(text: String) {
        viewModelScope.launch {
            mediaRepository?.execute(SendTicketMessageUseCase.Params(ticketId, text))
        }
    }

    /**
     * A draft of only spaces disables sending, but it is still stored as the draft.
     */
    fun onDraftChanged(text: String) {
        draftMessage = text
        isSendEnabled.value = text.isNotBlank()
    }
}
