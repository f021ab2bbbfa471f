package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment

/**
 * Items come from ChatItemDiffCallback, and each item's viewType must be one of the TYPE_
 * constants below.
 */
internal class AttachmentAdapter : ListAdapter<BaseItem, RecyclerView.ViewHolder>(ChatItemDiffCallback()) {

    /**
     * Listeners are read when view holders are created, so setting one later does not reach
     * holders already created, except onButtonClick, which is read when a holder is bound.
     */
    private var onButtonClick: (() -> Unit)? = null
    private var onItemAction: ((Int) -> Unit)? = null
    private var onImageClick: ((Int) -> Unit)? = null
    private var onVideoClick: ((Int) -> Unit)? = null
    private var onOtherClick: ((Int) -> Unit)? = null

    companion object {
        const val TYPE_BUTTON = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_OTHER = 3
    }

    fun setButtonClickListener(listener: (() -> Unit)?) {
        onButtonClick = listener
    }

    fun setOtherClickListener(listener: ((Int) -> Unit)?) {
        onOtherClick = listener
    }

    fun setItemActionListener(listener: ((Int) -> Unit)?) {
        onItemAction = listener
    }

    fun setVideoClickListener(listener: ((Int) -> Unit)?) {
        onVideoClick = listener
    }

    fun setImageClickListener(listener: ((Int) -> Unit)?) {
        onImageClick = listener
    }

    /**
     * The item's own viewType is used, so it must match its item class (for example, TYPE_IMAGE
     * must be a FilesImageItem), or the casts in onBindViewHolder throw.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_BUTTON -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_button, parent, false)

                FileButtonViewHolder(view)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_image, parent, false)

                return AttachmentViewHolder(
                    view,
                    onImageClick,
                    onItemAction
                )
            }
            TYPE_VIDEO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_video, parent, false)

                return VideoAttachmentViewHolder(
                    view,
                    onVideoClick,
                    onItemAction
                )
            }
            TYPE_OTHER -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.shake_sdk_item_file_other, parent, false)

                return FileAttachmentViewHolder(
                    view,
                    onOtherClick,
                    onItemAction
                )
            }
            else -> throw RuntimeException("Cannot recognize item type.")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            TYPE_BUTTON -> {
                val attachmentHolder = holder as FileButtonViewHolder
                // The button holder is passed the current onButtonClick every time it is bound.
                attachmentHolder.bind(onButtonClick)
            }

            TYPE_IMAGE -> {
                val attachmentHolder = holder as AttachmentViewHolder
                val attachment = getItem(position) as FilesImageItem
                attachmentHolder.bind(attachment.attachment)
            }

            TYPE_VIDEO -> {
                val videoViewHolder = holder as VideoAttachmentViewHolder
                val videoItem = getItem(position) as VideoAttachmentItem
                videoViewHolder.showAttachment(videoItem.attachment)
            }

            TYPE_OTHER -> {
                val otherViewHolder = holder as FileAttachmentViewHolder
                val attachment = getItem(position) as FilesAttachmentItem
                otherViewHolder.bind(attachment.attachment)
            }
        }
    }

    /**
     * A non-empty payload rebinds only the attachment and needs no item lookup; the button type
     * ignores the payload.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        if (holder.itemViewType == TYPE_IMAGE) {
            val imageHolder = holder as AttachmentViewHolder
            // Only the first payload counts; if it is not an Attachment, the call does nothing and
            // the old content stays.
            val attachment = payloads[0] as? Attachment
            if (attachment != null) {
                imageHolder.bind(attachment)
            }
        }
        if (holder.itemViewType == TYPE_VIDEO) {
            val videoHolder = holder as VideoAttachmentViewHolder
            val attachment = payloads[0] as? Attachment
            if (attachment != null) {
                videoHolder.showAttachment(attachment)
            }
        }

        if (holder.itemViewType == TYPE_OTHER) {
            val fileOtherHolder = holder as FileAttachmentViewHolder
            val attachment = payloads[0] as? Attachment
            if (attachment != null) {
                fileOtherHolder.bind(attachment)
            }
        }
    }
}
