package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

internal class ChatComponentAdapter : BaseComponentAdapter() {

    /**
     * View types 12, 13 and 3 must match the viewType values of the components; any other value
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            12 -> {
                val view = inflater
                    .inflate(R.layout.shake_sdk_component_chat_sender, parent, false)
                SenderBubbleViewHolder(view)
            }
            13 -> {
                val view = inflater
                    .inflate(R.layout.shake_sdk_component_chat_recipient, parent, false)
                ChatBubbleRecipientViewHolder(view)
            }
            3 -> {
                val view = inflater.inflate(R.layout.shake_sdk_component_logo, parent, false)
                LogoViewHolder(view)
            }
            else -> throw RuntimeException("Component not found")
        }
    }

    /**
     * Each cast assumes the item at this position has the component class that matches its view
     * type, or it throws ClassCastException.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder.itemViewType) {
            12 -> {
                val vh = holder as SenderBubbleViewHolder
                vh.component = getItem(position) as ChatBubbleSenderComponent
                vh.bind()
            }
            13 -> {
                val vh = holder as ChatBubbleRecipientViewHolder
                vh.component = getItem(position) as ChatBubbleRecipientComponent
                vh.bind()
            }
            3 -> {
                val vh = holder as LogoViewHolder
                vh.component = getItem(position) as ButtonComponent
                vh.bind()
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload this falls back to the full bind.
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        // Only sender bubbles (12) use the payload; for other types a non-empty payload binds
        // nothing, and the view keeps its old content.
        when (holder.itemViewType) {
            12 -> {
                val vh = holder as SenderBubbleViewHolder
                // Only the first payload is used, and it must be a ChatBubbleSenderComponent.
                val chatMessage = payloads[0] as ChatBubbleSenderComponent
                vh.component = chatMessage
                vh.bind()
            }
        }
    }

}
