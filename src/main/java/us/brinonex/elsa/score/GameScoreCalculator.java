package us.brinonex.elsa.score;

import android.annotation.SuppressLint;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType;
import us.brinonex.elsa.speech.api.model.receiver.StressMarkerScoreType;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker;
import us.brinonex.elsa.utils.ListUtils;

/**
 * Computes the score, the native-score totals and the per-phoneme or per-stress-marker results for
 * one attempt; all of it is fixed in the constructor and only read back through the getters.
 */
public class GameScoreCalculator {
    //Content stress markers or phones.
    private final GenericContent content;
    //Game type/subtype
    private final GameType gameType;
    // Speech recorder result
    private final SpeechRecorderResult speechResult;
    //Game summary tracker
    private final GameSummaryTracker summaryTracker;
    //Record score type
    private final ScoreType scoreType;
    //Overall (native) score percentage. This is the progress bar percentage.
    private final float overallScorePercentage;
    //Overall (native) score percentage for user.
    private final float overallScorePercentageUser;
    //Sentence prominence score percentage. Used to display the sentence prominence score percentage.
    private Float sentenceProminenceScorePercentage;
    //To drop the words that contains speech errors.
    private List<WordStressMarker> resultStressMarkers = new ArrayList<>();
    //To drop the phonemes that contains speech errors.
    private List<Phoneme> resultPhonemes = new ArrayList<>();
    private List<Phoneme> scoredPhonemes = new ArrayList<>();
    //Full set of phonemes to paint the UI with.
    private List<Phoneme> fullPhonemesWithResult = new ArrayList<>();
    //Total Score
    private int totalScore;
    //Max Score
    private int maxScore;
    //Total native score.
    private float totalNativeScore;
    //Total native score for user.
    private float totalNativeScoreUser;
    // flag_limit_red
    private final boolean limitRed;
    //Native score percentage
    private Float nsPercentage = null;
    //Native score count
    private Integer nsCount = null;
    //Target word stress score percentage
    private Float wssTargetPercentage = null;
    //Target word stress score count
    private Integer wssTargetCount = null;
    //Word stress percentage
    private Float wssPercentage = null;
    //Word stress count
    private Integer wssCount = null;
    //SIS
    private Integer sisCount = null;
    // FLS
    private Float flsPercentage = null;
    // SIS
    private Float sisPercentage = null;

    private boolean showErrorNotice = false;

    private boolean fakeYellowShown = false;

    public GameScoreCalculator(GenericContent content, GameType gameType) {
        this(content, gameType, null, null);
    }

    public GameScoreCalculator(GenericContent content, GameType gameType, SpeechRecorderResult speechResult) {
        this(content, gameType, speechResult, null);
    }

    /**
     * Order matters: the score-type resolution runs before the game-type switch and fills
     * totalScore, the result lists and fakeYellowShown; the switch then sets maxScore and the
     * native totals, so the zeroing that the warning builders do for the no-result case is
     * overwritten here.
     */
    public GameScoreCalculator(GenericContent content, GameType gameType, SpeechRecorderResult speechResult, GameSummaryTracker summaryTracker) {
        this.content = content;
        this.gameType = gameType;
        this.speechResult = speechResult;
        this.summaryTracker = summaryTracker;
        totalScore = 0;
        maxScore = 0;
        totalNativeScore = 0f;
        totalNativeScoreUser = 0f;

        // Highlighted Phoneme (Target) score percentage for individual phonemes
        Float nspForUser = null;

        // If we don't have any speech result from the server, keep default values
        if (speechResult != null) {
            // When remote config is unavailable, limitRed stays false and no phoneme is ever
            // downgraded to a warning.
            limitRed = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG) != null ?
                    GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG).getBoolean("flag_limit_red") : false;
            overallScorePercentage = speechResult.getNativeScorePercentage();
            overallScorePercentageUser = speechResult.getNativenessScorePercentageUser();

            nspForUser = speechResult.getTargetPhonesScorePercentageUser();
            nsPercentage = speechResult.getTargetPhonesScorePercentage();
            nsCount = speechResult.getTargetPhonesScoreCount();

