/*
 * Shows one entry of a list dialog: its text, and its icon only when the item has one.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class ListDialogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The views are looked up once per holder and may be missing from the layout; missing ones are
     * skipped.
     */
    private val iconView: ImageView? = itemView.findViewById(R.id.shake_sdk_dialog_item_icon)
    private val textView: TextView? = itemView.findViewById(R.id.shake_sdk_dialog_item_text)

    fun bind(item: ListDialogItem, onClick: ((ListDialogItem) -> Unit)?) {
        textView?.text = item.text
        iconView?.setImageDrawable(item.icon)
        // Visibility is set on every bind because holders are reused between items with and
        // without icons.
        iconView?.visibility = if (item.icon != null) View.VISIBLE else View.GONE
        itemView.setOnClickListener { onClick?.invoke(item) }
    }
}
