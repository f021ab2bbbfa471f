/*
 * Gson model holding one url, which may be null.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RemoteUrl(
    @Expose
    @SerializedName("url")
    val url: String?
)
