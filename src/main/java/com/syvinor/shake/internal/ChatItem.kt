package com.syvinor.shake.internal

/**
 * A message the user is sending in a chat (view type 12).
 */
internal class ChatItem(
    val body: String = "",
    val sendingText: Int? = null,
    var isSending: Boolean = true,
    var isError: Boolean = false,
    id: Int = -1,
    tag: String = "",
) : ListItem(id, 12, tag)
