package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

internal class SdkMessageHandler {

    fun handleMessage(message: ChatMessage, sendActionCallback: (String) -> Unit) = toChatItem(message, sendActionCallback)

    fun toChatItem(
        message: ChatMessage,
        onPressed: (String) -> Unit
    ): ChatItem {

        // Missing fields become empty strings or false so the item never carries nulls.
        return ChatItem(
            itemId = message.id ?: "",
            body = message.body ?: "",
            timestamp = message.timestamp ?: "",
            isSending = message.synced != true,
            isError = message.failed ?: false,
            onTaplink = onPressed,
            id = message.body.hashCode(),
        )
    }
}
