package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A file already uploaded, named by the url the server gave it.
 */
class RemoteShakeFile(
    @Expose
    @SerializedName("url")
    var url: String?
) : Serializable
