package app.billing

import com.google.gson.annotations.SerializedName

/**
 * Field names are pinned with SerializedName so stored or parsed JSON keeps these keys even if
 * properties are renamed.
 */
data class PricingPhaseLocal(
    @SerializedName("priceAmountMicros")
    val priceAmountMicros: Long,
    @SerializedName("priceCurrencyCode")
    val priceCurrencyCode: String,
    @SerializedName("formattedPrice")
    val formattedPrice: String,
    @SerializedName("billingPeriod")
    val billingPeriod: String,
    @SerializedName("recurrenceMode")
    val recurrenceMode: Int,
    @SerializedName("billingCycleCount")
    val billingCycleCount: Int
)
