/*
 * A permission name with whether it was granted; isGranted starts false and is written as
 * "granted".
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Permission(
    @Expose
    @SerializedName("name")
    var name: String
) : Serializable {
    @Expose
    @SerializedName("granted")
    var isGranted: Boolean = false
}
