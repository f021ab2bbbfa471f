package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each field by its SerializedName key. With no defaults and no no-arg constructor, a
 * key missing from the JSON leaves that field null despite its non-null type.
 */
class Key1V2PopupModel(
        @SerializedName("lang")
        val language: String,
        @SerializedName("version")
        val version: String,
        @SerializedName("person_info")
        val personInfo: MutableList<PersonDetail>,
        @SerializedName("title_text")
        val titleText: String,
        @SerializedName("subtitle_text")
        val subtitleText: String,
        @SerializedName("button_text")
        val buttonText: String,
        @SerializedName("button_above_text")
        val buttonAboveText: String,
        @SerializedName("button_link")
        val buttonLink: String,
        @SerializedName("no_button_text")
        val noButtonText: String
)
