/*
 * A ListAdapter diffed by ListItemDiffCallback; both RecyclerView bind entry points cast their
 * holder to BaseViewHolder and hand it to the overridable forms.
 */
package com.syvinor.shake.internal

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows a component list; each row's view type is its component's. Every holder is a
 * BaseViewHolder: an adapter binds it by overriding either the RecyclerView.ViewHolder form or the
 * BaseViewHolder form of onBindViewHolder.
 */
internal abstract class BaseComponentAdapter :
    ListAdapter<ListItem, RecyclerView.ViewHolder>(ListItemDiffCallback()) {

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder that is not a BaseViewHolder throws ClassCastException here.
        onBindViewHolder(holder as BaseViewHolder, position)
    }

    open fun onBindViewHolder(holder: BaseViewHolder, position: Int) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        onBindViewHolder(holder as BaseViewHolder, position, payloads)
    }

    open fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // By default payloads are ignored and the row is fully rebound through the two-argument
        // form.
        onBindViewHolder(holder as RecyclerView.ViewHolder, position)
    }
}
