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
        val title = arguments?.getInt("detailFragmentTitle") ?: 0
        val items = arguments?.getSerializable("detailFragment") as? ArrayList<*> ?: arrayListOf<Any>()
        val rows = mutableListOf<ListItem>()
        if (title != 0) rows.add(HeadingComponent(title))
        items.forEachIndexed { index, item -> rows.add(TextComponent(text = item.toString(), id = index)) }
        adapter.submitList(rows)
    }
}
