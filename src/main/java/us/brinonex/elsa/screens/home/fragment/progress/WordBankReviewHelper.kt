package us.brinonex.elsa.screens.home.fragment.progress

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.api.content.server.model.LessonData
import us.brinonex.elsa.content.holder.ContentHolder
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.game.QuestionType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.learning.LearningEngine
import us.brinonex.elsa.learning.model.LearnedExercise
import us.brinonex.elsa.score.ScoreType
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.ConversationGameScreen
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV4
import us.brinonex.elsa.screens.game.curriculum.WordStressGameScreen
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.ReviewSummaryScreen
import us.brinonex.elsa.screens.home.model.ReviewExerciseData
import us.brinonex.elsa.screens.level.LevelUtils
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.StringUtils

class WordBankReviewHelper(
    private var exercisesList: List<LearnedExercise>?,
    private var reviewMode: Boolean,
    private var isMaster: Boolean,
    private var animationView: View?
) {

    private val requestCode = 20
    private var activity: ScreenBase? = null
    private var baseActivity: Boolean = false
    private var exerciseIndex = 0
    private var finishedData: MutableList<ReviewExerciseData> = mutableListOf()
    private var wordCountPending = false

    private fun findExerciseIndex(id: Int, data: LessonData?): Int {
        data?.let { lessonData ->
            var index = 0
            lessonData.exercises.forEach { exerciseData ->
                if (exerciseData != null && (exerciseData.id == id || index == id)) {
                    return index
                }

                index++
            }
        }

        return -1
    }

    private fun createLaunchParamsForExercise(
        exercise: LearnedExercise?,
        resourcePath: String?
    ): LaunchParams? {
        return createLaunchParams(
            resourcePath,
            exercise?.exercise,
            exercise?.curriculumExerciseId
        )
    }

    private fun createLaunchParams(
        resourcePath: String?,
        exerciseText: String?,
        curriculumExerciseId: Int?
    ): LaunchParams? {
        if (StringUtils.isNullOrEmpty(exerciseText)) {
            return null
        }

        val lesson = LevelUtils.getLessonData(resourcePath)
        // A null id becomes -2, which no position can equal, so only a real id can match.
        var questionIndex = findExerciseIndex(curriculumExerciseId ?: -2, lesson)

        // An exercise not found in the lesson starts at the first question.
        if (questionIndex == -1) {
            questionIndex = 0
        }

        var launchParams: LaunchParams? = null
        lesson?.let {
            val lessonJson = GsonFactory.get().toJson(it)
            if (lessonJson != null) {
                // The lesson is handed over as JSON, and startGameActivity binds it into
                // GlobalContext.
                launchParams = LaunchParams(questionIndex, exerciseText ?: "", lessonJson)
            }
        }

        return launchParams
    }

    /**
     * Runs when the whole list has been played, or when an exercise could not be loaded or
     * launched.
     */
    private fun onExercisesExhausted() {
        // Stop the recursion if we have iterated over all the exercises
        if (!exercisesList.isNullOrEmpty() && exerciseIndex == exercisesList?.size ?: 0)
        {
            // Only an index equal to the size counts as completion; anything else means a load
            // failure and asks whether to retry.
            if (reviewMode) {
                showReviewSummary()
            }

            if (!baseActivity) {
                activity?.finish()
            }

            return
        }

        activity?.run {
            AlertUtils.showYesNoDialog(this, this.getString(R.string.app_name),
                this.getString(R.string.failed_to_load_details_try_again),
                object : AlertUtils.YesNoCallBack {
                    override fun onNoButtonPress() {
                        if (reviewMode) {
                            showReviewSummary()
                        }
                        if (!baseActivity) {
                            activity?.finish()
                        }
                    }

                    // Retry starts the exercise at the current index again, without recording a
                    // result or moving the index.
                    override fun onYesButtonPress() {
                        // Stop the recursion if we have iterated over all the exercises
                        if (exercisesList.isNullOrEmpty() || exerciseIndex >= exercisesList?.size ?: 0) {
                            onExercisesExhausted()
                        } else {
                            val exercise = exercisesList?.get(exerciseIndex)
                            exercise?.run {
                                startExercise(exercise)
                            } ?: run {
                                onExercisesExhausted()
                            }
                        }
                    }

                })
        }
    }

    private fun startExercise(exercise: LearnedExercise) {
        val moduleId: String = exercise.moduleId
        val lessonId: String = exercise.lessonId

        loadLessonAndStart(moduleId, lessonId, exercise)
    }

    private fun loadLessonAndStart(
        moduleId: String?,
        lessonId: String?,
        exercise: LearnedExercise?
    ) {
        // With no content holder the flow stops here, with no dialog and no finish.
        val contentHolder: ContentHolder? = GlobalContext.get(GlobalContext.CONTENT_HOLDER)
        contentHolder ?: return

        val lesson = contentHolder.getLessonFromId(moduleId, lessonId)

        // Locked or missing lessons are treated like a failed load.
        if (lesson == null || !lesson.isUnlocked || exercise == null) {
            onExercisesExhausted()
            return
        }

        if (LevelUtils.isLessonDownloadedFully(lesson)) {
            startLesson(lesson, exercise)
        } else {
            // Lessons not fully on disk are downloaded first, and the game starts from the success
            // callback.
            LevelUtils.downloadLesson(activity, lesson.lessonId,
                lesson.moduleId, true, object : SuccessFailureCallback {
                    override fun onFailure() {
                        onExercisesExhausted()
                    }

                    override fun onSuccess() {
                        startLesson(lesson, exercise)
                    }
                }
            )
        }
    }

    private fun startLesson(
        lesson: LocalLesson,
        exercise: LearnedExercise
    ) {
        val launchParams = createLaunchParamsForExercise(exercise, lesson.resourcePath)
        launchGame(lesson, launchParams)
    }

    private fun launchGame(
        lesson: LocalLesson,
        launchParams: LaunchParams?
    ) {
        if (launchParams != null && !StringUtils.isNullOrEmpty(launchParams.lessonJsonString)) {
            val gameType = lesson.gameType
            // PRONUNCIATION_LINKAGE and CONVERSATION_LINKAGE are not in isSpeakingGame, so they
            // fall through to the retry dialog.
            if (isSpeakingGame(gameType)) {
                if (gameType == null) {
                    this.onExercisesExhausted()
                }

                // Only the first launch of a full-size review shows the word-count screen, because
                // wordCountPending is cleared right after.
                if (reviewMode && wordCountPending) {
                    animationView?.let { rootView ->
                        rootView.findViewById<TextView>(R.id.tv_review_word_count)?.let {
                            explain -> run {
                                if (exercisesList?.isNotEmpty() == true && (exercisesList?.size ?: 0) > 0 && activity != null) {
                                    val reviewWords = activity?.getString(
                                        R.string.we_are_picking_the_most_relevant_words_for_you_to_review,
                                        (exercisesList?.size ?: 0).toString()
                                    )
                                    // The count shown is the size of the whole review list.
                                    explain.text = StringUtils.changeWordString(exercisesList?.size ?: 0, reviewWords)
                                }
                            }
                        }
                        wordCountPending = false
                        rootView.visibility = View.VISIBLE
                        val bgame = gameType
                        // The count screen stays up for 3 seconds, and the game starts only if it
                        // is still visible then.
                        Handler(Looper.getMainLooper()).postDelayed({
                            animationView?.let { rootView -> if(rootView.visibility == View.VISIBLE) {
                                startGameActivity(bgame, launchParams, lesson)
                                // The screen is hidden 300 ms after the game starts, so it stays
                                // up during the activity transition.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    animationView?.visibility = View.GONE
                                }, 300)
                            }
                            }
                        }, 3000)
                        return
                    }
                }

                // Launch is immediate outside review mode or after the first exercise.
                startGameActivity(gameType, launchParams, lesson)
                return
            }
        }
        // Null launch params end the flow quietly, with no dialog.
        if (launchParams != null && !StringUtils.isNullOrEmpty(launchParams.exercise)) {
            this.onExercisesExhausted()
        }
    }

    private fun startGameActivity(
        type: GameType?,
        launchParams: LaunchParams,
        lesson: LocalLesson
    ) {
        // The game screen takes the lesson JSON from GlobalContext, so this bind has to happen
        // before the activity starts.
        GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, launchParams.lessonJsonString)
        val intent = Intent(
            activity,
            when {
                type === GameType.VIDEO_CONVERSATION -> ConversationGameScreen::class.java
                // Both conversation types open the same screen, but only plain CONVERSATION sets
                // the play flag below.
                type === GameType.CONVERSATION || type === GameType.CONVERSATION_LINKAGE -> ConversationGameScreen::class.java
                type === GameType.PRONUNCIATION || type === GameType.PRONUNCIATION_LINKAGE -> CurriculumGameScreenV4::class.java
                type === GameType.WORD_STRESS -> WordStressGameScreen::class.java
                else -> CurriculumGameScreenV4::class.java
            }
        )

        intent.putExtra("is.from.word.bank", true)
        intent.putExtra("module.id.key", lesson.moduleId)
        intent.putExtra("lesson.id.key", lesson.lessonId)
        intent.putExtra("word.bank.question.index", launchParams.questionIndex)
        intent.putExtra("question.type.key", QuestionType.WORD_BANK.toString())
        intent.putExtra("word.bank.tab", "")
        intent.putExtra("resource.path", lesson.resourcePath)
        if (type === GameType.CONVERSATION) {
            intent.putExtra("is.convo.game.play.selected", true)
        }

        // requestCode 20 lets the caller tell word-bank results apart in onActivityResult.
        activity?.startActivityForResult(intent, requestCode)
        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)

        // A host activity that is not the base one is closed once the game has started.
        if (!baseActivity) {
            activity?.finish()
        }
    }

    /**
     * Adds the stored result for the exercise at exerciseIndex to finishedData. Outside review
     * mode, or with the index past the end, nothing is added.
     */
    private fun recordExerciseResult(onlyIfImproved: Boolean) {
        if (!reviewMode || exercisesList.isNullOrEmpty() || exercisesList?.size ?: 0 <= exerciseIndex) {
            return
        }

        val localExercise: LearnedExercise? = exercisesList?.get(exerciseIndex)

        localExercise?.run {
            val learningEngine: LearningEngine? = GlobalContext.get(GlobalContext.LEARNING_ENGINE)
            val cloudExercise = learningEngine?.getLearnedExercise(
                localExercise.moduleId,
                localExercise.lessonId,
                localExercise.curriculumExerciseId
            )
            cloudExercise?.run {
                if (onlyIfImproved) {
                    // The stored result is added only when it has more tries than the local exercise.
                    if (localExercise.numberOfTry < cloudExercise.numberOfTry) {
                        // An exercise counts as mastered only when the stored score type maps to
                        // CORRECT.
                        val mastered =
                            !cloudExercise.scoreType.isNullOrEmpty() && ScoreType.fromScoreType(
                                cloudExercise.scoreType
                            ) == ScoreType.CORRECT

                        val data =
                            ReviewExerciseData(
                                mastered,
                                cloudExercise
                            )
                        // Blocks a duplicate when a quit follows a result that was already
                        // recorded.
                        if (!finishedData.contains(
                                data
                            )
                        ) {
                            finishedData.add(data)
                        }
                    }

                } else {
                    val mastered =
                        !cloudExercise.scoreType.isNullOrEmpty() && ScoreType.fromScoreType(
                            cloudExercise.scoreType
                        ) == ScoreType.CORRECT
                    // This branch adds without a duplicate check; each Continue press moves to a
                    // new index.
                    finishedData.add(
                        ReviewExerciseData(
                            mastered,
                            cloudExercise
                        )
                    )
                }
            }
        }
    }

    private fun isSpeakingGame(type: GameType?): Boolean {
        return type != null && (type === GameType.PRONUNCIATION || type === GameType.WORD_STRESS || type === GameType.CONVERSATION || type === GameType.VIDEO_CONVERSATION)
    }

    private fun showReviewSummary() {
        // The summary opens only if at least one result was recorded; nothing is passed on the
        // intent.
        if (finishedData.isNotEmpty() && activity != null) {
            val intent = Intent(activity, ReviewSummaryScreen::class.java)
            activity?.startActivity(intent)
        }
    }

    fun getCurrentExerciseCount(): Int {
        return exerciseIndex
    }

    fun getFinishedData(): MutableList<ReviewExerciseData> {
        // Returns the live list when it is not empty, so changes made by the caller affect this
        // helper.
        return if (finishedData.isNotEmpty()) finishedData else mutableListOf()
    }

    fun getTotalExercise(): Int {
        return exercisesList?.size ?: 0
    }

    fun isFinished(finishedCount: Int): Boolean {
        // A null list never counts as finished, not even for a count of 0.
        return exercisesList?.size == finishedCount
    }

    fun isMastered(): Boolean {
        return isMaster
    }

    fun onContinueButtonPress(activity: ScreenBase?) {
        // The result is recorded for the current index before the index is incremented,
        // so it belongs to the exercise that was just played.
        this.wordCountPending = false
        baseActivity = false
        this.activity = activity
        recordExerciseResult(false)
        exerciseIndex++

        if (exercisesList.isNullOrEmpty() ||  exerciseIndex >= exercisesList?.size ?: 0 ) {
           onExercisesExhausted()
        } else {
            val exercise = exercisesList?.get(exerciseIndex)
            exercise?.run {
                startExercise(exercise)
            } ?: run {
                onExercisesExhausted()
            }
        }
    }

    fun startFirstExercise(activity: ScreenBase?, setAsBaseActivity: Boolean = true) {
        // The word-count screen is used only when the list has exactly the generator's review
        // count, which means a full review.
        if (reviewMode && !exercisesList.isNullOrEmpty() && exercisesList?.size == WordBankReviewCountGenerator.getReviewCount()) {
            wordCountPending = true
        }
        this.activity = activity
        // Defaults to true, so the calling activity stays open until onContinueButtonPress or a
        // skip clears the flag.
        baseActivity = setAsBaseActivity

        if (exercisesList.isNullOrEmpty()) {
           this.onExercisesExhausted()
        } else {
            val exercise =  exercisesList?.get(0)
            exercise?.run {
                startExercise(this)
            } ?: run {
                onExercisesExhausted()
            }
        }
    }

    private class LaunchParams(
        val questionIndex: Int,
        val exercise: String,
        val lessonJsonString: String
    )

    /**
     * Quitting a review asks for confirmation. Outside review mode the screen just closes, when it
     * is not the base activity.
     */
    fun onSkipWordBankEntry(screenBase: ScreenBase?) {
        this.activity = screenBase
        this.baseActivity = false

        if (screenBase != null && reviewMode) {
            AlertUtils.showYesNoDialog(screenBase, screenBase.getString(R.string.quit_confirmation_title),
                screenBase.getString(R.string.quit_confirmation_description),
                object : AlertUtils.YesNoCallBack {
                    override fun onNoButtonPress() {}

                    override fun onYesButtonPress() {
                        // Records the current exercise only if its stored try count is higher than
                        // the local one, meaning it was played before quitting.
                        recordExerciseResult(true)
                        val tracker: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
                        tracker?.recordEvent(AnalyticsEvent.WORD_BANK_REVIEW_QUIT)
                        showReviewSummary()

                        if (!baseActivity) {
                            activity?.finish()
                        }
                    }

                })
        } else {
            if (!baseActivity) {
                activity?.finish()
            }
        }
    }
}
