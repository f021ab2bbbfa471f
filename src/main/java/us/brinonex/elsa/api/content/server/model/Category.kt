/*
 * Maps a category's JSON fields through Gson names, while isPressed sits outside the constructor
 * and starts false.
 */
package us.brinonex.elsa.api.content.server.model

import com.google.gson.annotations.SerializedName

/**
 * A topic category of the contents; isPressed is the topics screen's tab selection, not content.
 */
data class Category(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("names_i18n") val namesI18n: Map<String, String>?,
    @SerializedName("order") val order: Int
) {
    /**
     * A mutable flag that is not one of the JSON-named constructor properties.
     */
    var isPressed: Boolean = false
}
