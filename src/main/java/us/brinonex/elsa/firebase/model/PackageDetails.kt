package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * All defaults present, so Gson keeps "" for absent keys; an explicit JSON null still gives null.
 */
class PackageDetails(
    @SerializedName("package")
    val packageItem: String? = "",

    @SerializedName("title_text")
    val titleText: String? = "",

    @SerializedName("description_text")
    val descriptionText: String? = "",

    @SerializedName("price_suffix")
    val priceSuffix: String? = "",

    @SerializedName("banner_text")
    val bannerText: String? = ""
)
