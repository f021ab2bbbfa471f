package us.brinonex.elsa.screens.home.model

import com.google.gson.annotations.SerializedName

/**
 * Both rewards default to "$5" when built with those arguments left out.
 */
class PaidReferralPriceInfo(@SerializedName("lang") val lang: String? = "",
                            @SerializedName("referrer_reward") val referrerReward: String? = "$5",
                            @SerializedName("friends_reward") val friendsReward: String? = "$5") {
}
