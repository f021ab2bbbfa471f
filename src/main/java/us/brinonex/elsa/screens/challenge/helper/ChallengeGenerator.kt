package us.brinonex.elsa.screens.challenge.helper

import us.brinonex.elsa.api.firebase.firestore.model.week.challenge.Challenge

class ChallengeGenerator {

    /**
     * Returns the first challenge in list order whose type is supported and whose status is
     * "active"; later active ones are ignored. A null or empty list gives null.
     */
    fun getActiveChallenge(challenges: List<Challenge>?): Challenge? {
        challenges?.forEach { challenge ->
            val challengeType = ChallengeType.isSupportedType(challenge.type)
            val isActive = ChallengeStatus.fromStatus(challenge.status) == ChallengeStatus.ACTIVE
            if (challengeType && isActive) {
                return challenge
            }
        }
        return null
    }

    fun getChallengeFromId(id: Int, challenges: List<Challenge>?): Challenge? {
        challenges?.forEach { challenge ->
            if (challenge.id == id) {
                return challenge
            }
        }
        return null
    }

    /**
     * The next challenge is the one whose id is the active id plus one, so ids must be
     * consecutive. Active id 3 looks up id 4; no active challenge or no id 4 gives null.
     */
    fun getNextChallenge(challenges: List<Challenge>?): Challenge? {
        return getActiveChallenge(challenges)?.run {
            getChallengeFromId(this.id + 1, challenges)
        }
    }
}
