/*
 * Both values are nullable with null defaults, so a missing data object and a missing id both read
 * as null.
 */
package us.brinonex.elsa.api.general.server.model

import com.google.gson.annotations.SerializedName

/**
 * Branch link look-up answer: data.id is the reference id of the link.
 */
data class BranchRefLinkInfo(
        @SerializedName("data")
        val data: BranchRefData? = null
)

data class BranchRefData(
        @SerializedName("id")
        val id: String? = null
)
