package com.syvinor.shake.internal

import android.graphics.drawable.Drawable

/**
 * Each field has both a literal and a resource variant; all default to null, so a caller can set
 * either.
 */
internal data class PanelItem(
    val icon: Drawable? = null,
    val iconRes: Int? = null,
    val title: String? = null,
    val titleRes: Int? = null,
    val subtitle: String? = null,
    val subtitleRes: Int? = null,
    val prefix: String = "",
    val onPressed: (() -> Unit)? = null,
)
