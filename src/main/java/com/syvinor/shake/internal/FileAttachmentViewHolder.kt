/*
 * Holds one non-image attachment row: a themed card with the file's name and extension, plus a
 * remove button. Views are looked up and themed once in init, and bind only changes the two texts,
 * so a recycled holder keeps its styling. Taps on the card and on the remove button go to the two
 * optional callbacks, together with the item's position.
 */
package com.syvinor.shake.internal

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.syvinor.shake.R
import com.syvinor.shake.internal.domain.models.Attachment
import com.syvinor.shake.internal.shake.theme.ShakeThemeLoader

class FileAttachmentViewHolder(
    itemView: View,
    private val onClick: ((Int) -> Unit)?,
    private val onRemove: ((Int) -> Unit)?
) : RecyclerView.ViewHolder(itemView) {

    private val cardView: MaterialCardView
    private val removeButton: RelativeLayout
    private val removeButtonBackground: ImageView
    private val fileNameView: TextView
    private val fileExtView: TextView

    /**
     * Read once per holder, so theme changes after creation do not restyle existing rows.
     */
    private val themeLoader: ShakeThemeLoader? = ServiceLocator.getThemeLoader()

    /**
     * The click listeners read adapterPosition when clicked, not at bind time, so they follow the
     * item's current position.
     */
    init {
        // While an item is being removed, adapterPosition can be RecyclerView.NO_POSITION (-1),
        // and that value is passed on unchanged.
        setClickListener(itemView) { onClick?.invoke(adapterPosition) }
        cardView = itemView.findViewById(R.id.shake_sdk_other_attachment_root)
        // Each theme value falls back to transparent or zero when no theme loader is available.
        cardView.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: Color.TRANSPARENT)
        cardView.radius = themeLoader?.borderRadius ?: 0f
        cardView.strokeColor = themeLoader?.outlineColor ?: Color.TRANSPARENT

        removeButton = itemView.findViewById(R.id.shake_sdk_remove_file)
        removeButtonBackground = itemView.findViewById(R.id.shake_sdk_remove_button_bg)
        val tint = ColorStateList.valueOf(
            themeLoader?.backgroundColor ?: Color.TRANSPARENT
        )
        // The remove button background takes the main background color, so it stands out against
        // the secondary-colored card.
        removeButtonBackground.imageTintList = tint
        // With a null onRemove, tapping the button does nothing.
        setClickListener(removeButton) { onRemove?.invoke(adapterPosition) }

        fileNameView = itemView.findViewById(R.id.shake_sdk_attachment_file_name)
        fileExtView = itemView.findViewById(R.id.shake_sdk_attachment_file_ext)
    }

    /**
     * Only the texts change here; the card's colours have been fixed since init.
     */
    fun bind(attachment: Attachment) {
        fileNameView.text = attachment.fileName
        fileExtView.text = attachment.fileExt
    }
}
