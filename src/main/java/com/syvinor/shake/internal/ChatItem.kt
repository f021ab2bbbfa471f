package com.syvinor.shake.internal

/**
 * A message of the user in a chat (view type 12); a status text, if any, shows while it is sent.
 */
internal class ChatItem(
    val body: String = "",
    val sendingText: Int? = null,
    var isSending: Boolean = true,
    var isError: Boolean = false,
    val timestamp: String = "",
    override val itemId: String = "",
    val onTaplink: ((String) -> Unit)? = null,
    var isFirstInGroup: Boolean = true,
    var isLastInGroup: Boolean = true,
    id: Int = -1,
    tag: String = "",
) : ListItem(id, 12, tag)

/** A chat message of the user, shown as a sender bubble. */
internal typealias ChatBubbleSenderComponent = ChatItem
