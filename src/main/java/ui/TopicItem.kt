/*
 * Maps a unit's JSON fields through their Gson names. Two mutable fields sit outside the
 * constructor, and getNamesI18n picks a display name by language.
 */
package ui

import com.google.gson.annotations.SerializedName

/**
 * One unit of a book: the content topic it opens and the product that sells it alone.
 */
class TopicItem(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("topic_id") val topicId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("names_i18n") val namesI18n: Map<String, String>? = null,
    @SerializedName("bg_image_link") val bgImageLink: String? = null,
    @SerializedName("product_id") val productId: String? = null
) {
    /** The store price shown on the unit's card, once fetched. */
    var price: String? = null

    /** Whether the unit is chosen for purchase on a bundle paywall. */
    var selected: Boolean? = null

    /**
     * Falls back to name when the language is null, the map is null, the key is missing or the
     * translation is empty; for language "fr" with an empty "fr" entry it returns name.
     */
    fun getNamesI18n(language: String?): String? {
        val translated = if (language != null) namesI18n?.get(language) else null
        return if (translated.isNullOrEmpty()) name else translated
    }
}
