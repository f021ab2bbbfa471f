package us.brinonex.elsa.screens.onboarding

import us.brinonex.elsa.R

enum class LearningPurpose(val id: String, val value: String, val stringId: Int) {
    TRAVEL("travel", "Travel", R.string.travel),
    JOB_OPPORTUNITIES("job_opportunities", "Job Opportunities", R.string.job_opportunities),
    EDUCATION("education", "Education", R.string.education),
    LIVE_AND_WORK_ABROAD("live_and_work_abroad", "Live & Work Abroad", R.string.live_work_abroad),
    CULTURE_AND_ENTERTAINMENT("culture_and_entertainment", "Culture & Entertainment", R.string.culture_and_entertainment),
    OTHER("other", "Other", R.string.other);

    companion object {
        /**
         * Matches on the display value, not the id, e.g. "Live & Work Abroad" gives
         * "live_and_work_abroad".
         */
        fun getId(value: String?): String {
            for (purpose in values()) {
                if (value == purpose.value) {
                    return purpose.id
                }
            }
            // Empty string when nothing matches, including a null value.
            return ""
        }
    }
}
