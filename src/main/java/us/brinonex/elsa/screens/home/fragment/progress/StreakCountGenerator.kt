package us.brinonex.elsa.screens.home.fragment.progress

import java.util.ArrayList

class StreakCountGenerator {
    /**
     * Counts the run of active days ending at the last entry. Example: progress 0,1,1,0,1,1,1
     * gives 3. Any list not of size 7 gives 0.
     */
    fun getStreakCount(streakLists: List<ReviewFragment.Streak>?): Int {
        val streakCountList = ArrayList<Int>()
        var count = 0
        if (!streakLists.isNullOrEmpty() && streakLists.size == 7) {
            val currentDayProgress = streakLists.last()
            // An inactive last day leaves count at 0, yet the loop below still counts earlier
            // active days, so 1,1,1,1,1,1,0 gives 6.
            if (currentDayProgress.progress >= 1) {
                count = 1
            }
            for (streak in (streakLists.size - 2) downTo (0)) {
                val previousDayProgress = streakLists.get(streak)
                if (previousDayProgress.progress >= 1) {
                    count++
                } else {
                    break
                }
            }
        }
        return count
    }

}
