package com.syvinor.shake.internal

/**
 * The item type 23 is fixed; itemType defaults to -1 and tag to empty.
 */
internal class ActionItem(title: String, val onPressed: () -> Unit,  itemType: Int = -1, tag: String = "") :
    ListItem(itemType, 23, tag) {

    var title: String = title
        private set
}
