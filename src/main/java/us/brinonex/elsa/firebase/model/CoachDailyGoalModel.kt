package us.brinonex.elsa.firebase.model

import com.google.gson.annotations.SerializedName

/**
 * Defaults apply only through Kotlin constructors; Gson may still leave fields null when keys are
 * absent.
 */
data class CoachDailyGoalModel(
        @SerializedName("type") var type: String? = "",
        @SerializedName("learning_commitment") var learningCommitment: Int? = 0,
        @SerializedName("lesson_count") var lessonCount: Int? = 0
) {
    companion object {
        /**
         * Returns a new mutable list on each call, ordered casual, medium, serious, so callers may
         * modify it without affecting others.
         */
        fun getDefaultGoals(): List<CoachDailyGoalModel> {
            val list: ArrayList<CoachDailyGoalModel> = ArrayList()
            list.add(CoachDailyGoalModel("casual", 10, 5))
            list.add(CoachDailyGoalModel("medium", 15, 7))
            list.add(CoachDailyGoalModel("serious", 20, 10))
            return list
        }
    }
}
