package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

data class PaywallToUse(
        @SerializedName("id")
        val id: String = PaywallId.PAYWALL_CURRENT.id
)
