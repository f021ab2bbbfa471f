package com.syvinor.shake.internal

import android.view.View

internal class AdapterClickHandler(
    private val clickKind: Int,
    private val holder: AttachmentViewHolder
) : (View) -> Unit {
    override fun invoke(view: View) {
        when (clickKind) {
            // Kind 0 is an item click; any other value is treated as a remove click, using the
            // holder's current adapter position.
            0 -> holder.onItemClick?.invoke(holder.adapterPosition)
            else -> holder.onRemoveClick?.invoke(holder.adapterPosition)
        }
    }
}
