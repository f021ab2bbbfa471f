package us.brinonex.elsa.learning.model;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.utils.DateUtils;

// This class keeps initial, best scores and sound paths for the learned exercise.
public class LearnedExercise {
    /**
     * Unlike FavoriteExercise, the score type stays a raw string here, and scores are ints with no
     * parsing.
     */
    private final String timeStamp;
    private final String moduleId;
    private final String lessonId;
    private final int curriculumExerciseId;
    private final String gameType;
    private final String exercise;
    private final String elsaSoundPath;
    private final String scoreType;
    private final List<Phoneme> phonemes;
    private final List<WordStressMarker> stressMarkers;
    /**
     * The initial and best score each travel with their own sound path; the constructor keeps each
     * pair together but never compares the scores.
     */
    private final int initialScore;
    private final String initialSoundPath;
    private final int bestScore;
    private final String bestSoundPath;

    public LearnedExercise(String moduleId, String lessonId, int curriculumExerciseId, String gameType, String exercise,
                           String elsaSoundPath, String scoreType, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes,
                           int initialScore, String initialSoundPath,
                           int bestScore, String bestSoundPath) {
        // Stamps the entry with the current time in the DateUtils YMDT format, then delegates to
        // the full constructor.
        this(DateUtils.getYMDTFormat(System.currentTimeMillis()), moduleId, lessonId, curriculumExerciseId, gameType, exercise, elsaSoundPath,
                scoreType, stressMarkers, phonemes, initialScore, initialSoundPath, bestScore, bestSoundPath);
    }

    /*************************** BEGIN OF GETTER METHODS *********************************/
    public int getBestScore() {
        return bestScore;
    }

    public String getBestSoundPath() {
        return bestSoundPath;
    }

    public int getCurriculumExerciseId() {
        return curriculumExerciseId;
    }

    public String getElsaSoundPath() {
        return elsaSoundPath;
    }

    public String getExercise() {
        return exercise;
    }

    public String getGameType() {
        return gameType;
    }

    public int getInitialScore() {
        return initialScore;
    }

    public String getInitialSoundPath() {
        return initialSoundPath;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public String getScoreType() {
        return scoreType;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
    /*************************** END OF GETTER METHODS *********************************/

    public LearnedExercise(String timeStamp, String moduleId, String lessonId, int curriculumExerciseId, String gameType, String exercise,
                           String elsaSoundPath, String scoreType, List<WordStressMarker> stressMarkers,
                           List<Phoneme> phonemes, int initialScore, String initialSoundPath, int bestScore,
                           String bestSoundPath) {
        // Every value is stored as given, with no null or range checks, and the lists are kept by
        // reference.
        this.timeStamp = timeStamp;
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.curriculumExerciseId = curriculumExerciseId;
        this.gameType = gameType;
        this.exercise = exercise;
        this.elsaSoundPath = elsaSoundPath;
        this.scoreType = scoreType;
        this.phonemes = phonemes;
        this.stressMarkers = stressMarkers;
        this.initialScore = initialScore;
        this.initialSoundPath = initialSoundPath;
        this.bestScore = bestScore;
        this.bestSoundPath = bestSoundPath;
    }
}
