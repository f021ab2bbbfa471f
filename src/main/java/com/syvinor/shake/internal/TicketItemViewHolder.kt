/*
 * Fills a ticket row from a TicketItem: title, HTML subtitle, time, unread dot and a screenshot
 * that Coil loads. The views, the localized strings and a tinted placeholder are set up once per
 * holder. bind sets every field again, so a recycled holder shows nothing from its previous
 * ticket. A tap passes the whole component to its own onPressed callback.
 */
package com.syvinor.shake.internal

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult

import com.syvinor.shake.R

/**
 * The component must be set before bind is called; otherwise the lateinit access throws.
 */
internal class TicketItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Views are looked up once in the constructor, so bind does no findViewById calls.
     */
    private val titleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_title)
    private val subtitleView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_subtitle)
    private val timeView = itemView.findViewById<TextView>(R.id.shake_sdk_ticket_time)
    private val screenshotView = itemView.findViewById<ImageView>(R.id.shake_sdk_ticket_screenshot)
    private val unreadIndicator =
        itemView.findViewById<ImageView>(R.id.shake_sdk_unread_message_indicator)

    /**
     * Set through the property or through assignComponent from Java; both write the same field.
     */
    lateinit var component: TicketItem

    // The property's own setter keeps the JVM name setComponent, so this one is named apart.
    @JvmName("assignComponent")
    fun setComponent(component: TicketItem) {
        this.component = component
    }
    /**
     * The strings are resolved once per holder, not on every bind.
     */
    private val nowText = itemView.context.getString(R.string.shake_sdk_interval_now)
    private val noDescriptionText =
        itemView.context.getString(R.string.shake_sdk_home_no_description)

    /**
     * One drawable serves as the placeholder, error and fallback image. It is tinted once in init,
     * so every request shows the same tint.
     */
    private var placeholderDrawable: Drawable? = null

    /**
     * Initializers run in the order they are declared, so the views and strings above are already
     * set when this block runs.
     */
    init {
        placeholderDrawable =
            itemView.context.getDrawable(R.drawable.shake_sdk_ic_placeholder_empty_screenshot)

        // The rounded background together with clipToOutline clips the screenshot to the theme's
        // corner radius; with no theme loader the radius is 0.
        screenshotView.background = createPlaceholderBackground()
        screenshotView.clipToOutline = true

        // A missing theme loader gives color 0 before withAlpha is applied.
        placeholderDrawable?.setTint(ColorUtils.withAlpha(themeLoader?.secondaryTextColor ?: 0))
    }

    private fun createPlaceholderBackground(): Drawable {
        return GradientDrawable().apply {
            cornerRadius = themeLoader?.borderRadius ?: 0f
        }
    }

    /**
     * The click listener is set again on every bind, so a recycled row reports its current ticket.
     */
    override fun bind() {
        itemView.setOnClickListener { onItemClicked(component.ticketId) }

        // ifEmpty covers only the empty string, so a title of spaces is shown as it is.
        titleView.text = component.title.ifEmpty { noDescriptionText }
        // formatSubtitle parses the text as HTML, so markup in a subtitle is rendered as
        // formatting rather than shown as characters.
        subtitleView.text = ViewUtils.formatSubtitle(component.subtitle)
        // The literal "Now" is swapped for the localized string; any other time text is shown
        // unchanged.
        timeView.text = if (component.time == "Now") nowText else component.time

        // Both branches set the visibility, so a recycled row never keeps the dot from a previous
        // ticket.
        if (component.isRead) {
            // INVISIBLE rather than GONE keeps the indicator's space, so the row layout does not
            // shift between read and unread tickets.
            unreadIndicator.visibility = View.INVISIBLE
        } else {
            unreadIndicator.visibility = View.VISIBLE
        }

        // A new request is enqueued on every bind, with the component's path as the data.
        loadScreenshot(component.screenshot, screenshotView)
    }

    /**
     * The scale type is switched by the request's listener, so it always follows the current state
     * of the request.
     */
    private fun loadScreenshot(screenshotPath: String?, screenshotView: ImageView) {
        // The same placeholder serves for loading, failure and a null path, so a ticket with no
        // screenshot looks like one still loading.
        val request = ImageRequest.Builder(screenshotView.context)
            .data(screenshotPath)
            .target(screenshotView)
            .placeholder(placeholderDrawable)
            .error(placeholderDrawable)
            .fallback(placeholderDrawable)
            .listener(object : ImageRequest.Listener {
                // The placeholder icon is centred without scaling, and only a loaded screenshot is
                // cropped to fill the view.
                override fun onStart(request: ImageRequest) {
                    // The placeholder icon is centred without scaling, and only a loaded
                    // screenshot is cropped to fill the view.
                    screenshotView.scaleType = ImageView.ScaleType.CENTER
                }

                // A failed load shows the placeholder again, so it goes back to centred.
                override fun onError(request: ImageRequest, result: ErrorResult) {
                    screenshotView.scaleType = ImageView.ScaleType.CENTER
                }

                // Only a real image is cropped to fill the rounded view.
                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    screenshotView.scaleType = ImageView.ScaleType.CENTER_CROP
                }

                // A cancelled request keeps the scale type that onStart set.
                override fun onCancel(request: ImageRequest) {}
            })
            .build()

        // Uses Coil's shared loader for this context rather than building a new one per row.
        val imageLoader = Coil.imageLoader(screenshotView.context)
        imageLoader.enqueue(request)
    }

    /**
     * The callback receives the TicketItem itself, such as the one built by TicketItemMapper.
     */
    private fun onItemClicked(ticketId: String) {
        // The ticketId parameter is ignored, and the id is read from the component instead.
        component.onPressed(component)
    }

}
