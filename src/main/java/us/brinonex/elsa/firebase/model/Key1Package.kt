package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable with a "" default, so a JSON key that is missing reads as "", while an
 * explicit JSON null stays null.
 */
class Key1Package(
    @SerializedName("banner_text")
    val bannerText: String? = "",
    @SerializedName("button_text")
    val buttonText: String? = "",
    @SerializedName("button_link")
    val buttonLink: String? = "",
    @SerializedName("image")
    val image: String? = "",
    @SerializedName("discount")
    val discount: String? = "",
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("description")
    val description: String? = ""
)
