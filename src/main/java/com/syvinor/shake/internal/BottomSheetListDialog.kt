package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R

/**
 * Dialog that displays items
 */
internal class BottomSheetListDialog(
    private val titleRes: Int?,
    private val title: String?,
    private val items: List<ListDialogItem>
) :
    BaseSheetContent() {

    private var onItemClick: ((ListDialogItem) -> Unit)? = null

    /**
     * Sets the listener for handling item clicks
     *
     * @param listener A function that takes a [ListDialogItem] item
     *                 when the item is clicked, or null to remove the listener
     */
    fun setOnItemClick(listener: ((ListDialogItem) -> Unit)?) {
        onItemClick = listener
    }

    /**
     * Returns the current listener, or null if none was set or it was removed.
     */
    fun getOnItemClick(): ((ListDialogItem) -> Unit)? = onItemClick

    fun setOnItemClickListener(listener: ((ListDialogItem) -> Unit)?) = setOnItemClick(listener)

    override fun createContentView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.shake_sdk_bottom_sheet_dialog_list, null)

        // set title
        val titleView = view.findViewById<TextView>(R.id.shake_sdk_dialog_title)
        // A string resource wins over the plain title; with neither, the title is empty.
        val resolvedTitle = titleRes?.let { view.context.getString(it) } ?: title ?: ""
        titleView.text = resolvedTitle

        // setup list
        val adapter = BottomSheetListAdapter()
        // Routing clicks through performClick means every pick also dismisses the sheet.
        adapter.setOnItemClick(::performClick)
        adapter.setItems(items)
        val listView = view.findViewById<RecyclerView>(R.id.shake_sdk_dialog_items)
        listView.layoutManager = LinearLayoutManager(view.context)
        listView.adapter = adapter

        return view
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog open.
     */
    private fun performClick(item: ListDialogItem) {
        onItemClick?.invoke(item)
        dismiss()
    }
}
