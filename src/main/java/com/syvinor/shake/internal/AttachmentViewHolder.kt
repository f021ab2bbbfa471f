package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment

internal class AttachmentViewHolder(
    itemView: View,
    private val onItemClick: ((position: Int) -> Unit)?,
    private val onRemoveClick: ((position: Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val themeLoader = ServiceLocator.themeLoader()

    private val cardView: MaterialCardView =
        itemView.findViewById(R.id.shake_sdk_image_attachment_root)
    private val removeButton: RelativeLayout = itemView.findViewById(R.id.shake_sdk_remove_file)
    private val removeButtonBg: ImageView = itemView.findViewById(R.id.shake_sdk_remove_button_bg)
    private val previewImage: ImageView = itemView.findViewById(R.id.shake_sdk_image_preview)

    init {
        ViewUtils.setClickListener(itemView) {
            // adapterPosition is read at click time rather than bind time, so it stays correct
            // after items move; it is NO_POSITION (-1) while a layout is pending.
            onItemClick?.invoke(adapterPosition)
        }

        // Without a theme the corners are square and the tint is 0, which is fully transparent.
        cardView.radius = themeLoader?.borderRadius ?: 0F
        removeButtonBg.imageTintList =
            ColorStateList.valueOf(themeLoader?.backgroundColor ?: 0)
        ViewUtils.setClickListener(removeButton) {
            onRemoveClick?.invoke(adapterPosition)
        }

        previewImage.scaleType = ImageView.ScaleType.FIT_CENTER
        previewImage.adjustViewBounds = true
    }

    fun bind(attachment: Attachment) {
        val bitmap = FileUtils.decodeBitmap(attachment.editingFile)
        previewImage.setImageBitmap(bitmap)
    }
}
