package us.brinonex.elsa.screens.home.model

/**
 * Row kinds for a list that mixes header titles with learned exercises.
 */
enum class ItemType {
    HEADER_TITLE, LEARNED_EXERCISE
}
