package com.syvinor.shake.internal

/**
 * View type 2; selectedIndex is expected to index into items.
 */
internal class PickerComponent(
    val key: String? = null,
    val labelValue: String? = null,
    val labelRes: Int? = null,
    val subtitle: String? = null,
    val items: List<PickerItem>,
    val selectedIndex: Int,
    var onPick: ((PickerComponent) -> Unit)? = null,
    id: Int = -1,
    type: String = ""
) : ListItem(id, 2, type) {
    val title: String? = labelValue
    val titleRes: Int? = labelRes
}
