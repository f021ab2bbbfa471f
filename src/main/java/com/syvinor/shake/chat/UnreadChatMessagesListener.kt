/*
 * A fun interface, so a Kotlin lambda can serve as the listener.
 */
package com.syvinor.shake.chat

fun interface UnreadChatMessagesListener {
    fun onUnreadMessagesCountChanged(count: Int)
}
