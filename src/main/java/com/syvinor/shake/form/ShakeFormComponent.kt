package com.syvinor.shake.form

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.syvinor.shake.internal.ClockHolder

/** Form components are used to display fields on submit idea/chat form */
@Keep
open class ShakeFormComponent(
    @SerializedName("type")
    @Expose
    val type: String,
    // Don't serialize
    val id: Int = ClockHolder.getClock(),
)
