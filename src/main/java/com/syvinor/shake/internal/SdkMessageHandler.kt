package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

internal class SdkMessageHandler {

    fun toChatItem(
        message: ChatMessage,
        onPressed: (String) -> Unit
    ): ChatMessage2 {

        // Missing fields become empty strings or false so the item never carries nulls.
        return ChatMessage2(
            id = message.id ?: "",
            body = message.body ?: "",
            timestamp = message.timestamp ?: "",
            failed = message.failed ?: false,
            onTaplink = onPressed,
            bodyHash = message.body.hashCode(),
        )
    }
}
