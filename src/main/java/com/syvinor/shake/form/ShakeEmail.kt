package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakeEmail : ShakeFormComponent {

    /**
     * Set by both constructors, so it is never left uninitialized.
     */
    var key: String

    // The id of string resource to display as label above email input
    @StringRes
    var label : Int? = null

    // The string to display as label above email input
    var labelValue: String? = null

    /**
     * Empty string means the input starts blank.
     */
    var initialValue: String = ""

    /**
     * False unless a constructor sets it.
     */
    var required: Boolean = false

    // Creates new email component displayed on form with from string resources
    constructor(
        key: String,
        @StringRes label: Int,
        initialValue : String = "",
        required : Boolean = false
    ) : super(type = TYPE) {
        // Only the resource label is set; labelValue stays null.
        this.key = key
        this.label = label
        this.initialValue = initialValue
        this.required = required
    }

    // Creates new email component displayed on form with from String
    constructor(
        key: String,
        label: String?,
        initialValue : String = "",
        required : Boolean = false
    ) : super(type = TYPE) {
        // Only labelValue is set; label stays null, and labelValue may itself be null.
        this.key = key
        this.labelValue = label
        this.initialValue = initialValue
        this.required = required
    }

    companion object {
        /**
         * Type string passed to ShakeFormComponent to mark this component.
         */
        const val TYPE: String = "email"
    }
}
