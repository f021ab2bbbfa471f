package com.syvinor.shake.internal.domain.models

/**
 * Every field is nullable, so callers must handle null for flags like synced, failed and read.
 */
internal data class ChatMessage(
    var id: String? = null,
    var body: String? = null,
    var synced: Boolean? = null,
    var failed: Boolean? = null,
    var ticketId: String? = null,
    var timestamp: String? = null,
    var senderId: String? = null,
    var read: Boolean? = null
)
