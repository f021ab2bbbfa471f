package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * Builds one view holder per view type and binds items by that same type, so each item's class
 * must match the cast for its type.
 */
internal class ComponentAdapter : BaseComponentAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // 11 is the heading, 17 to 23 are the activity history components
        return when (viewType) {
            // Any view type outside 11 and 17 to 23 throws, so a new item type needs a case here
            // and in bindViewHolder.
            11 -> HeadingViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_heading,
                    parent,
                    false
                )
            )
            17 -> TicketViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_actions,
                    parent,
                    false
                )
            )
            // Network traffic is the only holder that also takes the context.
            18 -> NetworkTrafficViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_network_traffic,
                    parent,
                    false
                ),parent.context
            )
            19 -> SystemEventViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_system_events,
                    parent,
                    false
                )
            )
            20 -> NotificationViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_notifications,
                    parent,
                    false
                )
            )
            21 -> CustomLogViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_custom_logs,
                    parent,
                    false
                )
            )
            22 -> ConsoleLogViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_console_logs,
                    parent,
                    false
                )
            )
            23 -> UserViewViewHolder(
                inflater.inflate(
                    R.layout.shake_sdk_component_user_view,
                    parent,
                    false
                )
            )
            else -> throw RuntimeException("Component not found")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindViewHolder(holder, position)
    }

    fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        // Types without a case are left unbound; the casts throw ClassCastException if the item at
        // this position is not the class paired with its view type.
        when (holder.itemViewType) {
            11 -> {
                val headingViewHolder = holder as HeadingViewHolder
                // The component must be set before bind, since bind reads it.
                headingViewHolder.setHeadingComponent(getItem(position) as HeadingComponent)
                headingViewHolder.bind()
            }
            17 -> {
                val ticketViewHolder = holder as TicketViewHolder
                ticketViewHolder.setComponent(getItem(position) as OptionItem)
                ticketViewHolder.bind()
            }
            18 -> {
                val networkTrafficViewHolder = holder as NetworkTrafficViewHolder
                networkTrafficViewHolder.setComponent(getItem(position) as StatusActionItem)
                networkTrafficViewHolder.bind()
            }
            19 -> {
                val systemEventViewHolder = holder as SystemEventViewHolder
                systemEventViewHolder.setComponent(getItem(position) as ActionTextComponent)
                systemEventViewHolder.bind()
            }
            20 -> {
                val notificationViewHolder = holder as NotificationViewHolder
                notificationViewHolder.setComponent(getItem(position) as ItemComponent)
                notificationViewHolder.bind()
            }
            21 -> {
                val customLogViewHolder = holder as CustomLogViewHolder
                customLogViewHolder.setComponent(getItem(position) as CustomLogComponent)
                customLogViewHolder.bind()
            }
            22 -> {
                val consoleLogViewHolder = holder as ConsoleLogViewHolder
                consoleLogViewHolder.setComponent(getItem(position) as ConsoleLogComponent)
                consoleLogViewHolder.bind()
            }
            23 -> {
                val userViewViewHolder = holder as UserViewViewHolder
                userViewViewHolder.setComponent(getItem(position) as ActionItem)
                userViewViewHolder.bind()
            }
        }
    }
}
