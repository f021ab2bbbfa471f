package com.syvinor.shake.internal

import android.view.View

class AdapterClickListener(
    val holder: FileAttachmentViewHolder,
    // 0 notifies the item click listener, anything else the action click listener
    val kind: Int,
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (kind) {
            // adapterPosition is read at click time, so the callback gets the current position,
            // not the one at bind time.
            0 -> holder.onItemClick?.invoke(holder.adapterPosition)
            else -> holder.onActionClick?.invoke(holder.adapterPosition)
        }
    }
}
