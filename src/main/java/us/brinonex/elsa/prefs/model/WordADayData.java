/*
 * Wraps one WordADayChallengeHolder in a final field. The constructor does not check it, so the
 * held challenge may be null.
 */
package us.brinonex.elsa.prefs.model;

import us.brinonex.elsa.screens.word.a.day.WordADayChallengeHolder;

/**
 * The stored word-a-day state: the challenge of the last day it was offered.
 */
public class WordADayData {
    private final WordADayChallengeHolder challengeHolder;

    public WordADayData(WordADayChallengeHolder challengeHolder) {
        this.challengeHolder = challengeHolder;
    }

    public WordADayChallengeHolder getChallengeHolder() {
        return challengeHolder;
    }
}
