package us.brinonex.elsa.screens.home.model

import com.google.gson.annotations.SerializedName

/**
 * The price list is nullable and has no default, so callers must handle null.
 */
class PaidReferralModel(@SerializedName("enabled") val enabled: Boolean? = false,
                        @SerializedName("price") val priceInfo: List<PaidReferralPriceInfo>?) {
}
