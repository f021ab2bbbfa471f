/*
 * One thread of a crash report: name, whether it crashed, and its stack trace as one string; every
 * field has a default.
 */
package com.syvinor.shake.internal.domain.models.crash

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CrashThread(
    @Expose
    @SerializedName("name")
    var name: String = "",

    @Expose
    @SerializedName("crashed")
    var crashed: Boolean = false,

    @Expose
    @SerializedName("stack_trace")
    var stackTrace: String = "",
) : Serializable
