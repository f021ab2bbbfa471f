/*
 * Pairs each IELTS band from 1 to 9 with its ability label.
 */
package us.brinonex.elsa.screens.home.fragment.progress

/**
 * The IELTS bands with the ability each one names.
 */
enum class IeltsScoreEnum(val score: Int, val ability: String) {
    BAND_1(1, "Non user"),
    BAND_2(2, "Intermittent user"),
    BAND_3(3, "Extremely limited user"),
    BAND_4(4, "Limited user"),
    BAND_5(5, "Modest user"),
    BAND_6(6, "Competent user"),
    BAND_7(7, "Good user"),
    BAND_8(8, "Very good user"),
    BAND_9(9, "Expert user");

    companion object {
        /**
         * Searches the nine bands in order. A score outside 1..9, such as 0 or 10, gives null.
         */
        fun fromScore(score: Int): IeltsScoreEnum? = values().firstOrNull { it.score == score }
    }
}
