package us.brinonex.elsa.learning.model

import com.google.gson.annotations.SerializedName

import us.brinonex.elsa.game.GameType

/**
 * Gson model of one finished lesson; the snake_case names must match the stored or sent JSON keys.
 */
data class LearnedLesson(
    @SerializedName(
        "last_played_time_millis"
    ) var lastPlayedTimeMillis: String = "",
    @SerializedName(
        "module_id"
    ) var moduleId: String? = "",
    @SerializedName(
        "lesson_id"
    ) var lessonId: String? = "",
    @SerializedName(
        "lesson_numeric_id"
    ) var lessonNumericId: Int? = 0,
    @SerializedName(
        "game_type"
    ) var gameType: GameType? = null,
    @SerializedName(
        "total_points"
    ) var totalPoints: Int? = 0,
    @SerializedName(
        "regular_score"
    ) var regularScore: Int? = -1,
    @SerializedName(
        "advanced_score"
    ) var advancedScore: Int? = -1,
    @SerializedName(
        "eps_score"
    ) var epsScore: Int? = -1,
    @SerializedName(
        "ons_score"
    ) var onsScore: Int? = -1,
    @SerializedName(
        "ns_score"
    ) var nsScore: Int? = -1,
    @SerializedName(
        "wss_score"
    ) var wssScore: Int? = -1,
    @SerializedName(
        "sis_score"
    ) var sisScore: Int? = -1,
    @SerializedName(
        "lis_score"
    ) var lisScore: Int? = -1,
    @SerializedName(
        "fls_score"
    ) var flsScore: Int? = -1,
    @SerializedName(
        "lnk_score"
    ) var lnkScore: Int? = -1,
    @SerializedName(
        "drp_score"
    ) var drpScore: Int? = -1
) {

}
