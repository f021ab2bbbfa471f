package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction

/**
 * The first screen: the home actions the host configured, each opening its screen or running its
 * handler.
 */
internal class HomeFragment : ScreenFragment(R.string.shake_sdk_home_title) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val items = mutableListOf<ListItem>()
        ShakeGlobals.getGlobalConfig()?.homeActions?.forEachIndexed { index, action ->
            val title = action.title ?: return@forEachIndexed
            items.add(PressableItem(title, {
                when (action) {
                    is ShakeHomeSubmitAction -> listener?.showNewTicket()
                    is ShakeHomeChatAction -> listener?.showNewChat()
                    else -> action.handler?.invoke()
                }
            }, index, "home_action"))
        }
        adapter.submitList(items)
    }
}
