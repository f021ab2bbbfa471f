package us.brinonex.elsa.screens.challenge.helper

import us.brinonex.elsa.utils.StringUtils

enum class ChallengeType(val type: String) {
    COMPLETE_LESSON("complete_lesson"),
    CREATE_STUDY_SET("create_study_set"),
    INVITE_FRIEND("invite_friend"),
    PRACTICE_MINUTES("practice_minutes");

    companion object {
        /**
         * Exact match against the type strings; null, empty or unknown types give null.
         */
        fun from(type: String?): ChallengeType? {
            if (type.isNullOrEmpty())
                return null
            values().forEach {
                if (StringUtils.equals(it.type, type))
                    return it
            }
            return null
        }

        /**
         * True only when from(type) would return an entry, so challenges of unknown types are
         * skipped by getActiveChallenge.
         */
        fun isSupportedType(type: String?): Boolean {
            if (type.isNullOrEmpty())
                return false
            values().forEach {
                if (StringUtils.equals(it.type, type))
                    return true
            }
            return false
        }
    }
}
