package com.syvinor.shake.form

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakePickerItem {

    var key: String

    // The id of string resource to display as item on picker list
    @StringRes
    var text: Int? = null

    // The string to display as item on picker list
    var textValue: String? = null

    /**
     * Drawable resource id to display as item icon; set only by the resource constructor.
     */
    @DrawableRes
    var icon: Int? = null

    // The drawable to display as item on picker list
    var iconValue: Drawable? = null
    /**
     * Optional value kept with the item; null unless given.
     */
    var tag: String? = null

    // Creates new picker item displayed on picker list from string resources
    constructor(key: String, @StringRes text: Int, @DrawableRes icon: Int? = null, tag: String? = null) {
        // Sets text and icon as resource ids; textValue and iconValue stay null.
        this.key = key
        this.text = text
        this.icon = icon
        this.tag = tag
    }

    // Creates new picker item displayed on picker list from String and Drawable
    constructor(key: String, text: String?, icon: Drawable? = null, tag: String? = null) {
        // Sets textValue and iconValue; the resource id fields stay null.
        this.key = key
        this.textValue = text
        this.iconValue = icon
        this.tag = tag
    }
}
