package us.brinonex.elsa.screens.helper

// Types
enum class EventHudType(val type: String) {
    /**
     * String identifiers for event types; ROCKET shares its value with ICON_LINK_ROCKET.
     */
    ROCKET("rocket"),
    DISCOUNT("discount"),
    WORD_LIST("word_list")
}
