package us.brinonex.elsa.screens.onboarding

/**
 * Each constant carries its version string, e.g. V4_2 holds "4.2".
 */
enum class OnBoardingVersion(val version: String) {
    V4("4.1"),
    V4_2("4.2");

    companion object {
        /**
         * The version the remote config puts users on now.
         */
        @JvmStatic
        fun current(): String = OnBoardingHandler.getOnBoardingVersion()

        @JvmStatic
        fun legacy(): String = V4.version
    }
}
