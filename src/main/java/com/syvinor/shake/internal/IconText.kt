package com.syvinor.shake.internal

import java.io.Serializable

/**
 * One detail line: a label (string resource) and its value.
 */
internal data class IconText(
    val iconRes: Int,
    val text: String?,
) : Serializable
