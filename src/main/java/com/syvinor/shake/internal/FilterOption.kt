package com.syvinor.shake.internal

/**
 * One switch of a filter list.
 */
internal data class FilterOption(
    val filterId: Int,
    val titleResId: Int,
    var isEnabled: Boolean,
)
