package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class FilesAttachmentItem(
        id: String,
        val attachment: Attachment,
        viewType: Int = 3
) : BaseItem(id, viewType) {

    /**
     * Equality depends only on the attachment; id and viewType are ignored, so two items with
     * different ids but the same attachment are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FilesAttachmentItem

        if (attachment != other.attachment) return false

        return true
    }

    /**
     * Uses the same field as equals, so the equals and hashCode contract holds.
     */
    override fun hashCode(): Int {
        return attachment.hashCode()
    }
}
