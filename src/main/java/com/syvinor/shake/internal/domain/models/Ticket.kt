package com.syvinor.shake.internal.domain.models

/**
 * Every field is nullable and mutable; read defaults to true, so a ticket counts as read unless
 * set otherwise.
 */
internal data class Ticket(
    var id: String? = null,
    var screenshot: String? = null,
    var timeFrame: String? = null,
    var timestamp: String? = null,
    var title: String? = null,
    var read: Boolean = true,
    var type: String? = null
)
