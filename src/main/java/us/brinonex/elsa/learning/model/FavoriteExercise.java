package us.brinonex.elsa.learning.model;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.utils.DateUtils;
import us.brinonex.elsa.utils.StringUtils;

// This class represents a favorite exercise played by the user.
public class FavoriteExercise {
    /**
     * Set once in the constructor; the short constructor fills it from the current time in the
     * DateUtils YMDT format.
     */
    private final String timeStamp;
    private final String moduleId;
    private final String lessonId;
    private final int curriculumExerciseId;
    private final String gameType;
    private final String exercise;
    private final String elsaSoundPath;
    private final String score;
    private final List<WordStressMarker> stressMarkers;
    private final List<Phoneme> phonemes;
    private final String userSoundPath;

    /**
     * Stamps the entry with the current time, then delegates to the full constructor.
     */
    public FavoriteExercise(String moduleId, String lessonId, int curriculumExerciseId, String gameType, String exercise,
                            String elsaSoundPath, String score, List<WordStressMarker> stressMarkers, List<Phoneme> phonemes, String userSoundPath) {
        this(DateUtils.getYMDTFormat(System.currentTimeMillis()), moduleId, lessonId, curriculumExerciseId, gameType, exercise, elsaSoundPath,
                score, stressMarkers, phonemes, userSoundPath);
    }

    /*************************** BEGIN OF GETTER METHODS *********************************/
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

    public String getLessonId() {
        return lessonId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    /**
     * Null or empty score gives 0; a numeric string is parsed, so "85.5" gives 85.5f.
     */
    public float getScore() {
        Float scoreVal = 0f;

        if (StringUtils.isNullOrEmpty(score)) {
            return scoreVal;
        }

        // A non-numeric score is looked up as a ScoreType name, and its score value is used
        // instead; an unknown name leaves the result at 0.
        try {
            scoreVal = Float.parseFloat(score);
        } catch (NumberFormatException ex) {
            ScoreType scoreType = ScoreType.fromScoreType(score);

            if (scoreType != null) {
                scoreVal = (float) scoreType.getScore();
            }
        }

        return scoreVal;
    }

    public List<WordStressMarker> getStressMarkers() {
        return stressMarkers;
    }

    /**
     * Always goes through getScore, so a ScoreType name comes back as its number, such as "85.0",
     * never as the stored text.
     */
    public String getStringScore() {
        return String.valueOf(getScore());
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserSoundPath() {
        return userSoundPath;
    }

    /*************************** END OF GETTER METHODS *********************************/

    public FavoriteExercise(String timeStamp, String moduleId, String lessonId, int curriculumExerciseId,
                            String gameType, String exercise, String elsaSoundPath, String score, List<WordStressMarker> stressMarkers,
                            List<Phoneme> phonemes, String userSoundPath) {
        // Lists are stored by reference, not copied, so later changes by the caller show through
        // the getters.
        this.timeStamp = timeStamp;
        this.moduleId = moduleId;
        this.lessonId = lessonId;
        this.curriculumExerciseId = curriculumExerciseId;
        this.gameType = gameType;
        this.exercise = exercise;
        this.elsaSoundPath = elsaSoundPath;
        this.score = score;
        this.stressMarkers = stressMarkers;
        this.phonemes = phonemes;
        this.userSoundPath = userSoundPath;
    }
}
