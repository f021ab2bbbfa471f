/*
 * Creates and binds the rows of the home and inspect screens: heading, text, logo, pending ticket,
 * ticket and panel rows. onCreateViewHolder picks the layout and holder for a view type number.
 * onBindViewHolder casts the holder and the item at that position to the pair for the same number,
 * gives the item to the holder through its setter, and only then calls bind. Rows arrive through
 * submitList, which HomeFragment calls with a panel followed by ticket rows and InspectFragment
 * with the view model's items.
 */
package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * Each view type number must map to the same holder and component class in both methods; a
 * mismatch fails the cast when a row is bound.
 */
internal class HomeComponentAdapter : BaseComponentAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // An unknown view type throws here, so every type the items report needs a branch.
        return when (viewType) {
            // Type 11 uses the same heading layout and holder as FormComponentAdapter.
            11 -> HeadingViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )
            0 -> TextItemViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_text,
                    parent,
                    false
                )
            )
            3 -> LogoViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_logo,
                    parent,
                    false
                )
            )
            // Type 10 shows a ticket that has not been uploaded yet.
            10 -> PendingTicketViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_pending_item,
                    parent,
                    false
                )
            )
            // Type 8 is an uploaded ticket row, such as those HomeFragment adds below its panel.
            8 -> TicketItemViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_ticket_item,
                    parent,
                    false
                )
            )
            // Type 9 is the panel of buttons that HomeFragment builds from the home actions.
            9 -> PanelViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_panel,
                    parent,
                    false
                )
            )
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Types not listed are skipped, leaving the holder unbound. Each branch hands its
        // component to the holder before calling bind(), which relies on it.
        when (holder.itemViewType) {
            // The heading holder is given its component through setHeadingComponent, while the
            // form adapter assigns the property directly; both must run before bind.
            11 -> {
                val headingViewHolder = holder as HeadingViewHolder
                // Throws ClassCastException if the item at this position is not the component
                // class that matches its view type.
                val headingComponent = getItem(position) as HeadingComponent
                headingViewHolder.setHeadingComponent(headingComponent)
                holder.bind()
            }
            0 -> {
                val textItemViewHolder = holder as TextItemViewHolder
                val textComponent = getItem(position) as TextComponent
                textItemViewHolder.setComponent(textComponent)
                holder.bind()
            }
            // The logo holder takes a ButtonComponent here too.
            3 -> {
                val logoViewHolder = holder as LogoViewHolder
                val logoComponent = getItem(position) as ButtonComponent
                logoViewHolder.setComponent(logoComponent)
                holder.bind()
            }
            // The holder's setter is typed TicketComponent, so PendingItemComponent has to be one
            // for this call to compile.
            10 -> {
                val pendingItemViewHolder = holder as PendingTicketViewHolder
                val pendingItemComponent = getItem(position) as PendingItemComponent
                // From Kotlin this calls the holder's explicit setComponent function, which stores
                // into the same lateinit property that bind reads.
                pendingItemViewHolder.setComponent(pendingItemComponent)
                holder.bind()
            }
            8 -> {
                val ticketItemViewHolder = holder as TicketItemViewHolder
                val ticketItem = getItem(position) as TicketItem
                ticketItemViewHolder.setComponent(ticketItem)
                holder.bind()
            }
            // The panel item is the ItemList that HomeFragment builds and submits first.
            9 -> {
                val panelViewHolder = holder as PanelViewHolder
                val panelComponent = getItem(position) as ItemList
                panelViewHolder.setComponent(panelComponent)
                holder.bind()
            }
        }
    }
}
