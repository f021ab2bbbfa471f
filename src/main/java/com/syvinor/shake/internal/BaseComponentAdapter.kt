package com.syvinor.shake.internal

import androidx.recyclerview.widget.ListAdapter

/**
 * Shows a component list; each row's view type is its component's.
 */
internal abstract class BaseComponentAdapter :
    ListAdapter<ListItem, BaseViewHolder>(ChatItemDiffCallback2()) {

    override fun getItemViewType(position: Int): Int = getItem(position).viewType
}
