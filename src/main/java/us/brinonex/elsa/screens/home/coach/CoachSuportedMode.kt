package us.brinonex.elsa.screens.home.coach

import us.brinonex.elsa.firebase.model.CoachV3Mode
import us.brinonex.elsa.utils.StringUtils

/**
 * Each constant carries the string type used to match a mode; FTUE's type differs from its name,
 * so lookups must go through type.
 */
enum class CoachSuportedMode(val type: String) {
    FTUE("DOD7"),
    RECOMMENDED("recommended"),
    ASSESSMENT("assessment"),
    GAME_TYPE("game_type"),
    REVIEW("review");

    companion object {
        /**
         * Same content as the recommended mode except the type fields, which use FTUE's type
         * instead.
         */
        fun getFTUEMode(): CoachV3Mode {
            return CoachV3Mode(
                false,
                1,
                FTUE.type,
                FTUE.type,
                "coach_v3_recommended_title",
                "coach_v3_recommended_desc", emptyList(),
                "https://content-media.example/_extras_/coach/coach_v3_recom_small_ic.png",
                "https://content-media.example/_extras_/coach/coach_v3_reccom_large_ic.png",
                "", "", "", "",
                false, false,
                0,
                0
            )
        }

        fun getRecommendedMode(): CoachV3Mode {
            return CoachV3Mode(
                false,
                1,
                RECOMMENDED.type,
                RECOMMENDED.type,
                "coach_v3_recommended_title",
                "coach_v3_recommended_desc", emptyList(),
                "https://content-media.example/_extras_/coach/coach_v3_recom_small_ic.png",
                "https://content-media.example/_extras_/coach/coach_v3_reccom_large_ic.png",
                "", "", "", "",
                false, false,
                0,
                0
            )
        }

        /**
         * Linear scan over all modes, comparing each type string with the given one; returns null
         * when nothing matches, so callers must handle an unknown or null type.
         */
        fun fromType(type: String?): CoachSuportedMode? {
            for (me in values()) {
                if (StringUtils.equals(me.type, type)) {
                    return me
                }
            }
            return null
        }
    }
}
