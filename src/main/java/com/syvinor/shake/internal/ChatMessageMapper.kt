/*
 * Maps a ChatMessage to a recipient row, replacing null fields with empty strings or false.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.ChatMessage

/**
 * Turns a message of the support side into its chat row.
 */
internal class ChatMessageMapper {

    fun toChatItem(message: ChatMessage): ChatMessageItem {
        // The id is the body's hash, which is 0 for a null body, so messages with equal bodies
        // share an id. isFromUser stays false.
        return ChatMessageItem(
            itemId = message.id ?: "",
            text = message.body ?: "",
            time = message.timestamp ?: "",
            isRead = message.read == true,
            id = message.body.hashCode(),
        )
    }
}
