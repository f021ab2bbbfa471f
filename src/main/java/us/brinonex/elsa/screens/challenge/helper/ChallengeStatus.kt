package us.brinonex.elsa.screens.challenge.helper

import us.brinonex.elsa.utils.StringUtils

enum class ChallengeStatus(val stastus: String) {
    PENDING("pending"),
    ACTIVE("active"),
    FINISHED("finished");

    companion object {
        /**
         * Null or empty status gives null, as does any string that matches no entry exactly.
         */
        fun fromStatus(status: String?): ChallengeStatus? {
            if (status.isNullOrEmpty())
                return null
            values().forEach {
                if (StringUtils.equals(it.stastus, status))
                    return it
            }
            return null
        }
    }
}
