package us.brinonex.elsa.screens.home.fragment.progress;

import android.content.Intent;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.content.server.model.Exercise;
import us.brinonex.elsa.api.content.server.model.LessonData;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;
import us.brinonex.elsa.content.holder.ContentHolder;
import us.brinonex.elsa.content.holder.LessonModule;
import us.brinonex.elsa.content.holder.LocalLesson;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.game.QuestionType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.gson.GsonFactory;
import us.brinonex.elsa.learning.model.FavoriteExercise;
import us.brinonex.elsa.learning.model.LearnedExercise;
import us.brinonex.elsa.screens.base.ScreenBase;
import us.brinonex.elsa.screens.game.conversation.ConversationGameScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.helper.DictionaryHelper;
import us.brinonex.elsa.screens.helper.SuccessFailureCallback;
import us.brinonex.elsa.screens.level.LevelUtils;
import us.brinonex.elsa.utils.AlertUtils;
import us.brinonex.elsa.utils.StringUtils;

/**
 * Opens a word bank item in its lesson at the matching question. When the lesson can't be played,
 * it falls back to a dictionary search for the word.
 */
public class WordBankHelper {

    private final ScreenBase screen;
    private final String wordBankTab;

    WordBankHelper(ScreenBase screen, String wordBankTab) {
        this.screen = screen;
        this.wordBankTab = wordBankTab;
    }

    /**
     * Both indices must lie inside the word, for example 0..4 for "hello", before a highlight is
     * drawn.
     */
    public static boolean canShowResult(Phoneme phoneme, String word) {
        return phoneme != null && !StringUtils.isNullOrEmpty(word) &&
                phoneme.getStartIndex() >= 0 && phoneme.getStartIndex() < word.length() &&
                phoneme.getEndIndex() >= 0 && phoneme.getEndIndex() < word.length();
    }

    public static boolean canShowResult(WordStressMarker wsl, String word) {
        return wsl != null && !StringUtils.isNullOrEmpty(word) &&
                wsl.getStartIndex() >= 0 && wsl.getStartIndex() < word.length() &&
                wsl.getEndIndex() >= 0 && wsl.getEndIndex() < word.length();
    }

    void openLearnedExercise(LearnedExercise learnedExercise) {
        openExercise(learnedExercise.getModuleId(), learnedExercise.getLessonId(), learnedExercise, null);
    }

    void openFavoriteExercise(FavoriteExercise exercise) {
        openExercise(exercise.getModuleId(), exercise.getLessonId(), null, exercise);
    }

    /**
     * With no content holder nothing happens. A lesson that is missing or still locked goes to a
     * dictionary search instead.
     */
    private void openExercise(String moduleId, String lessonId, LearnedExercise learned, FavoriteExercise favoriteExercise) {
        ContentHolder contentHolder = GlobalContext.get(GlobalContext.CONTENT_HOLDER);

        if (contentHolder != null) {
            final LocalLesson lesson = contentHolder.getLessonFromId(moduleId, lessonId);

            if (lesson == null || !lesson.isUnlocked()) {
                boolean askelsa = !StringUtils.isNullOrEmpty(moduleId) && moduleId.equalsIgnoreCase(LessonModule.ASK_ELSA.getModule());
                String question = learned != null ? learned.getExercise() : (favoriteExercise != null ? favoriteExercise.getExercise() : "");
                searchWord2(question, askelsa);
                return;
            }

            if (LevelUtils.isLessonDownloadedFully(lesson)) {
                openLessonForExercise(lesson, learned, favoriteExercise);
            } else {
                // The lesson is downloaded first if needed, then opened. A failed download only
                // shows a toast.
                LevelUtils.downloadLesson(screen, lesson.getLessonId(), lesson.getModuleId(), true, new SuccessFailureCallback() {
                    @Override
                    public void onSuccess() {
                        openLessonForExercise(lesson, learned, favoriteExercise);
                    }

                    @Override
                    public void onFailure() {
                        AlertUtils.showToast(screen.getString(R.string.failed_to_load_lesson));
                    }
                });
            }
        }
    }

    private void openLessonForExercise(LocalLesson lesson, LearnedExercise learned, FavoriteExercise favoriteExercise) {
        LessonSelection selection;
        if (favoriteExercise != null) {
            selection = selectFromFavorite(favoriteExercise, lesson.getResourcePath());
        } else {
            selection = selectFromLearned(learned, lesson.getResourcePath());
        }

        launchLesson(lesson, selection);
    }

