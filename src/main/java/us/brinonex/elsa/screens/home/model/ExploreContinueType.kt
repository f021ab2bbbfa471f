package us.brinonex.elsa.screens.home.model

enum class ExploreContinueType(val type: String) {
    PLANET("planet"), TOPIC("topic");

    companion object {
        /**
         * Exact, case-sensitive match on the string; null or any unknown value returns null.
         */
        fun fromContinueType(type: String?): ExploreContinueType? {
            for (continueType in values()) {
                if (continueType.type == type) {
                    return continueType
                }
            }
            return null
        }
    }
}
