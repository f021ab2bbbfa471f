package com.syvinor.shake.internal

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

/**
 * Binds one chat message as a bubble whose corner shape depends on who sent it. The component must
 * be assigned before bind() is called.
 */
internal class ChatBubbleRecipientViewHolder(itemView: View) : BaseViewHolder(itemView) {
    lateinit var component: ChatMessageItem

    private val bubbleBackground: MaterialCardView =
        itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_bg)
    private val textView: TextView =
        itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_text)
    private val timeView: TextView =
        itemView.findViewById(R.id.shake_sdk_chat_bubble_recipient_time)

    init {
        // The background colour is set once per holder, not per bind, because it depends only on
        // the theme. With no theme loader the colour is 0.
        bubbleBackground.setCardBackgroundColor(themeLoader?.secondaryBackgroundColor ?: 0)
    }

    override fun bind() {
        textView.text = component.text
        timeView.text = DateUtils.formatDisplayDate(component.time)
        // The time is shown only for read messages; otherwise it takes no layout space.
        timeView.visibility = if (component.isRead) View.VISIBLE else View.GONE

        // With no theme loader, every corner is square.
        val borderRadius = themeLoader?.borderRadius ?: 0f
        // A message from the user keeps three rounded corners and squares only the bottom-left
        // one.
        if (component.isFromUser) {
            bubbleBackground.shapeAppearanceModel = bubbleBackground.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, borderRadius)
                .setTopRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .build()
        } else {
            // Any other message squares both left corners, so only the right side is rounded.
            bubbleBackground.shapeAppearanceModel = bubbleBackground.shapeAppearanceModel
                .toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
                .setTopRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomRightCorner(CornerFamily.ROUNDED, borderRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .build()
        }
    }
}
