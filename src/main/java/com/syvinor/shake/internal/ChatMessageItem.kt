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

/** A chat message of the support side, shown as a recipient bubble. */
internal typealias ChatBubbleRecipientComponent = ChatMessageItem
