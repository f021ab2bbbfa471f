package us.brinonex.elsa.screens.word.a.day;

/**
 * Mutable progress for one day's challenge; only the finished flag and counters change after
 * construction.
 */
public class WordADayChallengeHolder {
    private final String challengeJson;
    private final String day;
    private boolean isFinished;
    private int tryCount;
    private int skipCount;

    public WordADayChallengeHolder(String challengeJson, String day, boolean isFinished, int tryCount, int skipCount) {
        this.challengeJson = challengeJson;
        this.day = day;
        this.isFinished = isFinished;
        this.tryCount = tryCount;
        this.skipCount = skipCount;
    }

    public String getChallengeJson() {
        return challengeJson;
    }

    public String getDay() {
        return day;
    }

    public int getTryCount() {
        return tryCount;
    }

    /**
     * Counts grow without an upper limit; callers decide what a count means.
     */
    public void onTry() {
        this.tryCount += 1;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void onSkip() {
        this.skipCount += 1;
    }

    /**
     * Finishing is one-way; nothing here clears the flag.
     */
    public void onFinished() {
        this.isFinished = true;
    }

    public boolean isFinished() {
        return this.isFinished;
    }
}
