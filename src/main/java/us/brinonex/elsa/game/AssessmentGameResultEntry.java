package us.brinonex.elsa.game;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;

/**
 * Assessment result entry; it adds sound paths and phoneme lists to the common GameResultEntry
 * fields.
 */
public class AssessmentGameResultEntry extends GameResultEntry {

    @SerializedName("elsa_sound_path")
    private final String elsaSoundPath;

    @SerializedName("user_sound_path")
    private final String userSoundPath;

    @SerializedName("all_phonemes")
    private final List<Phoneme> allPhonemes;

    @SerializedName("focused_phonemes")
    private final List<Phoneme> focusedPhonemes;

    public AssessmentGameResultEntry(
            String streamId, int exerciseId, int questionIndex, String streamSentence,
            int totalScore, float totalNativeScore, float overallNativeScorePercentage,
            float totalNativeScoreUser, float overallNativeScorePercentageUser,
            int challengeCount,
            String elsaSoundPath, String userSoundPath,
            List<Phoneme> allPhonemes, List<Phoneme> focusedPhonemes,
            Float targetPhonesScorePercentage, Integer targetPhonesScoreCount,
            Float wordStressScorePercentage, Integer wordStresScoreCount,
            Float targetStressScorePercentage, Integer targetStressScoreCount,
            Float sentenceProminenceScorePercentage, Integer sentenceProminenceScoreCount,
            Float sentenceFluencyScorePercentage, int maxScore) {
        // The parent always gets new empty lists for answer phonemes, result phonemes and stress
        // markers, never null, so its getters return empty lists for this type.
        super(streamId, exerciseId, questionIndex, streamSentence, totalScore, totalNativeScore,
                overallNativeScorePercentage, totalNativeScoreUser, overallNativeScorePercentageUser,
                challengeCount, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(),
                targetPhonesScorePercentage, targetPhonesScoreCount, wordStressScorePercentage, wordStresScoreCount, targetStressScorePercentage,
                targetStressScoreCount, sentenceProminenceScorePercentage, sentenceProminenceScoreCount, sentenceFluencyScorePercentage, maxScore);
        // Passed without the intonation span, so the parent's getIntonationResultSpan() returns
        // null.
        this.elsaSoundPath = elsaSoundPath;
        this.userSoundPath = userSoundPath;
        this.allPhonemes = allPhonemes;
        this.focusedPhonemes = focusedPhonemes;
    }

    public List<Phoneme> getAllPhonemes() {
        return allPhonemes;
    }

    public String getElsaSoundPath() {
        return elsaSoundPath;
    }

    public List<Phoneme> getFocusedPhonemes() {
        return focusedPhonemes;
    }

    public String getUserSoundPath() {
        return userSoundPath;
    }
}
