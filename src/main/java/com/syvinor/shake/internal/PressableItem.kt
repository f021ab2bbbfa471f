package com.syvinor.shake.internal

/**
 * The second ListItem argument is fixed at 6 for every pressable item.
 */
internal class PressableItem(
    override val id: Int,
    val onPressed: () -> Unit,
    type: Int,
    tag: String
) : ListItem(type, 6, tag)
