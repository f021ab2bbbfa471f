package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CustomField(
    @SerializedName("type") @Expose val type: String?,
    @SerializedName("label") @Expose val label: String?,
    @SerializedName("value") @Expose val value: String?
) : Serializable
