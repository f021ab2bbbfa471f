package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

/**
 * Icon and text each have an Int field and a value field; any of them may be null.
 */
internal data class PickerItem(
    var id: Int,
    var icon: Int?,
    var iconValue: Drawable?,
    var key: String?,
    var text: Int?,
    var textValue: String?,
    var tag: String?,
) {
}
