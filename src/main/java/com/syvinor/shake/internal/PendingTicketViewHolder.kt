/*
 * Shows a ticket that is still waiting to upload: its description or a no-description text, a
 * fixed pending subtitle, its time, and its screenshot loaded with Coil. component must be set
 * through the property or setComponent before bind runs, as HomeComponentAdapter does. Strings and
 * the placeholder are read once per holder, and the constructor gives the screenshot view a
 * background with the theme's corner radius and tints the placeholder.
 */
package com.syvinor.shake.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.syvinor.shake.R

internal class PendingTicketViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Being lateinit, reading it in bind before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var component: TicketComponent

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: TicketComponent) {
        this.component = component
    }

    private val title: TextView = itemView.findViewById(R.id.shake_sdk_ticket_title)
    private val subtitle: TextView = itemView.findViewById(R.id.shake_sdk_ticket_subtitle)
    private val time: TextView = itemView.findViewById(R.id.shake_sdk_ticket_time)
    private val screenshot: ImageView = itemView.findViewById(R.id.shake_sdk_ticket_screenshot)
    private val nowText = itemView.context.getString(R.string.shake_sdk_interval_now)
    private val pendingUploadText =
        itemView.context.getString(R.string.shake_sdk_home_pending_upload)
    private val noDescriptionText =
        itemView.context.getString(R.string.shake_sdk_home_no_description)
    private var placeholderDrawable: Drawable? =
        itemView.context.getDrawable(R.drawable.shake_sdk_ic_placeholder_empty_screenshot)

    init {
        // Initialize screenshot container with theme-consistent border radius
        screenshot.background = createScreenshotBackground()
        // Clipping to the outline makes the image follow the background's rounded corners.
        screenshot.clipToOutline = true

        // Tint placeholder with secondary text color for theme awareness
        placeholderDrawable?.let { drawable ->
            val secondaryColor = themeLoader?.secondaryTextColor ?: Color.TRANSPARENT
            drawable.setTint(ColorUtils.withAlpha(secondaryColor))
        }
    }

    override fun bind() {
        title.text =
            component.description().ifEmpty { noDescriptionText }
        subtitle.text = pendingUploadText
        // Only a time of exactly "Now" is swapped for the localized now text; any other value is
        // shown as given.
        time.text = if (component.time() == "Now") nowText else component.time()

        // Load screenshot using Coil, showing the placeholder while loading or on failure
        screenshot.load(FileUtils.decodeBitmap(component.screenshot())) {
            placeholder(placeholderDrawable)
            error(placeholderDrawable)
            fallback(placeholderDrawable)

            // Use listener to adjust scaleType after loading
            listener(
                onStart = {
                    screenshot.scaleType = ImageView.ScaleType.CENTER
                },
                onSuccess = { _, _ ->
                    screenshot.scaleType = ImageView.ScaleType.CENTER_CROP
                },
                onError = { _, _ ->
                    // On error, keep the placeholder centered
                    screenshot.scaleType = ImageView.ScaleType.CENTER
                }
            )
        }
    }

    private fun createScreenshotBackground() = GradientDrawable().apply {
        // Without a theme loader the corners are square.
        cornerRadius = themeLoader?.borderRadius ?: 0f
    }
}
