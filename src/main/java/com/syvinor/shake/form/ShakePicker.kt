package com.syvinor.shake.form

import androidx.annotation.Keep
import androidx.annotation.StringRes

@Keep
class ShakePicker : ShakeFormComponent {

    var key: String = ""

    // The id of string resource to display as label above picker
    @StringRes
    var label : Int? = null

    // The string to display as label above picker
    var labelValue: String? = null

    /**
     * Replaced by the list passed to either constructor, which is kept as given, not copied.
     */
    var items : MutableList<ShakePickerItem> = ArrayList()

    // Creates new picker component displayed on form with from string resources
    constructor(key: String, @StringRes label: Int, items : MutableList<ShakePickerItem>) : super(type = TYPE) {
        // Only the resource label is set; labelValue stays null.
        this.key = key
        this.label = label
        this.items = items
    }

    // Creates new picker component displayed on form with from String
    constructor(key: String, label : String?, items: MutableList<ShakePickerItem>) : super(type = TYPE) {
        // Only labelValue is set; label stays null, and labelValue may itself be null.
        this.key = key
        this.labelValue = label
        this.items = items
    }

    companion object {
        /**
         * Type string passed to ShakeFormComponent to mark this component.
         */
        const val TYPE: String = "picker"
    }
}
