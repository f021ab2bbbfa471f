package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these by JSON key, so the serialized names must match the config payload; a missing
 * key can leave a non-null property holding null.
 */
data class GetProPopupKey2Model(
    @SerializedName("lang")
    val language: String,
    @SerializedName("button_text")
    val buttonText: String,
    @SerializedName("button_link")
    val buttonLink: String,
    @SerializedName("button_under_text")
    val buttonUnderText: String,
    @SerializedName("benefit1_text")
    val benefitText1: String,
    @SerializedName("benefit2_text")
    val benefitText2: String,
    @SerializedName("content")
    val content: List<GetProPopupKey2Content>,
) {
    companion object {
        /**
         * Builds a complete English fallback with exactly one content entry, for use when no
         * config value is available.
         */
        fun getDefault(): GetProPopupKey2Model {
            val list = ArrayList<GetProPopupKey2Content>()
            list.add(
                GetProPopupKey2Content(
                    "Discount", "80% OFF today", "Upgrade now to access all PRO features",
                    "https://content-media.example/_extras_/pro_popup_key2_bg.png", "key"
                )
            )
            return GetProPopupKey2Model(
                "en", "See Offer", "https://www.appsite.example/appspecial", "Skip",
                "Unlimited access to all lessons", "Weekly delivery of new lessons", list
            )
        }
    }
}
