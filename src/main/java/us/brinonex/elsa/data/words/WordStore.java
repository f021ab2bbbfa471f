/*
 * Reads one of the learning engine's exercise lists and turns each kept exercise into a Word. The
 * favorites flag wins: when it is set, master is ignored and the favorite exercises are read.
 * Otherwise the summary exercises are filtered by score type. Both paths drop word event lessons
 * through isWordEventLesson.
 */
package us.brinonex.elsa.data.words;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.utils.FileUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * The words of one word bank list kept by the learning engine: the saved words, the mastered ones or the
 * ones that need work, as the word bank shows them (items of word event lessons left out).
 */
public class WordStore {
    private final LearningEngine engine;
    private final boolean master;
    private final boolean favorites;

    public WordStore(LearningEngine engine, boolean master, boolean favorites) {
        this.engine = engine;
        this.master = master;
        this.favorites = favorites;
    }

    public List<Word> getWords() {
        List<Word> words = new ArrayList<>();
        // Without an engine the list is empty rather than null.
        if (engine == null) {
            return words;
        }
        if (favorites) {
            for (FavoriteExercise e : engine.getFavoriteExercises()) {
                if (!isWordEventLesson(e.getLessonId())) {
                    // The favorites copy of the sound is used when that file exists, else the
                    // summary path, which is not checked.
                    String audio = FileUtils.getPathToFavorites(e.getElsaSoundPath());
                    if (!new File(audio).exists()) {
                        audio = FileUtils.getModifiedPathToSummary(e.getElsaSoundPath());
                    }
                    words.add(new Word(e.getExercise(), e.getGameType(), audio));
                }
            }
            return words;
        }
        for (LearnedExercise e : engine.getSummaryExercises()) {
            // The conditional binds looser than ||, so the else branch is the whole OR: master
            // lists only CORRECT, otherwise INCORRECT or ALMOST_CORRECT.
            boolean listed = master ? e.getScoreType().equals(ScoreType.CORRECT.getScoreType())
                    : e.getScoreType().equals(ScoreType.INCORRECT.getScoreType())
                    || e.getScoreType().equals(ScoreType.ALMOST_CORRECT.getScoreType());
            if (listed && !isWordEventLesson(e.getLessonId())) {
                words.add(new Word(e.getExercise(), e.getGameType(), FileUtils.getModifiedPathToSummary(e.getElsaSoundPath())));
            }
        }
        return words;
    }

    /**
     * Matches the text anywhere in the id, so word_event_3 and x_word_event_3 both drop out; null
     * or empty ids stay.
     */
    private static boolean isWordEventLesson(String lessonId) {
        return !StringUtils.isNullOrEmpty(lessonId) && lessonId.contains("word_event_");
    }
}
