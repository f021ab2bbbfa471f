package com.syvinor.shake.internal

import android.view.LayoutInflater
import android.view.ViewGroup
import com.syvinor.shake.R

/**
 * Only view type 12 is handled here; any other type reaching this adapter fails at creation time.
 */
internal class ChatSenderAdapter : BaseComponentAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == 12) {
            return SenderBubbleViewHolder(
                inflater.inflate(R.layout.shake_sdk_component_chat_sender, parent, false)
            )
        }

        throw RuntimeException("Component not found")
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (holder.itemViewType == 12) {
            val senderHolder = holder as SenderBubbleViewHolder
            val component = getItem(position) as ChatBubbleSenderComponent

            senderHolder.setComponent(component)
            senderHolder.bind()
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind, delegated to the superclass; otherwise the
        // first payload replaces the bound component without rebinding from the dataset.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (holder.itemViewType == 12) {
            // Only the first payload is used, and it must be a ChatBubbleSenderComponent or the
            // cast throws.
            val component = payloads[0] as ChatBubbleSenderComponent
            val senderHolder = holder as SenderBubbleViewHolder

            senderHolder.setComponent(component)
            senderHolder.bind()
        }
    }
}
