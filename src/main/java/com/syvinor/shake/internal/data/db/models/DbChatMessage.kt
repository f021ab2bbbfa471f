package com.syvinor.shake.internal.data.db.models

/**
 * The synced, failed and read flags are stored as Int, not Boolean, and all default to 0 on a new
 * message.
 */
data class DbChatMessage(
    var id: String? = null,
    var body: String? = null,
    var synced: Int = 0,
    var failed: Int = 0,
    var read: Int = 0,
    var ticketId: String? = null,
    var timestamp: String? = null,
    var senderId: String? = null
)
