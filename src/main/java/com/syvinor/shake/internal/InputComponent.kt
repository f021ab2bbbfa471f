/*
 * Describes one form text field, shown as view type 1: its key, its label as text or a resource,
 * its start value, line and length limits, input type, required and enabled flags, and an optional
 * validator.
 */
package com.syvinor.shake.internal

/**
 * A text field of a form.
 */
internal class InputComponent(
    val key: String? = null,
    labelValue: String? = null,
    labelRes: Int? = null,
    val value: String? = null,
    val minLines: Int? = null,
    val maxLines: Int? = null,
    val maxLength: Int? = null,
    val inputType: Int = 0,
    val required: Boolean = false,
    val enabled: Boolean = true,
    val validator: ((String) -> Boolean)? = null,
    id: Int = -1,
    type: String = "",
) : ListItem(id, 1, type) {
    /**
     * The label parameters are exposed under the names title and titleRes.
     */
    val title: String? = labelValue
    val titleRes: Int? = labelRes

    /**
     * The three callbacks are vars, so whoever builds the form can attach them after construction.
     */
    var onTextChanged: ((String) -> Unit)? = null
    var onToggleChanged: ((Boolean) -> Unit)? = null
    var onFocusChange: ((Boolean) -> Unit)? = null
}