            wssPercentage = speechResult.getWordStressScorePercentage();
            wssCount = speechResult.getWordStressScoreCount();

            wssTargetPercentage = speechResult.getTargetStressScorePercentage();
            wssTargetCount = speechResult.getTargetStressScoreCount();

            sentenceProminenceScorePercentage = speechResult.getSentenceProminenceScore();
            sisCount = speechResult.getSentenceProminenceScoreCount();

            flsPercentage = speechResult.getSentenceFluencyScorePercentage();
            sisPercentage = speechResult.getIntonationScorePercentage();
            if (speechResult.getPhonemes() != null) {
                scoredPhonemes = new ArrayList<>(speechResult.getPhonemes());
            }

            // This must run after the percentage fields above are read, because the phoneme and
            // stress processing reads speechResult and limitRed.
            scoreType = resolveResultScoreType();
        } else {
            overallScorePercentage = 0;
            overallScorePercentageUser = 0;
            sentenceProminenceScorePercentage = 0f;
            limitRed = false;
            // With no speech result, every expected phoneme or stress marker becomes a warning, so
            // the attempt is shown as almost correct rather than failed.
            scoreType = resolveScoreType();
        }

        switch (gameType) {
            case ASSESSMENT:
                maxScore = ScoreType.CORRECT.getScore();
                totalNativeScore = overallScorePercentage;
                totalNativeScoreUser = overallScorePercentageUser;
                break;

            case PRONUNCIATION:
            case CONVERSATION:
            case IELTS:
            case VIDEO_CONVERSATION:
                // An empty or null phoneme list still counts as one challenge, so maxScore is
                // never zero; for example, three phonemes give 3 × CORRECT's score.
                int count = ListUtils.isNullOrEmpty(content.getPhonemes()) ? 1 : content.getPhonemes().size();
                maxScore = count * ScoreType.CORRECT.getScore();
                // The target-phone percentage is preferred, and the overall percentage is used
                // only when the server sent none.
                totalNativeScore = nsPercentage != null ? nsPercentage : overallScorePercentage;
                totalNativeScoreUser = nspForUser != null ? nspForUser : overallScorePercentageUser;
                break;

            case SENTENCE_STRESS:
                maxScore = ScoreType.CORRECT.getScore();
                // If the prominence score is null, the user's overall percentage stands in for
                // both totals.
                float sis = sentenceProminenceScorePercentage != null ? sentenceProminenceScorePercentage : overallScorePercentageUser;
                totalNativeScore = sis;
                totalNativeScoreUser = sis;
                break;

            case WORD_STRESS:
                // The same rule as for phonemes: no stress markers still means one challenge.
                count = ListUtils.isNullOrEmpty(content.getStressMarkers()) ? 1 : content.getStressMarkers().size();
                maxScore = count * ScoreType.CORRECT.getScore();
                float wss = wssTargetPercentage != null ? wssTargetPercentage : overallScorePercentageUser;
                totalNativeScore = wss;
                totalNativeScoreUser = wss;
                break;

            // Other game types leave maxScore at 0.
            default:
                totalNativeScore = overallScorePercentageUser;
                totalNativeScoreUser = overallScorePercentageUser;
        }
    }

    private boolean shouldWarnNoSpeech() {
        FirebaseRemoteConfig firebaseRemoteConfig = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG);
        // With no remote config, the warning is on by default.
        boolean flagEnabled = firebaseRemoteConfig != null ? firebaseRemoteConfig.getBoolean("flag_warn_no_speech") : true;

        // This dereferences speechResult, so it may only be called when a speech result exists.
        if (flagEnabled && (!speechResult.isSentenceDecoded() || !speechResult.isHasSpeech())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The sentence's score comes from the server's prominence score type, not from the combined
     * markers; incorrect markers are not added here (marksIncorrect is false).
     */
    private ScoreType processSentenceStressResult(List<WordStressMarker> expected) {
        showErrorNotice = shouldWarnNoSpeech();

        resultStressMarkers = combineStressMarkers(
                StreamScoreType.fromScore(speechResult.getStreamScoreType()),
                speechResult.getWordStressMarkers(),
                expected,
                gameType,
                false
        );

        // When the no-speech notice is shown, no phonemes are painted at all.
        fullPhonemesWithResult = showErrorNotice ? new ArrayList<>() : buildFullPhonemes();

        ScoreType scoreType = speechResult.getSentenceProminenceScoreType();
        totalScore = scoreType.getScore();
        return scoreType;
    }

    /**
     * This changes the score type of the server's phoneme objects in place; only the list itself
     * is new.
     */
    private List<Phoneme> buildFullPhonemes() {
        List<Phoneme> fullPhonemes = new ArrayList<>();
        if (speechResult.getPhonemes() != null) {
            fullPhonemes.addAll(speechResult.getPhonemes());
        }

        // Fake warnings are carried into the painted set only when they were actually applied in
        // processPhonemeResult, since resultPhonemes must already hold the adjusted types.
        if (fakeYellowShown && limitRed && summaryTracker != null) {
            for (Phoneme fullPhoneme : fullPhonemes) {
                Phoneme finalPhoneme = findBestFeedbackPhoneme(fullPhoneme, this.resultPhonemes);
                if (finalPhoneme != null && finalPhoneme.getScoreType() != null) {
                    fullPhoneme.setScoreType(finalPhoneme.getScoreType().toString());
                }
            }
        }

        return fullPhonemes;
    }

    /**
     * This must run before buildFullPhonemes, which reads resultPhonemes and fakeYellowShown.
     */
    private ScoreType processPhonemeResult(List<Phoneme> expected) {
        // Show error notice only for pronunciation exercises
        showErrorNotice = gameType.isPronunciationExercise() && shouldWarnNoSpeech();

        // When the notice is shown, the content's own phoneme objects are scored and mutated
        // directly.
        resultPhonemes = showErrorNotice ? expected : buildPhonemeResults(speechResult.getPhonemes(), expected);

        for (Phoneme phoneme : resultPhonemes) {
            PhonemeScoreType scoreType = phoneme.getScoreType() != null ? phoneme.getScoreType() : PhonemeScoreType.NO_SCORE;

            // Operator precedence: this reads as (no score without a notice) OR error, and then
            // AND limitRed AND a tracker. A phoneme that fails again after an earlier failed
            // chance is softened to a warning.
            if ((!showErrorNotice && scoreType == PhonemeScoreType.NO_SCORE || scoreType == PhonemeScoreType.ERROR) && limitRed && summaryTracker != null) {
                if (summaryTracker.isAnyPrevChanceFailed(phoneme)) {
                    scoreType = PhonemeScoreType.WARNING;
                    fakeYellowShown = true;
                }
            }

            phoneme.setScoreType(scoreType.toString());
            totalScore += scoreType.getScore();
        }

        // If we are showing an error notice, use the expected phonemes as the full set of phonemes
        fullPhonemesWithResult = !showErrorNotice ? buildFullPhonemes() : expected;
        // Any softened phoneme caps the result at almost correct, overriding the server's type.
        return fakeYellowShown ? ScoreType.ALMOST_CORRECT : speechResult.getTargetPhonesScoreTypeUser();
    }

    /**
     * Builds one result per expected phoneme by folding in every server phoneme whose range falls
     * inside it; with no results, the expected list is copied unchanged.
     */
    private List<Phoneme> buildPhonemeResults(List<Phoneme> results, List<Phoneme> expected) {
        List<Phoneme> combined = new ArrayList<>();

        if (results == null || results.isEmpty()) {
            if (expected != null && !expected.isEmpty()) {
                combined.addAll(expected);
            }

            return combined;
        }

        // expected must be non-null here, even though the empty-result branch tolerates null.
        for (Phoneme expectedPhoneme : expected) {
            Phoneme finalPhoneme = findBestFeedbackPhoneme(expectedPhoneme, results);
            Phoneme resultPhoneme = new Phoneme(expectedPhoneme.getSkillId(),
                    averageNativenessScore(expectedPhoneme, results),
                    averageNativenessScoreUser(expectedPhoneme, results),
                    aggregatePhonemeScoreType(expectedPhoneme, results),
                    expectedPhoneme.getStartIndex(),
                    expectedPhoneme.getEndIndex(),
                    finalPhoneme != null ? finalPhoneme.getFeedbackList() : null);

            combined.add(resultPhoneme);
        }

        return combined;
    }

    /**
     * Find the phone with feedback and worst nativeness score for user.
     */
    private Phoneme findBestFeedbackPhoneme(Phoneme expected, List<Phoneme> list) {
        Phoneme phoneme = null;

        for (Phoneme target : list) {
            if (target == null || target.getStartIndex() < expected.getStartIndex() || target.getEndIndex() > expected.getEndIndex()) {
                continue;
            }

            if (phoneme == null) {
                phoneme = target;
            } else if (!ListUtils.isNullOrEmpty(target.getFeedbackList())) {
                if (ListUtils.isNullOrEmpty(phoneme.getFeedbackList()) || phoneme.getNativenessScoreUser() > target.getNativenessScoreUser()) {
                    phoneme = target;
                }
            }
        }

        return phoneme;
    }

    /**
     * The worst position wins: ERROR, then WARNING, then NORMAL. Positions not covered by any
     * result count as NO_SCORE.
     */
    @SuppressLint("UseSparseArrays")
    private String aggregatePhonemeScoreType(Phoneme expected, List<Phoneme> list) {
        Map<Integer, PhonemeScoreType> scoreTypes = new HashMap<>();

        for (int i = expected.getStartIndex(); i <= expected.getEndIndex(); i++) {
            scoreTypes.put(i, getPhonemeScoreTypeAt(i, list));
        }

        if (scoreTypes.containsValue(PhonemeScoreType.ERROR)) {
            return PhonemeScoreType.ERROR.toString();
        }

        if (scoreTypes.containsValue(PhonemeScoreType.WARNING)) {
            return PhonemeScoreType.WARNING.toString();
        }

        if (scoreTypes.containsValue(PhonemeScoreType.NORMAL)) {
            return PhonemeScoreType.NORMAL.toString();
        }

        return PhonemeScoreType.NO_SCORE.toString();
    }

    /**
     * The first phoneme covering the position wins, so overlapping results are resolved by list
     * order.
     */
    private PhonemeScoreType getPhonemeScoreTypeAt(int position, List<Phoneme> list) {
        for (Phoneme phoneme : list) {
            if (position < phoneme.getStartIndex() || position > phoneme.getEndIndex()) {
                continue;
            }

            return phoneme.getScoreType();
        }

        return PhonemeScoreType.NO_SCORE;
    }

    /**
     * Positions with no covering phoneme are skipped rather than counted as zero. For example,
     * indices 2..4 with scores 90 and 70 at positions 2 and 3 give 80. With no coverage at all,
     * the result is 0.
     */
    private float averageNativenessScoreUser(Phoneme expected, List<Phoneme> list) {
        int ranges = 0;
        float score = 0f;

        for (int i = expected.getStartIndex(); i <= expected.getEndIndex(); i++) {
            float personal = getNativenessScoreUserAt(i, list);

            if (personal == -1) {
                continue;
            }

            score += personal;
            ranges++;
        }

        return ranges > 0 ? score / ranges : 0;
    }

    /**
     * The value -1 means no phoneme covers the position; a real score of exactly -1 would be
     * treated the same way.
     */
    private float getNativenessScoreUserAt(int position, List<Phoneme> list) {
        for (Phoneme phoneme : list) {
            if (position < phoneme.getStartIndex() || position > phoneme.getEndIndex()) {
                continue;
            }

            return phoneme.getNativenessScoreUser();
        }

        return -1;
    }

    private float averageNativenessScore(Phoneme expected, List<Phoneme> list) {
        int ranges = 0;
        float score = 0f;

        for (int i = expected.getStartIndex(); i <= expected.getEndIndex(); i++) {
            float native_ = getNativenessScoreAt(i, list);

            if (native_ == -1) {
                continue;
            }

            score += native_;
            ranges++;
        }

        return ranges > 0 ? score / ranges : 0;
    }

    private float getNativenessScoreAt(int position, List<Phoneme> list) {
        for (Phoneme scoreType : list) {
            if (position < scoreType.getStartIndex() || position > scoreType.getEndIndex()) {
                continue;
            }

            return scoreType.getNativenessScore();
        }

        return -1;
    }

    /**
     * True when a marker for the same word spans this marker's range. It is used to drop expected
     * markers that a result will replace.
     */
    private static boolean containsEnclosingMarker(WordStressMarker marker, List<WordStressMarker> list) {
        for (WordStressMarker target : list) {
            if (marker.getWordStartIndex() == target.getWordStartIndex() &&
                    marker.getWordEndIndex() == target.getWordEndIndex() &&
                    marker.getStartIndex() >= target.getStartIndex() &&
                    marker.getEndIndex() <= target.getEndIndex()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches on the word span alone. It returns the first such match, found again through
     * indexOf, which relies on the markers' equals.
     */
    private static int indexOfWordMarker(WordStressMarker marker, List<WordStressMarker> list) {
        for (WordStressMarker target : list) {
            if (target.getWordStartIndex() == marker.getWordStartIndex() &&
                    target.getWordEndIndex() == marker.getWordEndIndex()) {
                return list.indexOf(target);
            }
        }

        return -1;
    }

    /**
     * Requires an exact match of both the word span and the marker span.
     */
    private static int indexOfMatchingMarker(WordStressMarker marker, List<WordStressMarker> list) {
        for (WordStressMarker target : list) {
            if (marker.getWordStartIndex() == target.getWordStartIndex() &&
                    marker.getWordEndIndex() == target.getWordEndIndex() &&
                    marker.getStartIndex() == target.getStartIndex() &&
                    marker.getEndIndex() == target.getEndIndex()
                    ) {
                return list.indexOf(target);
            }
        }

        return -1;
    }

    /**
     * Merges the server's markers into the expected ones. Expected markers that no result covers
     * are kept as they are. A HIGH result inside an expected marker yields a correct or incorrect
     * marker, depending on the stream score. A HIGH result elsewhere is added as incorrect only
     * when marksIncorrect is set. Non-HIGH results bring back the expected marker so its native
     * stress is shown.
     */
    public static List<WordStressMarker> combineStressMarkers(StreamScoreType streamScore, List<WordStressMarker> results, List<WordStressMarker> expected, GameType gameType, boolean marksIncorrect) {
        List<WordStressMarker> combined = new ArrayList<>();

        if (results == null || results.isEmpty()) {
            if (expected != null && !expected.isEmpty()) {
                combined.addAll(expected);
            }

            return combined;
        }

        // expected must be non-null whenever results are present.
        for (WordStressMarker marker : expected) {
            if (!containsEnclosingMarker(marker, results)) {
                combined.add(marker);
            }
        }

        for (WordStressMarker result : results) {
            // Marked stressed marker
            if (result.getScoreType() == StressMarkerScoreType.HIGH) {
                int index = indexOfWordMarker(result, expected);

                // No matching word in the expected markers
                if (index == -1) {
                    // A stressed word that was not expected is flagged only in sentence stress
                    // mode, and it spans the whole word.
                    if (gameType == GameType.SENTENCE_STRESS && marksIncorrect) {
                        WordStressMarker newMarker = new WordStressMarker(
                                null,
                                result.getNativenessScore(),
                                result.getNativenessScoreUser(),
                                result.getWordStartIndex(),
                                result.getWordEndIndex(),
                                result.getWordStartIndex(),
                                result.getWordEndIndex(),
                                DecisionScoreType.INCORRECT.getDecision(),
                                result.getScoreType().getScore(),
                                result.getWord(),
                                result.getPhone(),
                                result.getChars(),
                                result.getProminence(),
                                result.getDuration()
                        );

                        if (indexOfMatchingMarker(newMarker, combined) == -1) {
                            combined.add(newMarker);
                        }
                    }

                    continue;
                }

                WordStressMarker expWordMarker = expected.get(index);
                boolean contains = result.getStartIndex() >= expWordMarker.getStartIndex() &&
                        result.getEndIndex() <= expWordMarker.getEndIndex();

                // Mark accordingly to the score
                if (contains) {
                    DecisionScoreType decisionScoreType;

                    // A missing stream score is treated as incorrect.
                    if (streamScore == null || streamScore == StreamScoreType.INCORRECT) {
                        decisionScoreType = DecisionScoreType.INCORRECT;
                    } else {
                        decisionScoreType = DecisionScoreType.CORRECT;
                    }

                    WordStressMarker newMarker = new WordStressMarker(
                            null,
                            result.getNativenessScore(),
                            result.getNativenessScoreUser(),
                            expWordMarker.getWordStartIndex(),
                            expWordMarker.getWordEndIndex(),
                            expWordMarker.getStartIndex(),
                            expWordMarker.getEndIndex(),
                            decisionScoreType.getDecision(),
                            result.getScoreType().getScore(),
                            result.getWord(),
                            result.getPhone(),
                            result.getChars(),
                            result.getProminence(),
                            result.getDuration()
                    );

                    // Did we already add the same marker? Choose the best feedback
                    int sameIndex = indexOfMatchingMarker(newMarker, combined);

                    if (sameIndex != -1) {
                        WordStressMarker sameMarker = combined.get(sameIndex);

                        // Among duplicates, the entry is replaced when it has no decision or when
                        // the new decision scores higher.
                        if (sameMarker.getDecisionScoreType() == null ||
                                sameMarker.getDecisionScoreType() == DecisionScoreType.NO_SCORE ||
                                newMarker.getDecisionScoreType().getScore() > sameMarker.getDecisionScoreType().getScore()) {
                            combined.set(sameIndex, newMarker);
                        }
                    } else {
                        combined.add(newMarker);
                    }
                } else {
                    // If it fails, mark it as incorrect if needed
                    if (marksIncorrect) {
                        WordStressMarker newMarker = new WordStressMarker(
                                null,
                                result.getNativenessScore(),
                                result.getNativenessScoreUser(),
                                result.getWordStartIndex(),
                                result.getWordEndIndex(),
                                result.getStartIndex(),
                                result.getEndIndex(),
                                DecisionScoreType.INCORRECT.getDecision(),
                                result.getScoreType().getScore(),
                                result.getWord(),
                                result.getPhone(),
                                result.getChars(),
                                result.getProminence(),
                                result.getDuration()
                        );

                        // Did we already add the same marker?
                        if (indexOfMatchingMarker(newMarker, combined) == -1) {
                            combined.add(newMarker);
                        }
                    } else {
                        // Set ok index word marker ok without score to keep coloring
                        expWordMarker.setDecision(DecisionScoreType.NO_SCORE.getDecision());

                        // Did we already add the same marker?
                        if (indexOfMatchingMarker(expWordMarker, combined) == -1) {
                            combined.add(expWordMarker);
                        }
                    }
                }

                // Marked naturally
            } else {
                int index = indexOfWordMarker(result, expected);

                if (index != -1) {
                    WordStressMarker expWordMarker = expected.get(index);
                    boolean contains = result.getStartIndex() >= expWordMarker.getStartIndex() &&
                            result.getEndIndex() <= expWordMarker.getEndIndex();

                    // Assume that we didn't mark any high in the word, need to show native stressed
                    if (contains && indexOfMatchingMarker(expWordMarker, combined) == -1) {
                        combined.add(expWordMarker);
                    }
                }
            }
        }

        return combined;
    }

    /**
     * Used when there is no speech result. Each phoneme gets a warning with zero nativeness and no
     * feedback, so the total becomes the count × WARNING's score.
     */
    private ScoreType applyWarningPhonemes(List<Phoneme> expected) {
        List<Phoneme> warningPhonemes = new ArrayList<>();

        for (Phoneme phoneme : expected) {
            Phoneme warningPhoneme = new Phoneme(phoneme.getSkillId(), 0f, 0f, PhonemeScoreType.WARNING.toString(), phoneme.getStartIndex(), phoneme.getEndIndex(), null);

            warningPhonemes.add(warningPhoneme);
            totalScore += PhonemeScoreType.WARNING.getScore();
        }

        totalNativeScore = 0;
        totalNativeScoreUser = 0;

        fullPhonemesWithResult = warningPhonemes;
        resultPhonemes = warningPhonemes;

        return ScoreType.ALMOST_CORRECT;
    }

    /**
     * The stress counterpart of applyWarningPhonemes. fullPhonemesWithResult is left empty.
     */
    private ScoreType buildWarningStressMarkers(List<WordStressMarker> expected) {
        List<WordStressMarker> warningMarkers = new ArrayList<>();

        for (WordStressMarker marker : expected) {
            WordStressMarker warningMarker = new WordStressMarker(
                    marker.getSkillId(),
                    0f, 0f,
                    marker.getWordStartIndex(),
                    marker.getWordEndIndex(),
                    marker.getStartIndex(),
                    marker.getEndIndex(),
                    DecisionScoreType.WARNING.getDecision(),
                    StressMarkerScoreType.HIGH.getScore(),
                    marker.getWord(),
                    marker.getPhone(),
                    marker.getChars(),
                    marker.getProminence(),
                    marker.getDuration());

            warningMarkers.add(warningMarker);
            totalScore += DecisionScoreType.WARNING.getScore();
        }

        resultStressMarkers = warningMarkers;

        totalNativeScore = 0;
        totalNativeScoreUser = 0;

        return ScoreType.ALMOST_CORRECT;
    }

    /**
     * Used to apply the warning to all the phonemes or the stress markers when there is no
     * speech result to analyze.
     */
    private ScoreType resolveScoreType() {
        switch (gameType) {
            case PRONUNCIATION:
            case CONVERSATION:
            case VIDEO_CONVERSATION:
            case ASSESSMENT:
                return applyWarningPhonemes(content.getPhonemes());

            case SENTENCE_STRESS:
            case WORD_STRESS:
                return buildWarningStressMarkers(content.getStressMarkers());

            default:
                return ScoreType.ALMOST_CORRECT;
        }
    }

    /**
     * When the notice is shown, the content's own markers are scored, and their decision is
     * cleared to null.
     */
    private ScoreType processWordStressResult(List<WordStressMarker> expected) {
        showErrorNotice = shouldWarnNoSpeech();
        resultStressMarkers = !showErrorNotice ? combineStressMarkers(
                StreamScoreType.fromScore(speechResult.getStreamScoreType()),
                speechResult.getWordStressMarkers(),
                expected,
                gameType,
                false
        ) : expected;

        for (WordStressMarker marker : resultStressMarkers) {
            DecisionScoreType scoreType = marker.getDecisionScoreType();

            // A marker without a decision scores as NO_SCORE and is stamped with it, unless the
            // notice clears the decision.
            if (scoreType == null || showErrorNotice) {
                scoreType = DecisionScoreType.NO_SCORE;

                String decision = !showErrorNotice ? scoreType.getDecision() : null;
                marker.setDecision(decision);
            }

            totalScore += scoreType.getScore();
        }

        ScoreType scoreType = speechResult != null ? speechResult.getTargetStressScoreType() : null;
        // A missing target stress type is shown as incorrect.
        return scoreType != null ? scoreType : ScoreType.INCORRECT;
    }

    /**
     * Apply the business logic to resolve the score type to display.
     */
    private ScoreType resolveResultScoreType() {
        ScoreType scoreType = null;

        switch (gameType) {
            case PRONUNCIATION:
            case CONVERSATION:
            case VIDEO_CONVERSATION:
            case ASSESSMENT:
                scoreType = processPhonemeResult(content.getPhonemes());
                break;

            case SENTENCE_STRESS:
                scoreType = processSentenceStressResult(content.getStressMarkers());
                break;

            case WORD_STRESS:
                scoreType = processWordStressResult(content.getStressMarkers());
                break;

            // Other game types return null as the score type.
            default:
                break;
        }

        return scoreType;
    }

    /*********** CLASS Game Type Based Getter Functions ***********/

    public int getChallengeCount() {
        switch (gameType) {
            case PRONUNCIATION:
            case CONVERSATION:
            case VIDEO_CONVERSATION:
            case ASSESSMENT:
                return content.getPhonemes().size();
            case SENTENCE_STRESS:
                return 1;
            case WORD_STRESS:
                return content.getStressMarkers().size();
            default:
                List<?> genericResults = !resultPhonemes.isEmpty() ? resultPhonemes : resultStressMarkers;
                return genericResults.size();
        }
    }

    public Float getFlsPercentage() {
        //Gives Fluency Score percentage
        return flsPercentage;
    }

    /**
     * Get the full set of phonemes to paint the UI with.
     */
    public List<Phoneme> getFullPhonemesWithResult() {
        return fullPhonemesWithResult;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public Integer getNsCount() {
        //Gives Targeted Nativeness Score count
        return nsCount;
    }

    public Float getNsPercentage() {
        //Gives Targeted Nativeness Score percentage
        return nsPercentage;
    }

    /**
     * Assessments report intonation; every other game type reports sentence prominence.
     */
    public Float getSisPercentage() {
        //Gives Sentence Intonation Score percentage
        if (gameType != null && (gameType == GameType.ASSESSMENT)) {
            return sisPercentage;
        } else {
            return sentenceProminenceScorePercentage;
        }
    }

    public float getOverallScorePercentage() {
        return overallScorePercentage;
    }

    public float getOverallScorePercentageUser() {
        return overallScorePercentageUser;
    }

    public List<Phoneme> getResultPhonemes() {
        return resultPhonemes;
    }

    /**
     * The speech result's phonemes with the scores the server gave them, whatever the game type;
     * empty without a speech result.
     */
    public List<Phoneme> getScoredPhonemes() {
        return scoredPhonemes;
    }

    public List<WordStressMarker> getResultStressMarkers() {
        return resultStressMarkers;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }

    /**
     * Unboxes the value, so this throws if the server sent no prominence score.
     */
    public float getSentenceProminenceScorePercentage() {
        return sentenceProminenceScorePercentage;
    }

    public Integer getSisCount() {
        //Gives Sentence Intonation Score count
        return sisCount;
    }

    public ScoreType getStreamScoreTypeUser() {
        return speechResult == null ? ScoreType.ALMOST_CORRECT : speechResult.getScoreTypeUser();
    }

    public List<WordFeedbackResult> getWordFeedbackResults() {
        return speechResult != null ? speechResult.getWordFeedbackResults() : null;
    }

    public float getTotalNativeScore() {
        return totalNativeScore;
    }

    public float getTotalNativeScoreUser() {
        return totalNativeScoreUser;
    }

    /**
     * Keeps only the server phonemes whose range exactly matches a content phoneme. With no server
     * phonemes, it returns the content's own list rather than a copy.
     */
    public List<Phoneme> getDefaultPhonemesWithSpeechResults() {
        List<Phoneme> phonemes = new ArrayList<>();

        if (speechResult != null && !ListUtils.isNullOrEmpty(speechResult.getPhonemes())) {
            for (Phoneme phonemeResult : speechResult.getPhonemes()) {
                for (Phoneme phoneme : content.getPhonemes()) {
                    if (phonemeResult.getStartIndex() != phoneme.getStartIndex() || phonemeResult.getEndIndex() != phoneme.getEndIndex()) {
                        continue;
                    }

                    phonemes.add(phonemeResult);
                }
            }
        } else {
            phonemes = content.getPhonemes();
        }

        return phonemes;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public Float getWssPercentage() {
        //Gives Word Stress Score percentage
        return wssPercentage;
    }

    public Integer getWssCount() {
        //Gives Word Stress Score count
        return wssCount;
    }

    public Float getWssTargetPercentage() {
        return wssTargetPercentage;
    }

    public Integer getWssTargetCount() {
        return wssTargetCount;
    }

    public boolean isShowErrorNotice() {
        return showErrorNotice;
    }

    /**
     * Three states: true when there was no speech result, null when there is no tracker, otherwise
     * whether any phoneme was softened.
     */
    public Boolean isFakeYellowShown() {
        return speechResult == null ? Boolean.TRUE : summaryTracker != null ? Boolean.valueOf(fakeYellowShown) : null;
    }
}
