package com.syvinor.shake.internal.data.db.models

/**
 * syncedRead is an Int flag defaulting to 0, while the timestamps are held as strings.
 */
data class DbTicket(
    var id: String? = null,
    var screenshot: String? = null,
    var time: String? = null,
    var title: String? = null,
    var type: String? = null,
    var lastActivity: String? = null,
    var syncedRead: Int = 0
)
