package com.syvinor.shake.internal

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * List item of view type 3; the button shows a string and a drawable resource and runs onPressed
 * when tapped.
 */
internal class ButtonComponent(
    @StringRes val textResId: Int,
    @DrawableRes val iconResId: Int,
    val onPressed: () -> Unit,
    id: Int = -1,
    tag: String = ""
) : ListItem(id, 3, tag)
