package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This has the same fields as RegisterUserResponse, and missing keys also stay null.
 */
class UpdateUserResponse {

    @SerializedName(value = "end_user_id")
    @Expose
    var endUserId: String? = null

    @SerializedName(value = "id")
    @Expose
    var id: String? = null

    @SerializedName(value = "metadata_")
    @Expose
    var metadata: Map<String, String>? = null

}
