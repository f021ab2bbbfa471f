package com.syvinor.shake.actions

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

/**
 * Resource ids and plain values are separate fields; each constructor fills only one set, leaving
 * the other null.
 */
@Keep
open class ShakeHomeAction {

    // Text to display as action title, only from string resources
    @StringRes
    var title: Int? = null

    // Text to display as action subtitle, only from string resources
    @StringRes
    var subtitle: Int? = null

    // Image to display as action icon (drawable resource id)
    @DrawableRes
    var icon: Int? = null

    // Text to display as action title
    var titleValue: String? = null

    // Text to display as action subtitle
    var subtitleValue: String? = null

    // Image to display as action icon
    var iconValue: Drawable? = null

    // Block of code to run when user clicks on action
    var handler: (() -> Unit)? = null

    /**
     * Leaves every field null, so title, icon and handler must be set afterwards.
     */
    constructor()

    // Creates new home action for adding built in
    // chat or submit idea actions on home screen, only from string resources
    constructor(
        @StringRes title: Int? = null,
        @StringRes subtitle: Int? = null,
        @DrawableRes icon: Int? = null,
        handler: (() -> Unit)?
    ) {
        // Only the resource id fields are set here; titleValue, subtitleValue and iconValue stay
        // null.
        this.title = title
        this.subtitle = subtitle
        this.icon = icon
        this.handler = handler
    }

    // Creates new home action for adding new actions on home screen
    constructor(
        titleValue: String?,
        subtitleValue: String?,
        iconValue: Drawable?,
        handler: (() -> Unit)?
    ) {
        // Only the plain value fields are set here; title, subtitle and icon stay null.
        this.titleValue = titleValue
        this.subtitleValue = subtitleValue
        this.iconValue = iconValue
        this.handler = handler
    }
}
