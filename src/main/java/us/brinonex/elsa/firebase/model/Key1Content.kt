package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults give Gson a no-arg constructor, so absent keys keep "" or an empty list. An explicit
 * JSON null still overwrites them, which is why every type is nullable.
 */
class Key1Content(
    @SerializedName("lang")
    val lang: String? = "",
    @SerializedName("title")
    val title: String? = "",
    @SerializedName("packages")
    val packages: List<Key1Package>? = ArrayList(),
    @SerializedName("cancel_text")
    val cancelText: String? = "",
    @SerializedName("benefit_header")
    val benefitHeader: List<String>? = ArrayList(),
    @SerializedName("benefits")
    val content: List<ProPopupBenefit>? = ArrayList()
) {
    companion object {
        /**
         * Fallback used when no remote content is available. It builds a new instance on each
         * call, so callers can't share or change one copy. It holds one package, and benefitHeader
         * has three labels, matching each benefit's text plus its left and right icon.
         */
        fun getDefaultKey1Content(): Key1Content {
            return Key1Content(
                lang = "en",
                title = "Special offer for Lingo Pro. Become fluent faster!",
                cancelText = "Continue with limited plan",
                packages = arrayListOf(
                    Key1Package(
                        title = "LINGO PRO for 1 Year",
                        description = "1-year voucher",
                        discount = "-20%",
                        image = "https://content-media.lingomedia.example/_extras_/ot/c-images.jpg",
                        buttonText = "Purchase",
                        bannerText = "Best Savings!",
                        buttonLink = "https://www.lingoapp.example/appspecial"
                    )
                ),
                benefitHeader = arrayListOf("FEATURES", "LIMITED", "PRO"),
                content = arrayListOf(
                    ProPopupBenefit(
                        text = "Lessons on popular topics",
                        leftIcon = "2000+",
                        rightIcon = "25"
                    ), ProPopupBenefit(
                        text = "Custom learning plan",
                        leftIcon = "check_icon",
                        rightIcon = "lock_icon"
                    ), ProPopupBenefit(
                        text = "Video lessons",
                        leftIcon = "check_icon",
                        rightIcon = "lock_icon"
                    ), ProPopupBenefit(
                        text = "Real-life conversations",
                        leftIcon = "check_icon",
                        rightIcon = "lock_icon"
                    )
                )
            )
        }
    }
}
