package com.syvinor.shake.actions

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakeHomeChatAction : ShakeHomeAction {

    /**
     * All fields start null.
     */
    constructor() : super()

    // Create new home action for adding built in chat action on home screen
    constructor(
        @StringRes title: Int? = null,
        @StringRes subtitle: Int? = null,
        @DrawableRes icon: Int? = null,
    ) : super(title, subtitle, icon, null)

    /**
     * Named arguments route these values to the String and Drawable fields, never to the resource
     * ids.
     */
    constructor(
        title: String? = null,
        subtitle: String? = null,
        icon: Drawable? = null,
    ) : super(titleValue = title, subtitleValue = subtitle, iconValue = icon, handler = null)
}
