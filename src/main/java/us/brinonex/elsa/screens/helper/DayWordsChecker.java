package us.brinonex.elsa.screens.helper;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.learning.LearningEngine;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.score.ScoreType;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Splits today's practiced exercises into mastered (score type CORRECT) and needs-work groups.
 */
public class DayWordsChecker {
    private List<LocalLesson> lessons;
    private List<LearnedExercise> mastered;
    private List<LearnedExercise> neededWork;
    private List<LearnedExercise> learnedExercises;

    public DayWordsChecker() {
        // A null lesson list is passed straight to the learning engine.
        this(null);
    }

    public DayWordsChecker(List<LocalLesson> lessons) {
        this.lessons = lessons;
        learnedExercises = new ArrayList<>();
        neededWork = new ArrayList<>();
        mastered = new ArrayList<>();
        categorizeExercises();
    }

    private void categorizeExercises() {
        LearningEngine engine = GlobalContext.get(GlobalContext.LEARNING_ENGINE);
        // Without a learning engine the result is an empty list, so every count is 0.
        learnedExercises = (engine != null ? engine.getTodaysPracticedWords(lessons) : new ArrayList<LearnedExercise>());

        for(LearnedExercise exercise : learnedExercises) {
            String scoreType = exercise.getScoreType();
            // Exercises with a null or empty score type are in neither group, so mastered plus
            // needs-work can be less than getTotalCount.
            if (!StringUtils.isNullOrEmpty(scoreType)) {
                // The comparison ignores case. Every other non-empty score type counts as needing
                // work.
                if (scoreType.equalsIgnoreCase(ScoreType.CORRECT.getScoreType())) {
                    mastered.add(exercise);
                } else {
                    neededWork.add(exercise);
                }
            }
        }
    }

    public List<LearnedExercise> getLearnedExercises() {
        return (learnedExercises == null ? new ArrayList<LearnedExercise>() : learnedExercises);
    }

    public List<LearnedExercise> getMastered() {
        return mastered;
    }

    public int getMasteredWordCount() {
        return (mastered != null ? mastered.size() : 0);
    }

    public List<LearnedExercise> getNeededWork() {
        return neededWork;
    }

    public int getNeedsWorkCount() {
        return (neededWork != null ? neededWork.size() : 0);
    }

    public int getTotalCount() {
        return (learnedExercises != null ? learnedExercises.size() : 0);
    }
}
