package us.brinonex.elsa.level;

import us.brinonex.elsa.game.GameType;

/**
 * Holds a level's fixed identity (category, id, info, game type) plus mutable progress: unlock
 * state, score and native speaker percentage.
 */
public class Level {
    private final LevelCategory levelCategory;
    private final int levelId;
    private final LevelInfo levelInfo;
    private final GameType gameType;
    private boolean isUnlocked;
    private int levelScore;
    private float nativeSpeakerPercentage;

    public Level(LevelCategory levelCategory,int levelId, LevelInfo levelInfo, GameType gameType, boolean isUnlocked) {
        this.levelCategory = levelCategory;
        this.levelId = levelId;
        this.levelInfo = levelInfo;
        this.gameType = gameType;
        this.isUnlocked = isUnlocked;
        // Score and percentage always start at zero and change only through their setters, never
        // from the constructor.
        this.levelScore = 0;
        this.nativeSpeakerPercentage = 0;
    }

    public int getLevelId() {
        return levelId;
    }

    public LevelInfo getLevelInfo() {
        return levelInfo;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }

    public void setLevelScore(int levelScore) {
        this.levelScore = levelScore;
    }

    public void setNativeSpeakerPercentage(float nativeSpeakerPercentage){
        this.nativeSpeakerPercentage = nativeSpeakerPercentage;
    }

    public float getNativeSpeakerPercentage() {
        return nativeSpeakerPercentage;
    }

    public int getLevelScore() {
        return levelScore;
    }

    public GameType getGameType() {
        return gameType;
    }

    public LevelCategory getLevelCategory() {
        return levelCategory;
    }
}