    private void launchLesson(LocalLesson lesson, LessonSelection selection) {
        // A missing lesson file or an unsupported game type falls back to the dictionary, or does
        // nothing when there is no word.
        if (selection == null || StringUtils.isNullOrEmpty(selection.lessonJson) || !isSupportedGameType(lesson.getGameType())) {
            // Just open dictionary view if lesson is not available.
            if (selection != null && !StringUtils.isNullOrEmpty(selection.word)) {
                boolean askElsa = lesson != null && !StringUtils.isNullOrEmpty(lesson.getModuleId())
                        && lesson.getModuleId().equalsIgnoreCase(LessonModule.ASK_ELSA.getModule());
                searchWord2(selection.word, askElsa);
            }
            return;
        }

        GameType gameType = lesson.getGameType();

        // The lesson JSON is passed through GlobalContext rather than the intent; the game screen
        // is expected to read it from there.
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, selection.lessonJson);

        Class<?> nextScreen = null;

        if (gameType == GameType.VIDEO_CONVERSATION) {
            nextScreen = ConversationGameScreen.class;
        } else if (gameType == GameType.CONVERSATION) {
            nextScreen = ConversationGameScreen.class;
        } else if (gameType == GameType.PRONUNCIATION) {
            nextScreen = CurriculumGameScreenV3.class;
        } else {
            nextScreen = CurriculumGameScreen.class;
        }

        Intent intent = new Intent(screen, nextScreen);
        intent.putExtra("is.from.word.bank", true);
        intent.putExtra("module.id.key", lesson.getModuleId());
        intent.putExtra("lesson.id.key", lesson.getLessonId());
        intent.putExtra("word.bank.question.index", selection.questionIndex);
        intent.putExtra("question.type.key", QuestionType.WORD_BANK.toString());
        intent.putExtra("word.bank.tab", wordBankTab);
        intent.putExtra("resource.path", lesson.getResourcePath());

        if (gameType == GameType.CONVERSATION) {
            intent.putExtra("is.convo.game.play.selected", true);
        }

        // Request code 20 lets the caller tell this result apart from others.
        screen.startActivityForResult(intent, 20);
    }

    private LessonSelection selectFromFavorite(FavoriteExercise favorite, String resourcePath) {
        return buildSelection(resourcePath, favorite.getExercise(), favorite.getCurriculumExerciseId());
    }

    private LessonSelection selectFromLearned(LearnedExercise learned, String resourcePath) {
        return buildSelection(resourcePath, learned.getExercise(), learned.getCurriculumExerciseId());
    }

    private LessonSelection buildSelection(String resourcePath, String word, int curriculumExerciseId) {
        LessonData data = LevelUtils.getLessonData(resourcePath);
        int foundIndex = findQuestionIndex(curriculumExerciseId, data);
        // When no question matches, the lesson opens at its first question.
        if (foundIndex == -1) {
            foundIndex = 0; //in case if the exercise is not found in the lesson json, so just open first question from the lesson
        }

        return new LessonSelection(foundIndex, word, data == null ? null : GsonFactory.get().toJson(data));
    }

    private int findQuestionIndex(int curriculumExerciseId, LessonData data) {
        if (data == null) {
            return -1;
        }

        int count = 0;
        for (Exercise exercise : data.getExercises()) {
            // Matches either the exercise id or the position. For example, id 2 picks the third
            // exercise if no earlier exercise has id 2, so a position hit can come before a real
            // id match.
            if (exercise != null && (exercise.getId() == curriculumExerciseId || count == curriculumExerciseId)) {

                return count;
            }

            count++;
        }

        return -1;
    }

    private void searchWord2(String word, boolean askElsa) {
        if (StringUtils.isNullOrEmpty(word)) {
            return;
        }

        DictionaryHelper dictionaryHelper = new DictionaryHelper(screen);
        dictionaryHelper.searchWord(word, askElsa);
    }

    private boolean isSupportedGameType(GameType gameType) {
        if (gameType == null) {
            return false;
        }

        return (gameType == GameType.PRONUNCIATION || gameType == GameType.WORD_STRESS || gameType == GameType.CONVERSATION
                || gameType == GameType.VIDEO_CONVERSATION);
    }

    private static final class LessonSelection {
        private final int questionIndex;
        private final String word;
        private final String lessonJson;

        LessonSelection(int questionIndex, String word, String lessonJson) {
            this.questionIndex = questionIndex;
            this.word = word;
            this.lessonJson = lessonJson;
        }
    }
}
