package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The colour comes from the API's "background_color" field. Both fields stay null when absent.
 */
internal data class ApiBranding(
    @Expose
    @SerializedName("background_color")
    var color: String? = null,
    @Expose
    @SerializedName("slogan")
    var slogan: String? = null
) : Serializable
