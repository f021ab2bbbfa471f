package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Finished-game data for conversation games; the convo entries are kept beside the common result
 * entries, not in place of them.
 */
public class ConvoFinishedGameData extends FinishedGameData {

    @SerializedName("convo_game_result_entries")
    private final List<ConvoGameResultEntry> convoGameResultEntries;

    public ConvoFinishedGameData(String moduleId, String lessonId, GameType gameType, List<GameResultEntry> resultEntries,
                                 List<ConvoGameResultEntry> convoGameResultEntries, int currentScore, float nativeScorePercentage,
                                 float overallNativeScorePercentage, String lessonDifficultyLevel, int orderId, int stars) {
        // All shared fields go to FinishedGameData unchanged, in the same order as its
        // constructor.
        super(moduleId, lessonId, gameType, resultEntries, currentScore, nativeScorePercentage, overallNativeScorePercentage, lessonDifficultyLevel, orderId, stars);
        this.convoGameResultEntries = convoGameResultEntries;
    }

    public List<ConvoGameResultEntry> getConvoGameResultEntries() {
        return convoGameResultEntries;
    }
}
