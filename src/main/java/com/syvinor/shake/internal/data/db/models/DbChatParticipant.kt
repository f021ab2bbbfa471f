package com.syvinor.shake.internal.data.db.models

/**
 * Every field is nullable and defaults to null, so a participant may be created with no data.
 */
data class DbChatParticipant(
    var id: String? = null,
    var name: String? = null,
    var role: String? = null
)
