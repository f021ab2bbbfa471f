package us.brinonex.elsa.screens.onboarding.v2

enum class PracticeGoal(val minutes: Int, val lessonsCount: Int) {
    CASUAL_PRACTICE(5, 3),
    MEDIUM_PRACTICE(10, 5),
    SERIOUS_PRACTICE(15, 7);

    companion object {
        /**
         * Exact match on minutes, e.g. 10 gives 5 lessons; any other value, such as 7, gives -1.
         */
        fun getLessonsCount(minutes: Int): Int {
            for (goal in PracticeGoal.values()) {
                if (goal.minutes == minutes) {
                    return goal.lessonsCount
                }
            }
            return -1
        }
    }
}
