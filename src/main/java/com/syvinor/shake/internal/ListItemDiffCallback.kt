/*
 * Tells DiffUtil whether two rows are the same item, whether they need rebinding, and which
 * partial update to pass to the adapter.
 */
package com.syvinor.shake.internal

import androidx.recyclerview.widget.DiffUtil

/**
 * Items are matched by id and view type, so a row whose kind changed is rebound; content checks below
 * compare only the field each type can change, so equal ids with a changed text on a non-text type are
 * never rebound.
 */
internal class ListItemDiffCallback : DiffUtil.ItemCallback<ListItem>() {
    /**
     * Rows left at the default id of -1 count as the same item as any other -1 row of the same
     * view type.
     */
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem.id == newItem.id && oldItem.viewType == newItem.viewType

    override fun areContentsTheSame(
        oldItem: ListItem,
        newItem: ListItem,
    ): Boolean {
        // Any pair not listed, such as two HeadingComponents, reports equal contents, so a change
        // to such a row shows only when its id or view type changes.
        return when {
            oldItem is TextComponent && newItem is TextComponent ->
                oldItem.text ==
                    newItem.text

            oldItem is ItemListModel && newItem is ItemListModel ->
                oldItem.items ==
                    newItem.items

            oldItem is ItemList && newItem is ItemList ->
                oldItem.items ==
                    newItem.items

            oldItem is PickerComponent && newItem is PickerComponent ->
                oldItem.selectedIndex ==
                    newItem.selectedIndex

            oldItem is ValidationComponent && newItem is ValidationComponent ->
                oldItem.isValid ==
                    newItem.isValid

            oldItem is ChatMessageItem && newItem is ChatMessageItem ->
                oldItem.isRead ==
                    newItem.isRead

            // The row is rebound when either flag differs; for example, isSending going from true
            // to false with isError unchanged gives false.
            oldItem is ChatItem && newItem is ChatItem -> {
                oldItem.isSending == newItem.isSending &&
                    oldItem.isError == newItem.isError
            }

            oldItem is TicketItem && newItem is TicketItem ->
                oldItem.isRead ==
                    newItem.isRead

            else ->
                true
        }
    }

    override fun getChangePayload(
        oldItem: ListItem,
        newItem: ListItem,
    ): Any? {
        return when {
            // A non-null payload lets the adapter do a partial bind; other changed types return
            // null and get a full rebind.
            oldItem is ItemListModel && newItem is ItemListModel -> newItem.items
            // A ChatItem's payload is the new item itself; an ItemListModel's is its new items
            // list, which FormComponentAdapter reads as a list of BaseItem.
            oldItem is ChatItem && newItem is ChatItem -> newItem
            else -> null
        }
    }
}
