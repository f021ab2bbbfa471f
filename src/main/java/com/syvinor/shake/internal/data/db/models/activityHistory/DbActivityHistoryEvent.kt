package com.syvinor.shake.internal.data.db.models.activityHistory

/**
 * All fields are nullable with null defaults, so an instance can be created empty and filled in
 * field by field.
 */
class DbActivityHistoryEvent {
    var id: Int? = null

    var type: String? = null

    var timestamp: String? = null

    var data: String? = null
}
