package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class VideoAttachmentItem(
    id: String,
    val attachment: Attachment,
    viewType: Int = 2
) : BaseItem(id, viewType) {

    /**
     * Equality and hash use only the attachment, so two items with different ids but the same
     * attachment compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as VideoAttachmentItem

        if (attachment != other.attachment) return false

        return true
    }

    override fun hashCode(): Int {
        return attachment.hashCode()
    }
}
