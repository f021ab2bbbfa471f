package com.syvinor.shake.internal

import com.syvinor.shake.internal.domain.models.Attachment

internal class FileImageItem(
    id: String,
    val attachment: Attachment,
    viewType: Int = 1
) : BaseItem(id, viewType) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FileImageItem
        return attachment == other.attachment
    }

    override fun hashCode(): Int = attachment.hashCode()
}

/** The attachment list's name for an image row. */
internal typealias FilesImageItem = FileImageItem
