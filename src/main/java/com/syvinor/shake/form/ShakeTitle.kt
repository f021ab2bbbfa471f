package com.syvinor.shake.form

import androidx.annotation.Keep

// Title label, displayed when title is wanted to be displayed
@Keep
class ShakeTitle : ShakeFormComponent {

    /**
     * Set only by the String constructor; null otherwise, and may be null even there.
     */
    var labelValue: String? = null
    /**
     * Set only by the Int constructor; a title carries either this or labelValue.
     */
    var label: Int? = null
    var key: String

    var initialValue: String = ""

    var required: Boolean = false

    constructor(
        key: String,
        label: Int,
        initialValue: String = "",
        required: Boolean = false
    ) : super(TYPE) {
        this.key = key
        this.label = label
        this.initialValue = initialValue
        this.required = required
    }

    constructor(
        key: String,
        labelValue: String?,
        initialValue: String = "",
        required: Boolean = false
    ) : super(TYPE) {
        this.key = key
        this.labelValue = labelValue
        this.initialValue = initialValue
        this.required = required
    }

    companion object {
        /**
         * Passed to the superclass by both constructors as the component type.
         */
        const val TYPE = "title"
    }
}
