package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this without calling the constructor unless every parameter has a default. The
 * defaults here give a no-arg constructor, so keys missing from the JSON keep these values instead
 * of null.
 */
class Key1V3PopupModel(@SerializedName("version")
                       val version: String? = "",

                       @SerializedName("bg_image")
                       val bgImage: String? = "",

                       @SerializedName("elsa_logo_image")
                       val elsaLogoImage: String? = "",

                       @SerializedName("title_text_color")
                       val titleTextColor: String? = "",

                       @SerializedName("cancel_button_color")
                       val cancelButtonColor: String? = "",

                       @SerializedName("content")
                       val content: List<Key1Content>? = ArrayList<Key1Content>()
)
