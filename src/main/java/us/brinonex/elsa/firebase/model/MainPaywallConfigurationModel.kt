package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * The localizedContent key is camelCase, unlike the snake_case keys beside it. packageDisplayMode
 * falls back to "vertical" when the key is absent.
 */
data class MainPaywallConfigurationModel(
        @SerializedName("id")
        val id: String = "",

        @SerializedName("background_image")
        val backgroundImage: String = "",

        @SerializedName("top_icon")
        val topIcon: String = "",

        @SerializedName("package_display_mode")
        val packageDisplayMode: String = "vertical",

        @SerializedName("localizedContent")
        val localizedContent: List<LocalizedContent> = emptyList()
)
