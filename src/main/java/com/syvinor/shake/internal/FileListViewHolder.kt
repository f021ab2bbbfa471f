package com.syvinor.shake.internal

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.internal.helpers.SpeedyLinearLayoutManager

internal class FileListViewHolder(itemView: View) :
    BaseViewHolder(itemView) {

    private val fileList: RecyclerView
    private val layoutManager: SpeedyLinearLayoutManager
    private val adapter: AttachmentAdapter

    lateinit var component: ItemListModel

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ItemListModel) {
        this.component = component
    }

    init {
        fileList = itemView.findViewById(R.id.shake_sdk_recycler_files)
        layoutManager = SpeedyLinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        adapter = AttachmentAdapter()

        // Setup recycler
        fileList.layoutManager = layoutManager
        // The strip sits inside a scrolling form, so it should not pass nested scroll to the
        // parent.
        fileList.isNestedScrollingEnabled = false
        fileList.adapter = adapter
    }

    override fun bind() {
        adapter.setButtonClickListener(component.refreshAction)
        adapter.setItemActionListener(component.itemClickAction)
        adapter.setImageClickListener(component.selectAction)
        adapter.setVideoClickListener(component.itemLongClickAction)
        adapter.setOtherClickListener(component.deleteAction)

        // Submit received files
        submitFiles(component.items.filterIsInstance<BaseItem>())
    }

    /**
     * Stores the items back on the component so a later bind shows the same list.
     */
    fun submitFiles(fileItems: List<BaseItem>) {
        component.items = fileItems
        // The size is compared before submitting, since submitList changes what itemCount reports.
        val increased = adapter.itemCount < fileItems.size
        adapter.submitList(fileItems)
        if (increased) {
            // Scrolls toward the end only when items were added, so the new attachment comes into
            // view; removals keep the scroll position.
            fileList.smoothScrollToPosition(adapter.itemCount)
        }
    }
}
