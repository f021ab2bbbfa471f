package com.syvinor.shake.internal.domain.models

/**
 * isSynced starts false; id defaults to 1, endUserId to empty, metadata to a mutable map.
 */
internal data class User(
    var id: Int = 1,
    var userId: String? = null,
    var endUserId: String = "",
    var metadata: MutableMap<String, String> = HashMap(),
    var isSynced: Boolean = false
)
