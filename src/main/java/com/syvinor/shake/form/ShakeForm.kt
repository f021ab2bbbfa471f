package com.syvinor.shake.form

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** Form that will be displayed on submit idea/chat screen */
@Keep
class ShakeForm(
    @SerializedName("components")
    @Expose
    var components: List<ShakeFormComponent>
)
