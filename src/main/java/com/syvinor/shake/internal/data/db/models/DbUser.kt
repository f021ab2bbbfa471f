package com.syvinor.shake.internal.data.db.models

/**
 * The id defaults to 1, so users built without an id all share that key.
 */
data class DbUser(
    var id: Int = 1,
    var userId: String? = null,
    var endUserId: String = "",
    var metadata: Map<String, String> = HashMap(),
    var isSynced: Boolean = false,
)
