/*
 * Stores the unread message count and tells the host's listener only when the value really
 * changes.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.chat.UnreadChatMessagesListener

/**
 * Holds the number of unread chat messages and tells the host's listener when it changes.
 */
internal class TicketUnreadCounter {
    @Volatile
    private var unreadCount: Int = 0

    fun getUnreadCount(): Int = unreadCount

    fun setUnreadCount(count: Int) {
        // Setting 3 twice in a row notifies the listener once.
        if (count == unreadCount) return
        unreadCount = count
        // The listener is looked up on every change, so one registered later still gets the next
        // update.
        val listener: UnreadChatMessagesListener? = ShakeGlobals.getUnreadListener()
        listener?.onUnreadMessagesCountChanged(count)
    }
}
