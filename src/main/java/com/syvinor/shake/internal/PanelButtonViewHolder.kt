/*
 * Puts a PanelItem's icon, title and prefix into the button's views and makes a click run its
 * action.
 */
package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * One button of a panel: its icon, title and prefix; a click runs the item's action.
 */
internal class PanelButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val icon: ImageView = itemView.findViewById(R.id.shake_sdk_panel_button_icon)
    private val title: TextView = itemView.findViewById(R.id.shake_sdk_panel_button_title)
    private val prefix: TextView = itemView.findViewById(R.id.shake_sdk_panel_button_prefix)

    fun bind(item: PanelItem) {
        when {
            // A drawable is used before a resource; with neither, the view keeps whatever image it
            // had before.
            item.icon != null -> icon.setImageDrawable(item.icon)
            item.iconRes != null -> icon.setImageResource(item.iconRes)
        }
        // Text is used before the resource, and an item with neither shows an empty title.
        title.text = item.title ?: item.titleRes?.let { itemView.context.getString(it) } ?: ""
        prefix.text = item.prefix
        // An empty prefix hides the view so it takes no space.
        prefix.visibility = if (item.prefix.isEmpty()) View.GONE else View.VISIBLE
        itemView.setOnClickListener { item.onPressed?.invoke() }
    }
}
