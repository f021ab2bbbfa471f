package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

/**
 * Data class: equality compares id, text and icon together.
 */
internal data class ListDialogItem(val id: Int, val text: String, val icon: Drawable?) {
}
