package com.syvinor.shake.internal

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.CornerFamily
import com.syvinor.shake.R

/**
 * Chat bubble for messages sent by the local user, showing one of status, error or time below the
 * text.
 */
internal class SenderBubbleViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val bubbleCard: MaterialCardView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_bg)
    private val messageText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_text)
    private val timeText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_time)
    private val statusText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_status)
    private val errorText: TextView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_error)
    private val errorIcon: ImageView = itemView.findViewById(R.id.shake_sdk_chat_bubble_sender_error_icon)

    lateinit var component: ChatItem

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: ChatItem) {
        this.component = component
    }

    init {
        // Without a theme loader the card color is 0, which is fully transparent.
        bubbleCard.setCardBackgroundColor(themeLoader?.accentColor ?: 0)
    }

    override fun bind() {
        // The click action is reset on every bind because recycled holders are reused for other
        // messages.
        ViewUtils.setClickAction(itemView) { component.onTaplink?.invoke(component.body) }
        messageText.text = component.body

        // The status text is only written when a status is present, so a recycled view may keep
        // old text, but it is hidden in that case.
        component.sendingText?.let {
            statusText.text = itemView.context.getString(it)
        }

        timeText.text = DateUtils.formatDisplayDate(component.timestamp)

        // Precedence is status, then error, then sent time; a message still pending with none of
        // these shows no footer at all.
        if (component.sendingText != null) {
            timeText.visibility = View.GONE
            statusText.visibility = View.VISIBLE
            errorText.visibility = View.GONE
            errorIcon.visibility = View.GONE
        } else if (component.isError) {
            timeText.visibility = View.GONE
            statusText.visibility = View.GONE
            errorText.visibility = View.VISIBLE
            errorIcon.visibility = View.VISIBLE
        } else if (!component.isSending) {
            timeText.visibility = View.VISIBLE
            statusText.visibility = View.GONE
            errorText.visibility = View.GONE
            errorIcon.visibility = View.GONE
        } else {
            timeText.visibility = View.GONE
            statusText.visibility = View.GONE
            errorText.visibility = View.GONE
            errorIcon.visibility = View.GONE
        }

        // The bottom right corner is always square, pointing to the sender's side; only the last
        // bubble of a group also rounds the top right, so grouped bubbles join flush.
        val bubbleRadius = themeLoader?.borderRadius ?: 0f
        if (component.isLastInGroup) {
            bubbleCard.shapeAppearanceModel = bubbleCard.shapeAppearanceModel.toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, bubbleRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, bubbleRadius)
                .setTopRightCorner(CornerFamily.ROUNDED, bubbleRadius)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        } else {
            bubbleCard.shapeAppearanceModel = bubbleCard.shapeAppearanceModel.toBuilder()
                .setTopLeftCorner(CornerFamily.ROUNDED, bubbleRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, bubbleRadius)
                .setTopRightCorner(CornerFamily.ROUNDED, 0f)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        }
    }

}
