/*
 * Three lists of readings, memory, cpu and orientation, each reading a free-form map from string
 * keys to values; all start empty.
 */
package com.syvinor.shake.internal.domain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Device readings recorded shortly before a report.
 */
class BlackBox : Serializable {
    /**
     * Values are typed Any, so Gson picks each entry's JSON type from its runtime class.
     */
    @Expose
    @SerializedName("memory")
    var memory: MutableList<Map<String, Any>> = mutableListOf()

    @Expose
    @SerializedName("cpu")
    var cpu: MutableList<Map<String, Any>> = mutableListOf()

    @Expose
    @SerializedName("orientation")
    var orientation: MutableList<Map<String, Any>> = mutableListOf()
}
