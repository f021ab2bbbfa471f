package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

internal class BottomSheetListAdapter : RecyclerView.Adapter<ListDialogItemViewHolder>() {

    private var onItemClick: ((ListDialogItem) -> Unit)? = null
    /**
     * Replaced wholesale by setItems; the given list is kept, not copied.
     */
    private var items: List<ListDialogItem> = mutableListOf()

    fun setOnItemClick(listener: ((ListDialogItem) -> Unit)?) {
        onItemClick = listener
    }

    override fun getItemCount(): Int = items.count()

    fun setItems(updatedItems: List<ListDialogItem>) {
        items = updatedItems
        // Full refresh, since no diff is computed between old and new lists.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListDialogItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        val view = layoutInflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_list_item, parent, false)

        return ListDialogItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ListDialogItemViewHolder, position: Int) {
        // The current listener is handed in at bind time, so a later setOnItemClick reaches only
        // holders bound afterwards.
        holder.bind(items[position], onItemClick)
    }
}
