/*
 * Row model for an image attachment, compared by its attachment alone.
 */
package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class FileImageItem(
    id: String,
    val attachment: Attachment,
    viewType: Int = 1
) : BaseItem(id, viewType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The classes must match exactly, and id and viewType are not compared, so two items with
        // different ids but equal attachments are equal.
        if (javaClass != other?.javaClass) return false
        other as FileImageItem
        return attachment == other.attachment
    }

    override fun hashCode(): Int = attachment.hashCode()
}

/** An image row of the attachment list. */
internal typealias FilesImageItem = FileImageItem
