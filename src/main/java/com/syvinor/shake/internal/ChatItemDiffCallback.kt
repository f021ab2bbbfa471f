package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil

/**
 * Diffs chat rows by itemId. Only the three attachment row types compare contents; every other
 * pair with the same id counts as unchanged.
 */
internal class ChatItemDiffCallback : DiffUtil.ItemCallback<BaseItem>() {

    override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
        return oldItem.itemId == newItem.itemId
    }

    override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
        return when {
            oldItem is FileImageItem && newItem is FileImageItem -> oldItem.attachment == newItem.attachment
            oldItem is VideoAttachmentItem && newItem is VideoAttachmentItem -> oldItem.attachment == newItem.attachment
            oldItem is FilesAttachmentItem && newItem is FilesAttachmentItem -> oldItem.attachment == newItem.attachment
            else -> true
        }
    }

    /**
     * Hands the new attachment to the adapter so it can do a partial rebind. Other types return
     * null, which means a full rebind.
     */
    override fun getChangePayload(oldItem: BaseItem, newItem: BaseItem): Any? {
        return when {
            oldItem is FileImageItem && newItem is FileImageItem -> newItem.attachment
            oldItem is VideoAttachmentItem && newItem is VideoAttachmentItem -> newItem.attachment
            oldItem is FilesAttachmentItem && newItem is FilesAttachmentItem -> newItem.attachment
            else -> null
        }
    }
}
