package us.brinonex.elsa.learning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import us.brinonex.elsa.analytics.AnalyticsEvent;
import us.brinonex.elsa.analytics.AnalyticsTracker;
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.post.WordBankEntry;
import us.brinonex.elsa.api.user.server.model.post.WordBankEntryTarget;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketData;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketExercise;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketScore;
import us.brinonex.elsa.api.user.server.model.receive.bucket.BucketScores;
import us.brinonex.elsa.config.AppDirectoryPath;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.model.BulkExistingEntryHolder;
import us.brinonex.elsa.learning.model.BulkNewEntryHolder;
import us.brinonex.elsa.learning.model.FavBulkExistingEntryHolder;
import us.brinonex.elsa.learning.model.FavBulkNewEntryHolder;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.retrofit.CustomCallback;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.ListUtils;
import us.brinonex.elsa.utils.NetworkUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Keeps in-memory copies of the summary and favorite exercise lists loaded from LearningDB and
 * mirrors changes to the remote word bank buckets. Every local write is followed by a reload from
 * the database, so the cached lists always reflect the database order rather than the order of
 * insertion.
 */
public class LearningEngine {
    private final LearningDB learningDb;
    private final AnalyticsTracker analyticsTracker;
    private List<LearnedExercise> summaryExercises;
    private List<FavoriteExercise> favoriteExercises;

