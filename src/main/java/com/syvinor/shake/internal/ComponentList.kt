/*
 * items and components are the same mutable list, so changes made through either show in both.
 */
package com.syvinor.shake.internal

/**
 * The rows a screen shows, in order.
 */
internal class ComponentList {
    val items: MutableList<ListItem> = mutableListOf()

    val components: MutableList<ListItem>
        get() = items
}
