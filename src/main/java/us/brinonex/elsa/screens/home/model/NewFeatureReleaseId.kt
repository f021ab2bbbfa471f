package us.brinonex.elsa.screens.home.model

enum class NewFeatureReleaseId(val featureId: String) {
    CUSTOM_LIST("custom_list"),
    INVITE_FRIEND("invite_friend"),
    COACH("coach"),
    VIP_EVENT("vip_event");

    companion object {
        /**
         * Exact, case-sensitive match on the id; null or unknown ids give false, so only these
         * four are supported.
         */
        fun isFeatureSupported(featureId: String?): Boolean {
            for (feature in values()) {
                if (feature.featureId == featureId) {
                    return true
                }
            }
            return false
        }
    }
}
