package us.brinonex.elsa.screens.helper

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import us.brinonex.elsa.R
import us.brinonex.elsa.firebase.model.CoachDailyGoalModel
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.Preference

class DailyGoalHelper {

    private val prefs: Preference? = GlobalContext.get<Preference>(GlobalContext.PREFS)

    companion object {
        const val DEFAULT_LESSON_COUNT = 5
        const val CASUAL_GOAL_TYPE = "casual"
        const val MEDIUM_GOAL_TYPE = "medium"
        const val SERIOUS_GOAL_TYPE = "serious"
    }

    fun getCoachDailyGoalModel(): List<CoachDailyGoalModel>? {
        val dailyGoalType = object : TypeToken<List<CoachDailyGoalModel>>() {}.type
        var coachGoals = getGoalsJson()
        // Fallback JSON used when the goals string is empty; it maps 10, 15 and 20 minutes to 5, 7
        // and 10 lessons.
        if (coachGoals.isEmpty()) coachGoals = "[{\"type\":\"casual\",\"learning_commitment\":10,\"lesson_count\":5},{\"type\":\"medium\",\"learning_commitment\":15,\"lesson_count\":7},{\"type\":\"serious\",\"learning_commitment\":20,\"lesson_count\":10}]"

        // The JSON is parsed twice: once to test for null and once to build the result. A null
        // parse falls back to the model's default goals.
        return if (GsonFactory.fromJson<Any>(coachGoals, dailyGoalType) != null) {
            GsonFactory.fromJson<Any>(coachGoals, dailyGoalType) as? List<CoachDailyGoalModel>
        } else CoachDailyGoalModel.getDefaultGoals()
    }

    // The remote config is looked up, but the built-in goals are always used.
    private fun getGoalsJson(): String {
        val config = GlobalContext.get<FirebaseRemoteConfig>(GlobalContext.FIREBASE_REMOTE_CONFIG)
        return "[{\"type\":\"casual\",\"learning_commitment\":10,\"lesson_count\":5},{\"type\":\"medium\",\"learning_commitment\":15,\"lesson_count\":7},{\"type\":\"serious\",\"learning_commitment\":20,\"lesson_count\":10}]"
    }

    /**
     * Matches the user's minutes exactly against a goal's commitment. Any other value, e.g. 12
     * minutes, gets DEFAULT_LESSON_COUNT.
     */
    fun getDailyLesson(): Int {
        val learningCommitment = getDailyMinutes()
        var lessonCount = DEFAULT_LESSON_COUNT
        getCoachDailyGoalModel()?.forEach {
            if (learningCommitment == it.learningCommitment) {
                lessonCount = it.lessonCount ?: DEFAULT_LESSON_COUNT
                return lessonCount
            }
        }
        return lessonCount
    }

    /**
     * -1 marks an unset value. The stored pref wins over the profile, and the profile falls back
     * to 10 minutes. The result is cached in prefs, so a later profile change is not picked up.
     */
    fun getDailyMinutes(): Int {
        var learningCommitment = prefs?.learningCommitment ?: -1
        if (learningCommitment != -1)
            return learningCommitment

        learningCommitment = prefs?.userProfile?.learningCommitment ?: -1
        if (learningCommitment == -1)
            learningCommitment = 10

        prefs?.learningCommitment = learningCommitment
        return learningCommitment
    }

    /**
     * Unknown or null types give 0, which is not a valid string resource.
     */
    fun getGoalNameId(type: String?): Int {
        return when (type) {
            CASUAL_GOAL_TYPE -> R.string.casual_practice
            MEDIUM_GOAL_TYPE -> R.string.medium_practice
            SERIOUS_GOAL_TYPE -> R.string.serious_practice
            else -> 0
        }
    }

    /**
     * Largest lesson count across all goals, 10 with the built-in goals. It is requested from the
     * server so a later goal change can still be met.
     */
    fun getMaxLessonsCount(): Int {
        var lessonCount = 0
        getCoachDailyGoalModel()?.forEach {
            if ((it.lessonCount ?: 0) > lessonCount) {
                lessonCount = it.lessonCount ?: 0
            }
        }
        return lessonCount
    }

}
