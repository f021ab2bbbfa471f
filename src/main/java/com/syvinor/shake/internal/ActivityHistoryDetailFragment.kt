/*
 * Builds the detail rows from fragment arguments: an optional heading, then each entry as text.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import com.syvinor.shake.R

/**
 * The lines of one activity history entry, titled by the string resource it was opened with.
 */
internal class ActivityHistoryDetailFragment : ScreenFragment(R.string.shake_sdk_activity_history_screen_title) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Zero, which is also the value when no arguments were given, means no heading.
        val title = arguments?.getInt("detailFragmentTitle") ?: 0
        // Missing or non-list arguments show an empty screen.
        val items = arguments?.getSerializable("detailFragment") as? ArrayList<*> ?: arrayListOf<Any>()
        val rows = mutableListOf<ListItem>()
        if (title != 0) rows.add(HeadingComponent(title))
        items.forEachIndexed { index, item ->
            if (item is IconText) {
                // IconText entries take two ids, 2i and 2i+1, and other entries take 2i, so ids
                // stay unique: entry 3 gives 6 and 7.
                rows.add(TextComponent(textResId = item.iconRes, id = 2 * index))
                rows.add(TextComponent(text = item.text ?: "", id = 2 * index + 1))
            } else {
                rows.add(TextComponent(text = item.toString(), id = 2 * index))
            }
        }
        adapter.submitList(rows)
    }
}
