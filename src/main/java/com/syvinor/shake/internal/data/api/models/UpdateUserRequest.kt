package com.syvinor.shake.internal.data.api.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.SkipNullFields

/**
 * The metadata field carries SkipNullFields, so a null map is left out of the update body instead
 * of being sent.
 */
data class UpdateUserRequest(

    @SerializedName(value = "end_user_id")
    @Expose
    var endUserId: String? = null,

    @SerializedName(value = "metadata_")
    @Expose
    @SkipNullFields
    var metadata: Map<String, String>? = null,

    @SerializedName(value = "device_token")
    @Expose
    var token: String? = null,

    )
