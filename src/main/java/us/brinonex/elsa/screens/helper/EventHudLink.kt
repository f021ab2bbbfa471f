package us.brinonex.elsa.screens.helper

// Event Link Types
enum class EventHudLink(val link: String) {
    DISCOUNT("unlock-elsa-pro"),
    WORD_LIST("word-list"),
    REFER_FRIEND("refer-friend"),
    KARAOKE_EVENT("karaoke-event"),
    VIDEO_CONVERSATION("video-conversations"),
    UPGRADE_TO_PRO_POPUP_KEY1("upgrade-to-pro-popup-key1"),
    DEFAULT("default");

    companion object {
        /**
         * Exact, case-sensitive match on the link string; null or unmatched input maps to DEFAULT.
         */
        fun getLink(link: String?): EventHudLink? {
            EventHudLink.values().forEach {
                if (it.link == link) {
                    return it
                }
            }

            return DEFAULT
        }
    }
}
