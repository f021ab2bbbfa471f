/*
 * A touch history entry: the touch type, the touched view's class name and an optional property,
 * with propertyType saying whether it is text, an id or an accessibility label, or NONE.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TouchEvent : ActivityHistoryEvent(EventType.TOUCH) {
    @Expose
    @SerializedName("touch_type")
    var touchType: String = ""

    @Expose
    @SerializedName("class_name")
    var className: String = ""

    @Expose
    @SerializedName("property")
    var property: String? = null

    @Expose
    @SerializedName("property_type")
    var propertyType: PropertyType = PropertyType.NONE

    enum class PropertyType {
        NONE,
        TEXT,
        ID,
        ACCESSIBILITY_LABEL,
    }
}
