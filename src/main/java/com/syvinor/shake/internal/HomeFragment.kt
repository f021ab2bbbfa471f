/*
 * Shows the home list. A single panel row built from the configured home actions is shown at once;
 * then each emission of the ticket repository's chat stream replaces the list with that same panel
 * followed by one row per ticket. Collection runs in the view's lifecycle scope, so it stops when
 * the view is destroyed and starts again with a new view. Without a ticket repository in
 * ServiceLocator only the panel is shown.
 */
package com.syvinor.shake.internal

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.syvinor.shake.R
import com.syvinor.shake.actions.ShakeHomeChatAction
import com.syvinor.shake.actions.ShakeHomeSubmitAction
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The first screen: a panel with the home actions the host configured, each opening its screen or
 * running its handler, and below it the user's tickets, each opening its chat.
 */
internal class HomeFragment : ScreenFragment(R.string.shake_sdk_home_title) {

    private val homeAdapter = HomeComponentAdapter()
    private val ticketMapper = TicketItemMapper()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.shake_sdk_recycler_ui).adapter = homeAdapter
        // The panel object is built once per view and reused in every list, so
        // ListItemDiffCallback finds its items unchanged and leaves that row bound.
        val panel = ItemList(buildActionItems())
        homeAdapter.submitList(listOf(panel))
        val repository = ServiceLocator.getTicketRepository() ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            repository.getChatStream().collect { tickets ->
                val rows = ticketMapper.toTicketItems(tickets) { listener?.showChat(it.ticketId) }
                homeAdapter.submitList(listOf<ListItem>(panel) + rows)
            }
        }
    }

    private fun buildActionItems(): List<PanelItem> {
        // Without a global configuration the panel is still shown, but with no buttons.
        val actions = ShakeGlobals.getGlobalConfig()?.homeActions ?: return emptyList()
        // Submit and chat actions open the SDK's own screens; any other action runs its handler if
        // it has one.
        return actions.map { action ->
            PanelItem(
                icon = action.iconValue,
                iconRes = action.icon,
                title = action.titleValue,
                titleRes = action.title,
                subtitle = action.subtitleValue,
                subtitleRes = action.subtitle,
                onPressed = {
                    when (action) {
                        is ShakeHomeSubmitAction -> listener?.showNewTicket()
                        is ShakeHomeChatAction -> listener?.showNewChat()
                        else -> action.handler?.invoke()
                    }
                }
            )
        }
    }
}