    public LearningEngine(LearningDB db) {
        this.learningDb = db;
        summaryExercises = learningDb.loadSummaries();
        favoriteExercises = learningDb.loadFavorites();
        analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER);
    }

    private List<WordBankEntryTarget> stressMarkersToTargets(List<WordStressMarker> markers){
        List<WordBankEntryTarget> targets = new ArrayList<>();

        for(WordStressMarker marker : markers){
            DecisionScoreType type = marker.getDecisionScoreType();
            if(type == null){
                type = DecisionScoreType.INCORRECT;
            }
            targets.add(new WordBankEntryTarget(type.getDecision(), marker.getStartIndex(), marker.getEndIndex()));
        }

        return targets;
    }

    private List<WordBankEntryTarget> phonemesToTargets(List<Phoneme> phonemes){
        List<WordBankEntryTarget> targets = new ArrayList<>();

        for(Phoneme phoneme : phonemes){
            PhonemeScoreType type = phoneme.getScoreType();
            if(type == null){
                type = PhonemeScoreType.ERROR;
            }
            targets.add(new WordBankEntryTarget(type.toString(), phoneme.getStartIndex(), phoneme.getEndIndex()));
        }

        return targets;
    }

    private void deleteBucketEntries(List<BucketEntry> entries){
        if(ListUtils.isNullOrEmpty(entries)){
            return;
        }

        int startIndex = 0;
        deleteEntriesFrom(startIndex, entries);
    }

    /**
     * Deletes entries one at a time by chaining each request from the callback of the previous
     * one, so at most one delete is in flight. A failure moves on to the next entry only while the
     * network is available; otherwise the chain stops and the remaining entries are not deleted.
     */
    private void deleteEntriesFrom(int index, List<BucketEntry> entries){
        if(index < entries.size()){
            String entryId = entries.get(index).entryId;
            String bucketId = entries.get(index).bucketId;

            UserServerClientConfig.getUserServerInterface().deleteEntry(bucketId, entryId).enqueue(new CustomCallback<Void>() {
                @Override
                public void response(Call<Void> call, Response<Void> response) {
                    deleteEntriesFrom(index + 1, entries);
                }

                @Override
                public void failure(Call<Void> call, Throwable t) {
                    if(NetworkUtils.isNetworkAvailable()) {
                        deleteEntriesFrom(index + 1, entries);
                    }
                }
            });
        }
    }

    private int indexOfFavoriteExercise(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseId) {
        for (FavoriteExercise exercise : favoriteExercises) {
            if (exercise == null) {
                continue;
            }
            String exerciseStr = exercise.getExercise();
            if (exerciseStr == null) {
                exerciseStr = "";
            }
            String moduleIdStr = exercise.getModuleId();
            if (moduleIdStr == null) {
                moduleIdStr = "";
            }
            String levelIdStr = exercise.getLessonId();
            if (levelIdStr == null) {
                levelIdStr = "";
            }
            // Ask Elsa exercises match on sentence, module and lesson alone, ignoring the exercise
            // id, because their word bank key comes from the sentence rather than from a numeric
            // id.
            if (exerciseStr.equals(entryKey) && moduleIdStr.equals(moduleId) && levelIdStr.equals(levelId) && (isAskElsaModule(moduleId) || (exercise.getCurriculumExerciseId() == exerciseId || exercise.getCurriculumExerciseId() == curriculumExerciseId))) {
                // indexOf searches again by equals, so the result is the first element equal to
                // this one, which is not always the current element.
                return favoriteExercises.indexOf(exercise);
            }
        }

        return -1;
    }

    private BucketScore bestValidScore(BucketScores scores){
        // A score entry counts as valid only when its numeric score is present; an entry with a
        // null score is treated as absent.
        if(scores == null || scores.getBest() == null || scores.getBest().getScore() == null){
            return null;
        }

        return scores.getBest();
    }

    private BucketScore firstValidScore(BucketScores scores){
        if(scores == null || scores.getFirst() == null || scores.getFirst().getScore() == null){
            return null;
        }

        return scores.getFirst();
    }

    private String lastCreatedAt(BucketScores scores){
        // Returns an empty string when there is no last score, but passes through a null createdAt
        // from a present last score.
        return (scores == null || scores.getLast() == null ? "" : scores.getLast().getCreatedAt());
    }

    private BucketScore lastValidScore(BucketScores scores){
        if(scores == null || scores.getLast() == null || scores.getLast().getScore() == null){
            return null;
        }

        return scores.getLast();
    }

    private List<WordBankEntryTarget> targetsFromScore(BucketScore score){
        return (score == null || score.getScore() == null ? new ArrayList<>() : score.getTargets());
    }

    /**
     * Prefers the targets of the best score and falls back to the first score, giving an empty
     * list when neither has a numeric score.
     */
    private List<WordBankEntryTarget> targetsFromScores(BucketScore bestScore, BucketScore firstScore){
        if(bestScore != null && bestScore.getScore() != null){
            return bestScore.getTargets();
        }

        return targetsFromScore(firstScore);
    }

    public static int getNumOfFavorites() {
        LearningEngine learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
        // Counts zero when the engine is not registered in GlobalContext or has no favorites.
        int favExercise = (learningEngine != null && !ListUtils.isNullOrEmpty(learningEngine.getFavoriteExercises()) ? learningEngine.getFavoriteExercises().size() : 0);
        return favExercise;
    }

    /**
     * Clears stored files and database rows, then reloads so the cached lists match the now-empty
     * database.
     */
    public void clearLearnedWords() {
        FileUtils.clearDirectory(AppDirectoryPath.USER_SUMMARY_DIRECTORY);
        FileUtils.clearDirectory(AppDirectoryPath.USER_FAVORITES_DIRECTORY);
        learningDb.clearAll();
        summaryExercises = learningDb.loadSummaries();
        favoriteExercises = learningDb.loadFavorites();
    }

    /**
     * Returns the cached list itself, so callers see later reloads only if they call again.
     */
    public List<FavoriteExercise> getFavoriteExercises() {
        return favoriteExercises;
    }

    private boolean isAskElsaModule(String moduleId){
        return !StringUtils.isNullOrEmpty(moduleId) && moduleId.equalsIgnoreCase(LessonModule.ASK_ELSA.getModule());
    }

    public LearnedExercise getLearnedExercise(String moduleId, String levelId, int exerciseId) {
        for (LearnedExercise exercise : summaryExercises) {
            // Matches on module, lesson and curriculum exercise id only, unlike the index lookups,
            // which also require the sentence.
            if (StringUtils.equals(exercise.getModuleId(), moduleId) && StringUtils.equals(exercise.getLessonId(), levelId) && exercise.getCurriculumExerciseId() == exerciseId) {
                return exercise;
            }
        }

        return null;
    }

    public List<LearnedExercise> getSummaryExercises() {
        return summaryExercises;
    }

    public enum LearnedCategory {
        MASTERED, NEEDED_WORK
    }

    /**
     * Mastered words are those last scored correct; the ones needing work were scored incorrect or
     * almost correct.
     */
    public List<LearnedExercise> getExercises(LearnedCategory category) {
        List<LearnedExercise> exercises = new ArrayList<>();
        if (summaryExercises == null) {
            return exercises;
        }
        for (LearnedExercise exercise : summaryExercises) {
            String scoreType = exercise == null ? null : exercise.getScoreType();
            if (scoreType == null) {
                continue;
            }
            boolean mastered = scoreType.equals(ScoreType.CORRECT.getScoreType());
            boolean neededWork = scoreType.equals(ScoreType.INCORRECT.getScoreType())
                    || scoreType.equals(ScoreType.ALMOST_CORRECT.getScoreType());
            if (category == LearnedCategory.MASTERED ? mastered : neededWork) {
                exercises.add(exercise);
            }
        }
        return exercises;
    }

    private int indexOfSummaryExercise(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdCombined) {
        for (LearnedExercise exercise : summaryExercises) {
            if (exercise == null) {
                continue;
            }
            String exerciseStr = exercise.getExercise();
            if (exerciseStr == null) {
                exerciseStr = "";
            }
            String moduleIdStr = exercise.getModuleId();
            if (moduleIdStr == null) {
                moduleIdStr = "";
            }
            String levelIdStr = exercise.getLessonId();
            if (levelIdStr == null) {
                levelIdStr = "";
            }
            // Matches either id so a caller can look up by the plain exercise id or by the
            // combined curriculum id.
            if (exerciseStr.equals(entryKey) && moduleIdStr.equals(moduleId) && levelIdStr.equals(levelId) && ((exercise.getCurriculumExerciseId() == exerciseId) || (exercise.getCurriculumExerciseId() == curriculumExerciseIdCombined))) {
                return summaryExercises.indexOf(exercise);
            }
        }

        return -1;

    }

    public List<LearnedExercise> getTodaysPracticedWords(List<LocalLesson> localLessons) {
        long stamp = System.currentTimeMillis();
        String today = DateUtils.getYMD(stamp);
        List<LearnedExercise> todayExercises = new ArrayList<>();
        for (LearnedExercise summary : summaryExercises) {
            // Today is matched as a substring of the stored timestamp, so this depends on the
            // timestamp containing the same year-month-day text that DateUtils.getYMD produces.
            if (!StringUtils.isNullOrEmpty(summary.getTimeStamp()) && summary.getTimeStamp().contains(today)) {
                if(isInLocalLessons(summary.getModuleId(), summary.getLessonId(), localLessons)) {
                    todayExercises.add(summary);
                }
            }
        }

        return todayExercises;
    }

    /**
     * Builds the word bank entry id. A non-zero id, a non–Ask Elsa module or an empty sentence
     * keeps the numeric id as text (for example 0 becomes "0"); only Ask Elsa entries with id 0
     * and a sentence use the MD5 of the sentence.
     */
    private String exerciseKey(int exerciseId, String module, String lessonId, String entryKey){
        if(StringUtils.isNullOrEmpty(entryKey) || exerciseId != 0 || !isAskElsaModule(module)){
            return String.valueOf(exerciseId);
        }

        return StringUtils.getMd5(entryKey);
    }

    public boolean isFavorite(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite) {
        for (FavoriteExercise favoriteExercise : favoriteExercises) {
            // Dereferences the stored fields directly, so a favorite with a null exercise, module
            // or lesson throws here, unlike indexOfFavoriteExercise, which maps nulls to empty
            // strings.
            if (favoriteExercise.getExercise().equals(entryKey) && favoriteExercise.getModuleId().equals(moduleId) &&
                    favoriteExercise.getLessonId().equals(levelId) && (isAskElsaModule(moduleId)|| favoriteExercise.getCurriculumExerciseId() == exerciseId || favoriteExercise.getCurriculumExerciseId() == curriculumExerciseIdComposite)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Routes a fetched bucket to the matching merge. Unknown bucket ids and a null bucket return
     * without calling the callback, while known buckets always call onSuccess when they finish.
     */
    public void onBucketFetched(BucketData bucketData, SuccessFailureCallback successCallback){
        if(bucketData == null){
            return;
        }

        BucketID bucketId = BucketID.fromName(bucketData.getBucketId());
        if(bucketId == null){
            return;
        }

        switch(bucketId){
            case NEEDWORK:
                mergeSummaryBucket(ScoreType.INCORRECT.toString(), bucketData.getExercises(), successCallback);
                break;
            case MASTERED:
                mergeSummaryBucket(ScoreType.CORRECT.toString(), bucketData.getExercises(), successCallback);
                break;
            case FAVOURITES:
                mergeFavoriteBucket(bucketData.getExercises(), successCallback);
                break;
        }
    }

    private void collectFavoriteEntry(List<FavBulkExistingEntryHolder> existingEntries, List<FavBulkNewEntryHolder> newEntries, String createdAt, String sentence, String gameTypeStr, String lessonId, String moduleId, int exerciseId, List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, float score){
        // The same exercise id is passed for both id arguments, since bucket data carries only one
        // id.
        int index = indexOfFavoriteExercise(sentence, moduleId, lessonId, exerciseId, exerciseId);
        FavoriteExercise favoriteExercise = new FavoriteExercise(moduleId, lessonId, exerciseId, gameTypeStr, sentence, "", String.valueOf(score), stressMarkers, phonemes, "");
        if(index != -1){
            FavoriteExercise old = favoriteExercises.get(index);
            // Keeps the curriculum exercise id of the existing row so the bulk update targets that
            // row.
            existingEntries.add(new FavBulkExistingEntryHolder(favoriteExercise, old.getCurriculumExerciseId(), createdAt));
        } else {
            newEntries.add(new FavBulkNewEntryHolder(favoriteExercise, createdAt));
        }
    }

    /**
     * Merges server favorites into the local database in one bulk insert and one bulk update, then
     * reloads the cache. An empty or null list still reports success.
     */
    private void mergeFavoriteBucket(List<BucketExercise> exercises, SuccessFailureCallback successCallback){
        if(ListUtils.isNullOrEmpty(exercises)){
            if(successCallback != null){
                successCallback.onSuccess();
            }
            return;
        }

        List<FavBulkExistingEntryHolder> existingEntries = new ArrayList<>();
        List<FavBulkNewEntryHolder> newEntries = new ArrayList<>();
        for (BucketExercise ex : exercises){
            if(ex == null){
                continue;
            }

            // Entries with an empty sentence or an unknown game type are skipped without error.
            GameType gameType = GameType.from(ex.getGameType());
            String entryKey = ex.getSentence();
            if(StringUtils.isNullOrEmpty(entryKey)){
                continue;
            }

            String lessonId = (ex.getLessonId() != null ? ex.getLessonId() : "");
            String moduleId = (ex.getModuleId() != null ? ex.getModuleId() : "");
            int exerciseId = 0;
            try {
                // A missing or non-numeric exercise id leaves the id at 0.
                exerciseId = Integer.valueOf(ex.getExerciseId());
            } catch (NumberFormatException e){}

            if(gameType != null) {
                List<Phoneme> phonemes = new ArrayList<>();
                List<WordStressMarker> stressMarkers = new ArrayList<>();
                // Favorites take the last score, while summaries take the best score, falling back
                // to the first.
                BucketScore score = lastValidScore(ex.getScores());
                float scoreValue = (score == null ? 0 : score.getScore());
                List<WordBankEntryTarget> targets = targetsFromScore(score);

                // Populate scores from word bank entries.
                if(!ListUtils.isNullOrEmpty(targets)){
                    for(WordBankEntryTarget target : targets){
                        if(target == null){
                            continue;
                        }
                        // Pronunciation games read targets as phonemes and stress games as stress
                        // markers; other game types keep both lists empty. Unrecognized target
                        // types fall back to ERROR or INCORRECT.
                        if(gameType.isPronunciationExercise()) {
                            PhonemeScoreType phonemeScoreType = PhonemeScoreType.fromName(target.getScoreType());
                            if(phonemeScoreType == null){
                                phonemeScoreType = PhonemeScoreType.ERROR;
                            }
                            phonemes.add(new Phoneme(phonemeScoreType.getName(), target.getStart(), target.getEnd()));
                        } else if(gameType == GameType.WORD_STRESS || gameType == GameType.SENTENCE_STRESS) {
                            DecisionScoreType decisionScoreType = DecisionScoreType.Companion.fromDecision(target.getScoreType());
                            if(decisionScoreType == null){
                                decisionScoreType = DecisionScoreType.INCORRECT;
                            }
                            stressMarkers.add(new WordStressMarker(decisionScoreType.getDecision(), target.getStart(), target.getEnd()));
                        }
                    }
                }
                String createdAt = lastCreatedAt(ex.getScores());
                collectFavoriteEntry(existingEntries, newEntries, createdAt, entryKey, gameType.toString(), lessonId, moduleId, exerciseId, phonemes, stressMarkers, scoreValue);
            }
        }

        if(!ListUtils.isNullOrEmpty(newEntries)) {
            // Bulk insert
            learningDb.insertFavoriteBulk(newEntries);
        }

        if(!ListUtils.isNullOrEmpty(existingEntries)) {
            // Bulk update
            learningDb.updateFavoriteBulk(existingEntries);
        }
        // Reload only after both bulk writes, so index lookups made during collection all see the
        // state before the merge.
        favoriteExercises = learningDb.loadFavorites();

        if(successCallback != null){
            successCallback.onSuccess();
        }
    }

    private void collectSummaryEntry(List<BulkExistingEntryHolder> existingEntries, List<BulkNewEntryHolder> newEntries, String createdAt, String sentence, String gameType, String lessonId, String moduleId, int exerciseId, List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, int bestScore, int initialScore, String scoreTypeStr){
        int index = indexOfSummaryExercise(sentence, moduleId, lessonId, exerciseId, exerciseId);
        LearnedExercise learnedExercise = new LearnedExercise(moduleId, lessonId, exerciseId, gameType, sentence, "", scoreTypeStr, stressMarkers, phonemes, initialScore, "", bestScore, "");
        if(index != -1){
            LearnedExercise old = summaryExercises.get(index);
            ScoreType oldType = ScoreType.fromScoreType(old.getScoreType());
            ScoreType newType = ScoreType.fromScoreType(learnedExercise.getScoreType());
            // The new type counts as better only when both types parse and the new one has the
            // higher score.
            boolean newScoreTypeBetter = (oldType != null && newType != null && oldType.getScore() < newType.getScore());
            int oldBestScore = old.getBestScore();
            int newBestScore = learnedExercise.getBestScore();
            boolean newScoreBetter = (oldBestScore < newBestScore);

            // An existing summary is replaced only when both the best score and the score type
            // improve; otherwise the local row is kept unchanged.
            if (newScoreBetter && newScoreTypeBetter) {
                existingEntries.add(new BulkExistingEntryHolder(learnedExercise, old.getCurriculumExerciseId(), createdAt));
            }
        } else {
            newEntries.add(new BulkNewEntryHolder(learnedExercise, createdAt));
        }
    }

    /**
     * Merges a summary bucket whose score type is fixed by the bucket: NEEDWORK gives INCORRECT
     * and MASTERED gives CORRECT.
     */
    private void mergeSummaryBucket(String scoreTypeStr, List<BucketExercise> exercises, SuccessFailureCallback successCallback){
        if(ListUtils.isNullOrEmpty(exercises)){
            if(successCallback != null){
                successCallback.onSuccess();
            }
            return;
        }

        List<BulkExistingEntryHolder> existingEntries = new ArrayList<>();
        List<BulkNewEntryHolder> newEntries = new ArrayList<>();

        for(BucketExercise ex : exercises){
            if(ex == null){
                continue;
            }

            GameType gameType = GameType.from(ex.getGameType());
            String entryKey = ex.getSentence();
            if(StringUtils.isNullOrEmpty(entryKey)){
                continue;
            }

            String lessonId = (ex.getLessonId() != null ? ex.getLessonId() : "");
            String moduleId = (ex.getModuleId() != null ? ex.getModuleId() : "");
            int exerciseId = 0;
            try {
                exerciseId = Integer.valueOf(ex.getExerciseId());
            } catch (NumberFormatException e){}

            if(gameType != null){
                List<Phoneme> phonemes = new ArrayList<>();
                List<WordStressMarker> stressMarkers = new ArrayList<>();
                BucketScore firstScore = firstValidScore(ex.getScores());
                BucketScore bestScore = bestValidScore(ex.getScores());
                // Scores are floats here and are truncated to int when passed on, so 87.9 is
                // stored as 87.
                float initialScore1 = firstScore == null ? 0 : firstScore.getScore();
                float bestScore1 = bestScore == null ? 0 : bestScore.getScore();
                List<WordBankEntryTarget> targets = targetsFromScores(bestScore, firstScore);

                // Populate scores from word bank entries.
                if(!ListUtils.isNullOrEmpty(targets)){
                    for(WordBankEntryTarget target : targets){
                        if(target == null){
                            continue;
                        }
                        if(gameType.isPronunciationExercise()) {
                            PhonemeScoreType phonemeScoreType = PhonemeScoreType.fromName(target.getScoreType());
                            if(phonemeScoreType == null){
                                phonemeScoreType = PhonemeScoreType.ERROR;
                            }
                            phonemes.add(new Phoneme(phonemeScoreType.getName(), target.getStart(), target.getEnd()));
                        } else if(gameType == GameType.WORD_STRESS || gameType == GameType.SENTENCE_STRESS) {
                            DecisionScoreType decisionScoreType = DecisionScoreType.Companion.fromDecision(target.getScoreType());
                            if(decisionScoreType == null){
                                decisionScoreType = DecisionScoreType.INCORRECT;
                            }
                            stressMarkers.add(new WordStressMarker(decisionScoreType.getDecision(), target.getStart(), target.getEnd()));
                        }
                    }
                }

                String createdAt = lastCreatedAt(ex.getScores());
                collectSummaryEntry(existingEntries, newEntries, createdAt, entryKey, gameType.toString(), lessonId, moduleId, exerciseId, phonemes, stressMarkers, (int)bestScore1, (int)initialScore1, scoreTypeStr);
            }
        }

        if(!ListUtils.isNullOrEmpty(newEntries)) {
            // Bulk insert
            learningDb.insertSummaryBulk(newEntries);
        }

        if(!ListUtils.isNullOrEmpty(existingEntries)) {
            // Bulk update
            learningDb.updateSummaryBulk(existingEntries);
        }
        summaryExercises = learningDb.loadSummaries();

        if(successCallback != null){
            successCallback.onSuccess();
        }
    }

    /**
     * Records one attempt. It clamps the score, updates or inserts the local summary, pushes it to
     * the word bank, reloads and trims the summary list, and refreshes the favorite if this
     * exercise is one.
     */
    public void onStreamFinish(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite, String gameTypeStr, String userSoundPath, String scoreTypeStr, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes, float score) {
        // Scores below 30 count as 0. An INCORRECT result is capped at 30, so 75 becomes 30 and 20
        // becomes 0; exactly 30 is left unchanged.
        if (score < 30.0F) {
            score = 0.0F;
        }

        if (score > 30.0F && ScoreType.fromScoreType(scoreTypeStr) == ScoreType.INCORRECT) {
            score = 30.0F;
        }

        // Summaries are keyed by userSoundPath rather than entryKey, so userSoundPath has to be
        // the value stored as the exercise field.
        int index = indexOfSummaryExercise(userSoundPath, moduleId, levelId, exerciseId, curriculumExerciseIdComposite);

        if (index != -1) {
            LearnedExercise old = summaryExercises.get(index);
            ScoreType newScoreType = ScoreType.fromScoreType(scoreTypeStr);
            ScoreType oldScoreType = ScoreType.fromScoreType(old.getScoreType());
            boolean newScoreTypeBetter = (oldScoreType != null && newScoreType != null && oldScoreType.getScore() < newScoreType.getScore());
            String bestSound = "";
            String elsaSound = "";
            // The initial score is set once, on the first non-zero attempt, and is kept after
            // that.
            int initialScore = (old.getInitialScore() == 0 && score != 0.0F ? (int) score : old.getInitialScore());
            // A higher score or a better score type makes this attempt the best, and its type,
            // markers and phonemes then replace the old ones.
            boolean newScoreBetter = score > old.getBestScore() || newScoreTypeBetter;
            int bestScore = (newScoreBetter ? (int) score : old.getBestScore());

            LearnedExercise learnedExercise = new LearnedExercise(moduleId, levelId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, bestSound,
                    newScoreBetter ? scoreTypeStr : old.getScoreType(),
                    newScoreBetter ? stressMarkers : old.getStressMarkers(),
                    newScoreBetter ? phonemes : old.getPhonemes(),
                    initialScore, elsaSound, bestScore, "");
            // The update is keyed by the plain exercise id, while the new row carries the combined
            // id.
            learningDb.updateSummary(learnedExercise, exerciseId);
        } else {
            LearnedExercise learnedExercise = new LearnedExercise(moduleId, levelId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, "", scoreTypeStr, stressMarkers, phonemes, (int) score, "", (int) score, "");
            learningDb.insertSummary(learnedExercise);
        }

        // Save to word bank.
        ScoreType scoreType = ScoreType.fromScoreType(scoreTypeStr);
        // Anything other than a parsed CORRECT, including an unknown type, goes to NEEDWORK.
        BucketID bucketID = (scoreType != null && scoreType == ScoreType.CORRECT ? BucketID.MASTERED : BucketID.NEEDWORK);
        updateWordBank(bucketID, entryKey, GameType.from(gameTypeStr), userSoundPath, String.valueOf(curriculumExerciseIdComposite), levelId, moduleId, phonemes, stressMarkers, score);

        summaryExercises = learningDb.loadSummaries();
        // Trimming indexes the freshly loaded list, so the reload must come first.
        trimSummaryExercises();

        if (isFavorite(userSoundPath, moduleId, levelId, exerciseId, curriculumExerciseIdComposite)) {
            saveOrUpdateWordToFavorites(entryKey, moduleId, levelId, exerciseId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, score, stressMarkers, phonemes);
        }
    }

    public void removeFavorite(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite) {
        removeFavorite(entryKey, moduleId, levelId, exerciseId, curriculumExerciseIdComposite, false);
    }

    public void saveOrUpdateWordToFavorites(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite, String gameTypeStr, String userSoundPath, float score, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes) {
        saveOrUpdateWordToFavorites(entryKey, moduleId, levelId, exerciseId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, score, stressMarkers, phonemes, false);
    }

    /**
     * The sync is fire-and-forget: both callbacks are empty, so a failed upload is neither retried
     * nor reported. A null game type skips the upload.
     */
    private void updateWordBank(BucketID bucketID, String entryKey, GameType gameType, String userSoundPath, String exerciseId, String levelId, String moduleId, List<Phoneme> phonemes, List<WordStressMarker> stressMarkers, Float score){
        if(gameType != null) {
            List<WordBankEntryTarget> targets;
            if (gameType.isStressGame()) {
                targets = stressMarkersToTargets(stressMarkers);
            } else {
                targets = phonemesToTargets(phonemes);
            }

            // Save or update word bank entry.
            WordBankEntry entry = new WordBankEntry(bucketID.toString(), entryKey, userSoundPath, gameType.getGameType(), exerciseId, levelId, moduleId, targets, score, null, null, 0);
            UserServerClientConfig.getUserServerInterface().updateEntry(entry).enqueue(new CustomCallback<Void>() {
                @Override
                public void response(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void failure(Call<Void> call, Throwable t) {
                }
            });
        }
    }

    public void removeFavorite(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite, boolean analyticsEventEnabled) {
        String itemKey = "";
        // Removes only the first matching favorite; the break also keeps the iterator from being
        // used after a database change.
        Iterator<FavoriteExercise> iterator = favoriteExercises.iterator();
        while (iterator.hasNext()) {
            FavoriteExercise exercise = iterator.next();

            if ((exercise.getExercise().equals(entryKey) && exercise.getModuleId().equals(moduleId) &&
                    exercise.getLessonId().equals(levelId) && (isAskElsaModule(moduleId)|| exercise.getCurriculumExerciseId() == exerciseId || exercise.getCurriculumExerciseId() == curriculumExerciseIdComposite))) {

                learningDb.deleteFavorite(exercise);
                // The key is computed the same way trimFavoriteExercises computes it, so the
                // remote delete targets the same entry id.
                itemKey = exerciseKey(exercise.getCurriculumExerciseId(), exercise.getModuleId(), exercise.getLessonId(), exercise.getExercise());

                FileUtils.deleteFile(FileUtils.getPathToFavorites(exercise.getElsaSoundPath()));
                FileUtils.deleteFile(FileUtils.getPathToFavorites(exercise.getUserSoundPath()));

                if (analyticsTracker != null && analyticsEventEnabled) {
                    Map<String, Object> eventAttr = new HashMap<>();
                    eventAttr.put("Exercise", entryKey);
                    eventAttr.put("Game Type", exercise.getGameType());
                    eventAttr.put("Level Id", levelId);
                    eventAttr.put("Module Id", moduleId);

                    analyticsTracker.recordEventWithParams(AnalyticsEvent.FAVORITE_REMOVED, eventAttr);
                }
                break;
            }
        }

        // An empty key means nothing matched, so there is no remote delete, no reload and no
        // property update.
        if(!StringUtils.isNullOrEmpty(itemKey)) {
            // Remove from word bank.
            List<BucketEntry> entries = new ArrayList<>();
            entries.add(new BucketEntry(BucketID.FAVOURITES.toString(), itemKey));
            deleteBucketEntries(entries);

            // Update favorites.
            favoriteExercises = learningDb.loadFavorites();

            if (analyticsTracker != null) {
                Map<String, Object> eventAttr = new HashMap<>();
                eventAttr.put("Number Of Favorites", favoriteExercises.size());
                analyticsTracker.updateUserProperties(eventAttr);
            }
        }
    }

    public void saveOrUpdateWordToFavorites(String entryKey, String moduleId, String levelId, int exerciseId, int curriculumExerciseIdComposite, String gameTypeStr, String userSoundPath, float score, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes, boolean analyticsEventEnabled) {
        // Favorites are keyed by userSoundPath, the same as in onStreamFinish.
        int index = indexOfFavoriteExercise(userSoundPath, moduleId, levelId, exerciseId, curriculumExerciseIdComposite);
        if (index != -1) {
            FavoriteExercise favoriteExercise = new FavoriteExercise(moduleId, levelId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, "", String.valueOf(score), stressMarkers, phonemes, "");
            // Updates are keyed by the plain exercise id, while the stored row carries the
            // combined id.
            learningDb.updateFavorite(favoriteExercise, exerciseId);
        } else {
            FavoriteExercise favoriteExercise = new FavoriteExercise(moduleId, levelId, curriculumExerciseIdComposite, gameTypeStr, userSoundPath, "", String.valueOf(score), stressMarkers, phonemes, "");
            learningDb.insertFavorite(favoriteExercise);

            // FAVORITE_ADDED is recorded only for a new favorite, never for an update.
            if  (analyticsEventEnabled && analyticsTracker != null) {
                Map<String, Object> eventAttr = new HashMap<>();
                eventAttr.put("Exercise", userSoundPath);
                eventAttr.put("Game Type", gameTypeStr);
                eventAttr.put("Level Id", levelId);
                eventAttr.put("Module Id", moduleId);

                analyticsTracker.recordEventWithParams(AnalyticsEvent.FAVORITE_ADDED, eventAttr);
            }
        }

        favoriteExercises = learningDb.loadFavorites();
        if (analyticsTracker != null) {
            Map<String, Object> eventAttr = new HashMap<>();
            eventAttr.put("Number Of Favorites", favoriteExercises.size());
            analyticsTracker.updateUserProperties(eventAttr);
        }

        String exerciseId1 = String.valueOf(curriculumExerciseIdComposite);

        // Ask Elsa favorites always use the MD5 of userSoundPath as the word bank id. exerciseKey
        // uses the hash only when the id is 0, so the two ids agree only in that case.
        if (isAskElsaModule(moduleId)) {
            exerciseId1 = StringUtils.getMd5(userSoundPath);
        }

        // Save to word bank.
        updateWordBank(BucketID.FAVOURITES, entryKey, GameType.from(gameTypeStr), userSoundPath, exerciseId1, levelId, moduleId, phonemes, stressMarkers, score);
        // Trims after the reload so the size check sees the new entry.
        trimFavoriteExercises();
    }

    /**
     * Keeps at most 100 summaries by deleting from the end of the loaded list, which relies on
     * loadSummaries returning the entries to drop last. Files, database rows and remote entries
     * are removed for each one.
     */
    private void trimSummaryExercises() {
        int size = summaryExercises.size();

        List<BucketEntry> entries = new ArrayList<>();

        boolean modified = false;
        while (size > 100) {
            LearnedExercise exercise = summaryExercises.get(size - 1);

            // Remove from word bank.
            ScoreType scoreType = ScoreType.fromScoreType(exercise.getScoreType());
            String bID = (scoreType != null && scoreType == ScoreType.CORRECT ? BucketID.MASTERED : BucketID.NEEDWORK).toString();
            // Summary bucket ids always use the numeric curriculum id, never a hash.
            entries.add(new BucketEntry(bID, String.valueOf(exercise.getCurriculumExerciseId())));

            FileUtils.deleteFile(FileUtils.getModifiedPathToSummary(exercise.getBestSoundPath()));
            FileUtils.deleteFile(FileUtils.getModifiedPathToSummary(exercise.getInitialSoundPath()));
            FileUtils.deleteFile(FileUtils.getModifiedPathToSummary(exercise.getElsaSoundPath()));
            learningDb.deleteSummary(exercise);
            size--;
            modified = true;
        }

        if(modified) {
            // Update summary exercise.
            summaryExercises = learningDb.loadSummaries();
            deleteBucketEntries(entries);
        }
    }

    /**
     * Same as trimSummaryExercises with a limit of 200, and it also refreshes the favorite count
     * property.
     */
    private void trimFavoriteExercises() {
        int size = favoriteExercises.size();

        List<BucketEntry> entries = new ArrayList<>();

        boolean modified = false;
        while (size > 200) {
            FavoriteExercise exercise = favoriteExercises.get(size - 1);

            // Remove from word bank.
            String entryKey = exerciseKey(exercise.getCurriculumExerciseId(), exercise.getModuleId(), exercise.getLessonId(), exercise.getExercise());
            entries.add(new BucketEntry(BucketID.FAVOURITES.toString(), entryKey));

            FileUtils.deleteFile(FileUtils.getPathToFavorites(exercise.getElsaSoundPath()));
            FileUtils.deleteFile(FileUtils.getPathToFavorites(exercise.getUserSoundPath()));
            learningDb.deleteFavorite(exercise);
            size--;
            modified = true;
        }

        if(modified) {
            // Update favorites.
            favoriteExercises = learningDb.loadFavorites();

            if (analyticsTracker != null) {
                analyticsTracker.setUserProperty("Number Of Favorites", favoriteExercises.size());
            }

            deleteBucketEntries(entries);
        }
    }

    /**
     * A null or empty lesson list means no filter, so every entry passes.
     */
    private boolean isInLocalLessons(String module, String lesson, List<LocalLesson> localLessons) {
        if (ListUtils.isNullOrEmpty(localLessons)) {
            return true;
        }

        for (LocalLesson localLesson : localLessons) {
            if(localLesson == null){
                continue;
            }

            if (StringUtils.equals(module, localLesson.getModuleId()) && StringUtils.equals(lesson, localLesson.getLessonId())) {
                return true;
            }
        }

        return false;
    }

    private static final class BucketEntry {
        private final String bucketId;
        private final String entryId;

        private BucketEntry(String bucketId, String entryId) {
            this.bucketId = bucketId;
            this.entryId = entryId;
        }
    }
}
