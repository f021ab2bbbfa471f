package us.brinonex.elsa.contents.model;

import us.brinonex.elsa.contents.model.Challenge.Challenge;

/**
 * One day's challenge with its id, date string and game type; the date is kept as given and never
 * parsed.
 */
public class WordADayContent {
    private final String challengeId;
    private final String date;
    private final String gameType;
    private final Challenge challenge;

    public WordADayContent(final String challengeId,
                           final String date,
                           final String gameType,
                           final Challenge challenge) {
        this.challengeId = challengeId;
        this.date = date;
        this.gameType = gameType;
        this.challenge = challenge;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public String getDate() {
        return date;
    }

    public Challenge getChallenge() {
        return challenge;
    }

    /**
     * The game type is a free string, and nothing here checks it against any known set.
     */
    public String getGameType() {
        return gameType;
    }
}
