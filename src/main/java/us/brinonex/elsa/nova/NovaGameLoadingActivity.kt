package us.brinonex.elsa.nova

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import learningpath.LearningPathController
import learningpath.LearningPathDataHolder
import learningpath.NovaAdsHelper

import models.LearningPathLesson
import models.LearningPathModuleData

import payload.StandalonePayload

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.Exercise
import us.brinonex.elsa.screens.base.ScreenBase

import utils.AlertUtils

/**
 * Shows a progress bar while the learning path lesson is loaded, then starts the lesson
 * (optionally after an ad) and forwards the lesson result to the controller.
 */
class NovaGameLoadingActivity : ScreenBase() {
    private var lessonManager: LearningPathController? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * With 50 ms ticks over 5000 ms, the timer produces about 100 ticks, so each tick roughly
     * matches one percent of progress.
     */
    private val loadTimeoutMs = 5000L
    private val tickIntervalMs: Long = 50
    private var progressBar: ProgressBar? = null
    private var loadingTypeText: TextView? = null
    private var featureGate: NovaAdsHelper? = null
    private var pendingExercises: List<Exercise>? = null
    private var pendingStandalonePayload: StandalonePayload? = null
    private var pendingLesson: LearningPathLesson? = null
    /**
     * Registered as a field because result launchers must be created before the activity is
     * started; the same launcher handles both ad and lesson results.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onLessonResult(result)
        }

    private fun cancelTimer() {
        countDownTimer?.cancel()
    }

    private fun resetProgress() {
        cancelTimer()
        progressBar?.progress = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nova_game_loading)
        progressBar = findViewById(R.id.loading_progress_bar)
        loadingTypeText = findViewById(R.id.tv_loading_type)
        lessonManager = LearningPathController.getInstance()
        featureGate = NovaAdsHelper()
        // A missing module or lesson id shows an error and finishes, but the code after this still
        // runs and sets the listener and calls loadLesson.
        if (lessonManager?.getModuleId().isNullOrEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finishLoading()
        } else if (lessonManager?.getLessonId().isNullOrEmpty()) {
            AlertUtils.showToast(getString(R.string.something_went_wrong))
            finishLoading()
        }
        // The controller calls back into this screen through the listener and also receives the
        // launcher, so it can start the lesson itself.
        lessonManager?.setLoadingListener(object : LoadingListener {
            override fun onSectionInfo() {
                setLoadingText(
                    getString(
                        R.string.section_number_unit_number, lessonManager?.getSectionNumber(),
                        lessonManager?.getUnitNumber()
                    )
                )
                startLoadingProgress()
            }

            // onStart stands for a failed load: it clears the progress and shows the retry dialog.
            override fun onStart() {
                resetProgress()
                onLoadingFailed()
            }

            override fun onCancel() {
                resetProgress()
            }

            override fun onLessonLoaded(
                learningPathLesson: LearningPathLesson?,
                exercise: List<Exercise>?,
                standalonePayload: StandalonePayload?,
                lessonNumber: Int?
            ) {
                setLoadingText(getString(R.string.loading_lesson_number, lessonNumber))
                startLessonLoad(learningPathLesson, exercise, standalonePayload)
            }

            override fun onLessonRequested() {
                lessonManager?.fetchModuleData(this@NovaGameLoadingActivity, LearningPathModuleCallback(this@NovaGameLoadingActivity), true)
            }

            override fun onRetry() {
                lessonManager?.loadLesson(this@NovaGameLoadingActivity)
            }
        }, resultLauncher)
        lessonManager?.loadLesson(this)
    }

    private fun setLoadingText(text: String?) {
        loadingTypeText?.text = text ?: getString(R.string.loading_lesson)
    }

    private fun onLoadingFailed() {
        AlertUtils.showDialog(
            this,
            getString(R.string.something_went_wrong),
            getString(R.string.retry_fetching_items),
            object : AlertUtils.DialogListener {
                override fun onPositiveClick() {
                    lessonManager?.loadLesson(this@NovaGameLoadingActivity)
                }

                override fun onNegativeClick() {
                    cancelTimer()
                    finishLoading()
                }
            }
        )
    }

    private fun startLoadingProgress() {
        progressBar?.progress = 0
        cancelTimer()
        // Simulated progress only. For example, with 2500 ms left the value is 100 - 2500/50 = 50,
        // and at that point the timer stops, so the bar waits at half until the lesson loads.
        countDownTimer = object : CountDownTimer(loadTimeoutMs, tickIntervalMs) {
            override fun onFinish() {
                progressBar?.progress = 100
            }

            override fun onTick(millisUntilFinished: Long) {
                // When the screen is not active, the bar is cleared one second later instead of
                // being updated in the background.
                if (isScreenActive()) {
                    val progressValue = 100 - (millisUntilFinished / tickIntervalMs).toInt()
                    if (progressValue == 50) cancelTimer()
                    progressBar?.progress = progressValue
                } else {
                    resetLoadingProgressLater()
                }
            }
        }
        countDownTimer?.start()
    }

    fun startLessonLoad(
        learningPathLesson: LearningPathLesson?,
        exercise: List<Exercise>?,
        standalonePayload: StandalonePayload?
    ) {
        // The animation and the delayed start both last 2000 ms, so the lesson starts just as the
        // bar reaches max.
        cancelTimer()
        val from = progressBar?.progress ?: 0
        val to = progressBar?.max ?: 100
        ObjectAnimator.ofInt(progressBar, "progress", from, to).apply {
            duration = 2000
            interpolator = DecelerateInterpolator()
            start()
        }
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable {
                onLessonReady(exercise, standalonePayload, learningPathLesson)
            }, 2000
        )
    }

    fun resetLoadingProgressLater() {
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable {
                resetLoadingProgress()
            }, 1000
        )
    }

    private fun resetLoadingProgress() {
        if (!isDestroyed) {
            cancelTimer()
            progressBar?.progress = 0
        }
    }

    private fun onLessonReady(
        exercises: List<Exercise>?,
        standalonePayload: StandalonePayload?,
        learningPathLesson: LearningPathLesson?
    ) {
        // The delayed runnable can fire after the user has left, so starting a lesson then is
        // skipped.
        if (isDestroyed || isFinishing) return
        progressBar?.progress = 100

        // When an ad will show, the lesson data is held in fields until the ad result comes back
        // through onLessonResult.
        if (featureGate?.shouldShowAd(NovaAdsHelper.AdFeature.LEARNING_PATH, false) == true) {
            pendingExercises = exercises
            pendingStandalonePayload = standalonePayload
            pendingLesson = learningPathLesson
            val intent = Intent(this, NovaAdsViewActivity::class.java)
            intent.putExtra(
                "nova.next.screen",
                NovaAdsHelper.NextScreen.LEARNING_PATH.getScreenName()
            )
            intent.putExtra("learning.path.lesson.id", pendingLesson?.getLessonId())
            intent.putExtra("is.from.learning.path", true)
            resultLauncher.launch(intent)
        } else {
            // The call with true runs only for its effect inside the helper; its result is
            // ignored.
            featureGate?.shouldShowAd(NovaAdsHelper.AdFeature.LEARNING_PATH, true)
            lessonManager?.startLesson(this, learningPathLesson, exercises, standalonePayload)
        }
    }

    fun finishLoading() {
        LearningPathDataHolder.getInstance().setModuleData(null)
        finish()
    }

    interface LoadingListener {
        fun onSectionInfo()
        fun onStart()
        fun onCancel()
        fun onLessonLoaded(
            learningPathLesson: LearningPathLesson?,
            exercise: List<Exercise>?,
            standalonePayload: StandalonePayload?,
            lessonNumber: Int?
        )

        fun onLessonRequested()
        fun onRetry()
    }

    private fun onLessonResult(result: ActivityResult) {
        when (result.resultCode) {
            // Result code shared by ad completion and lesson completion; they are told apart by
            // the "nova.is.from.ad" extra.
            10021003 -> {
                val lessonId = result.data?.getStringExtra("lesson.id.key")
                if (result.data?.getBooleanExtra(
                        "nova.is.from.ad",
                        false
                    ) == true
                ) {
                    featureGate?.shouldShowAd(NovaAdsHelper.AdFeature.LEARNING_PATH, true)
                    if (result.data?.getBooleanExtra(
                            "nova.ad.finished",
                            false
                        ) == true
                    ) {
                        lessonManager?.startLesson(
                            this,
                            pendingLesson,
                            pendingExercises,
                            pendingStandalonePayload
                        )
                        // pendingLesson is not cleared here, but it is replaced the next time an
                        // ad is shown.
                        pendingExercises = null
                        pendingStandalonePayload = null
                    } else {
                        finishLoading()
                    }
                } else {
                    // A lesson result with no lesson id cannot be credited, so the screen just
                    // closes.
                    if (lessonId.isNullOrEmpty()) {
                        finishLoading()
                    } else {
                        val xpGained =
                            result.data?.getStringExtra("nova.lesson.xp.gained")
                        val gemGained =
                            result.data?.getStringExtra("nova.lesson.gem.gained")
                        val epsGained =
                            result.data?.getFloatExtra("nova.eps.gained", 0F) ?: 0F
                        val timeSpent =
                            result.data?.getIntExtra("nova.lesson.time.spent", 0) ?: 0
                        val userTurns =
                            result.data?.getIntExtra("nova.no.of.user_turns", 0) ?: 0
                        lessonManager?.onLessonFinished(lessonId, xpGained, gemGained, epsGained, timeSpent, userTurns)
                    }
                }
            }

            else -> {
                lessonManager?.onLessonExited(
                    result.data?.getIntExtra(
                        "nova.lesson.time.spent",
                        0
                    ) ?: 0,
                    result.data?.getIntExtra("nova.no.of.user_turns", 0) ?: 0
                )
                finishLoading()
            }
        }
    }

    override fun onBackPressed() {
        // Clears the shared module data before the normal back handling finishes the activity.
        finishLoading()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        resetProgress()
    }

    override fun getScreenName(): String {
        return "Nova Lesson Loading Screen Activity"
    }

    /**
     * Holds the activity so the result screen can be opened after the module data is fetched; the
     * result screen opens on both success and failure, and only success adds the completed
     * duration.
     */
    class LearningPathModuleCallback(
        private val activity: NovaGameLoadingActivity
    ) : LearningPathDataHolder.ModuleResultCallback {
        override fun onSuccess(learningPathModuleData: LearningPathModuleData?) {
            val moduleResultActivity = Intent(
                activity.applicationContext,
                LearningPathModuleResultScreen::class.java
            ).apply {
                putExtra(
                    "nova.is.already.played.module",
                    activity.lessonManager?.isModuleAlreadyPlayed()
                )
                putExtra(
                    "nova.module.completed.duration",
                    learningPathModuleData?.getCompletedDuration() ?: 0
                )
            }
            activity.startActivity(moduleResultActivity)
            activity.finishLoading()
        }

        override fun onFailure() {
            val moduleResultActivity = Intent(
                activity.applicationContext,
                LearningPathModuleResultScreen::class.java
            ).apply {
                putExtra(
                    "nova.is.already.played.module",
                    activity.lessonManager?.isModuleAlreadyPlayed()
                )
            }
            activity.startActivity(moduleResultActivity)
            activity.finishLoading()
        }
    }
}
