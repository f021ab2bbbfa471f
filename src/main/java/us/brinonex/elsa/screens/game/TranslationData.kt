package us.brinonex.elsa.screens.game

/**
 * Every field defaults to empty, so a partial translation can be built with named arguments.
 */
data class TranslationData(
        val desEn: String? = "",
        val desMotherTongue: String? = "",
        var langMotherTongue: String? = "",
        val contentExample: String? = "",
        var convTranslationAnswer: String? = "",
        var convTranslationQuestion: String? = "")
