package com.syvinor.shake.internal

/**
 * A message of the support side in a ticket's chat (view type 13).
 */
internal class ChatMessageItem(
    override val itemId: String = "",
    val text: String = "",
    val time: String = "",
    var isRead: Boolean = false,
    var isFromUser: Boolean = false,
    id: Int = -1,
    tag: String = "",
) : ListItem(id, 13, tag)

/** The chat adapter's name for a message of the support side. */
internal typealias ChatBubbleRecipientComponent = ChatMessageItem
