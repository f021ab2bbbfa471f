package us.brinonex.elsa.screens.home.program

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView

import java.io.File

import storage.AppDirectories

import audio.GameHost

import gameplay.AssessmentTracker
import gameplay.RecorderStatus
import gameplay.RecordingController
import gameplay.SpeechRecorderHelper

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.utils.FileUtils
import helpers.ImageLoader
import helpers.LocaleUtils
import us.brinonex.elsa.global.GlobalContext

import gamecontent.ContentSubType
import gamecontent.ContentType
import gamecontent.GameContentInfo
import gamecontent.ProgramProgressStore

import services.TimeSpendHelper
import services.UserProfileSync

import miniprogram.MiniProgram
import miniprogram.MiniProgramEventsHelper
import miniprogram.MiniProgramManager

import gamescreen.AssessmentScreenCallback
import prefs.UserPreferences
import scoring.SpeechScoreResult

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.ConversationContent
import us.brinonex.elsa.api.content.server.model.Exercise
import us.brinonex.elsa.api.content.server.model.GenericContent
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.api.content.server.model.assessment.AssessmentTest
import us.brinonex.elsa.api.content.server.model.assessment.MiniAssessment
import us.brinonex.elsa.api.speech.server.model.post.TimeSpend
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.StreamScoreType
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.content.holder.LessonModule
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.assessment.AssessmentGameHelper
import us.brinonex.elsa.user.FacebookUserProfile
import us.brinonex.elsa.user.UserType
import us.brinonex.elsa.utils.ReferralSource

import model.MiniAssessmentScore

class ElsaChatMainActivity : ScreenBase(), AssessmentScreenCallback {

    private lateinit var selectedDisplayLanguageCode: String

    private var userProgram: MiniProgram? = null
    private lateinit var miniProgramEventsHelper: MiniProgramEventsHelper
    private var miniAssessment: MiniAssessment? = null
    private var showingCenterText = false
    private var replayPending = false
    private var quitRequested = false
    private lateinit var translateAnimation: TranslateAnimation
    private lateinit var slideUpZoomOutAnimSet: AnimationSet
    private var translatePopupWindow: PopupWindow? = null
    private var profileImage: Uri? = null
    private var topTranslation: String? = null
    private var centerTranslation: String? = null
    private var assessmentId: String? = null
    private var contentRequest: GameContentInfo? = null
    private var speechRecorder: SpeechRecorderHelper? = null
    private var conversationManager: RecordingController? = null
    private var recorderStatus: RecorderStatus? = null
    private var assessmentController: AssessmentTracker? = null
    private var assessmentGame: AssessmentGameHelper? = null
    private var audioPlayer: GameHost? = null
    private var exercises: MutableList<Exercise>? = null
    private var currentExerciseIndex = -1
    private var mistakeCount = 0
    private var attemptCount = 0
    private var lastRecordingResult: SpeechRecorderResult? = null
    private var screenStopped = false
    private var assessmentTest: AssessmentTest? = null
    private var isRetake = false
    private var retakeProgramId = ""
    private var userManager: UserPreferences? = null
    private var lessonsCount: Int? = null
    private var completedLessonsCount: Int? = null
    private var allLessonsCompleted = false
    private var micTurnedOn = true

    private lateinit var rotateAnimation: Animation
    private lateinit var zoomOut: Animation
    private lateinit var closeChat: View
    private lateinit var chatLayout: View
    private lateinit var iconOnTop: ImageView
    private lateinit var iconOnCenter: ImageView
    private lateinit var chatTextOnTop: TextView
    private lateinit var chatTextOnCenter: TextView
    private lateinit var chatLayoutOnTop: View
    private lateinit var chatLayoutOnCenter: View
    private lateinit var controlLayout: View
    private lateinit var circularDots: View
    private lateinit var translateButtonTop: View
    private lateinit var translateButtonCenter: View
    private lateinit var translationCenterLayout: View
    private lateinit var playbackButtonTop: View
    private lateinit var playbackButtonCenter: View

    companion object {
        private val baseDir = AppDirectories.CONTENT_DIR + "/"
        private var assessmentAudioDir: String? = null
        private var recordingsDir: String? = null
    }

    override fun getScreenName(): String = "Mini Assessment Game Screen"

    override fun getSubtitle(): String? = null

    /**
     * -1 means no exercise has started; other indexes are read from the list as they are.
     */
    private fun getCurrentExercise(): Exercise? =
        if (currentExerciseIndex != -1) exercises?.get(currentExerciseIndex) else null

    private fun getCurrentConversation(): ConversationContent? =
        getCurrentExercise()?.conversationContent

    private fun getCurrentSpeakingContent(): SpeakingContent? =
        getCurrentExercise()?.speakingContent

    /**
     * With no exercises this compares against -1, which is also the index before the first
     * exercise starts.
     */
    private fun isLastExercise(): Boolean = currentExerciseIndex == (exercises?.size ?: 0) - 1

    /**
     * Moves the center bubble onto the top one. isComingFromExercise means the sentence shown is
     * the app's line; otherwise it is the user's line and the next exercise starts.
     */
    private fun animateChatMessage(isComingFromExercise: Boolean, nextSentence: String?) {
        dismissTranslatePopup()
        // The distance is the gap between the two bubbles' tops, read from the current layout, so
        // it must run after both have been laid out.
        val distance = chatLayoutOnTop.top - chatLayoutOnCenter.top
        translateAnimation = TranslateAnimation(0f, 0f, 0f, distance.toFloat()).apply {
            duration = 700
        }
        slideUpZoomOutAnimSet = AnimationSet(false).apply {
            addAnimation(zoomOut)
            addAnimation(translateAnimation)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    chatLayoutOnTop.visibility = View.INVISIBLE
                    // The top icon shows who spoke the sentence moving up, the app or the user.
                    if (isComingFromExercise) {
                        iconOnTop.setImageResource(R.drawable.app_icon)
                    } else {
                        if (profileImage != null) {
                            ImageLoader.loadImage(this@ElsaChatMainActivity, iconOnTop, profileImage!!, R.drawable.user_icon)
                        } else {
                            iconOnTop.setImageResource(R.drawable.user_icon)
                            if (userManager?.hasProfilePictureChanged() == true) {
                                loadProfileFromFile()
                                if (profileImage != null) {
                                    ImageLoader.loadImage(this@ElsaChatMainActivity, iconOnTop, profileImage!!, R.drawable.user_icon)
                                }
                            }
                        }
                    }
                }

                override fun onAnimationEnd(animation: Animation) {
                    chatTextOnTop.text = nextSentence
                    adjustTextSizeLater(chatTextOnTop)
                    chatLayoutOnCenter.visibility = View.GONE
                    chatLayoutOnTop.visibility = View.VISIBLE
                    topTranslation = if (isComingFromExercise)
                        getCurrentConversation()?.getSentenceTranslation(selectedDisplayLanguageCode, false)
                    else
                        getCurrentSpeakingContent()?.getMotherToungueSentenceI18n(selectedDisplayLanguageCode, false)
                    translateButtonTop.visibility = if (!topTranslation.isNullOrEmpty()) View.VISIBLE else View.GONE
                    // The tag sets the analytics label in showTranslatePopup.
                    translateButtonTop.tag = if (isComingFromExercise) "ELSA" else "USER"
                    playbackButtonTop.visibility = if (isComingFromExercise) View.VISIBLE else View.GONE

                    // After the app's line comes the user's turn; after the user's line comes the
                    // next exercise.
                    if (isComingFromExercise) showTurn(true) else advanceExercise()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        chatLayoutOnCenter.startAnimation(slideUpZoomOutAnimSet)
    }

    private fun startRotation() {
        circularDots.startAnimation(rotateAnimation)
    }

    private fun stopCircularDotsAnimation() {
        circularDots.animation?.cancel()
    }

    private fun slideOutChatTop() {
        chatLayoutOnTop.startAnimation(slideUp)
        chatLayoutOnTop.visibility = View.INVISIBLE
    }

    /**
     * Recording starts itself only when the slide-in ends, and only if no quit is pending and the
     * remote flag turns the mic on; otherwise the user taps the mic.
     */
    private fun showControlLayout() {
        slideInUp.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                if (!quitRequested && micTurnedOn) {
                    conversationManager?.startRecording(getCurrentSpeakingContent()?.sentence)
                }
                updateRecordingControls()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        controlLayout.visibility = View.VISIBLE
        controlLayout.startAnimation(slideInUp)
    }

    private fun hideControlLayout() {
        controlLayout.startAnimation(controlSlideOutDown)
        controlLayout.visibility = View.GONE
    }

    /**
     * The line count is known only after layout, so the size is chosen in a post; for example 5
     * lines gives text_size_20, and 3 or fewer give text_size_24.
     */
    private fun adjustTextSizeLater(textView: TextView) {
        textView.post {
            val lines = textView.lineCount
            val fontSize = when {
                lines == 4 -> R.dimen.text_size_22
                lines == 5 -> R.dimen.text_size_20
                lines == 6 -> R.dimen.text_size_18
                lines == 7 -> R.dimen.text_size_16
                lines > 7 -> R.dimen.text_size_14
                else -> R.dimen.text_size_24
            }
            // The dimension is already in pixels, so the unit is set to PX so it is not scaled a
            // second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(fontSize))
        }
    }

    /**
     * The text and icon are set after a short delay, while the translation and the animation start
     * at once.
     */
    private fun showTurn(isUser: Boolean) {
        Handler(Looper.getMainLooper()).postDelayed({
            val sentence = if (isUser) getCurrentSpeakingContent()?.sentence else getCurrentConversation()?.sentence
            chatTextOnCenter.text = sentence

            if (isUser) {
                if (profileImage != null) {
                    ImageLoader.loadImage(this, iconOnCenter, profileImage!!, R.drawable.user_icon)
                } else {
                    iconOnCenter.setImageResource(R.drawable.user_icon)
                    if (userManager?.hasProfilePictureChanged() == true) {
                        loadProfileFromFile()
                        if (profileImage != null) {
                            ImageLoader.loadImage(this, iconOnCenter, profileImage!!, R.drawable.user_icon)
                        }
                    }
                }
            } else {
                iconOnCenter.setImageResource(R.drawable.app_icon)
            }
            adjustTextSizeLater(chatTextOnCenter)
        }, 10)

        centerTranslation = if (isUser)
            getCurrentSpeakingContent()?.getMotherToungueSentenceI18n(selectedDisplayLanguageCode, false)
        else
            getCurrentConversation()?.getSentenceTranslation(selectedDisplayLanguageCode, false)

        translateButtonCenter.visibility = if (!centerTranslation.isNullOrEmpty()) View.VISIBLE else View.GONE
        translateButtonCenter.tag = if (isUser) "USER" else "ELSA"

        chatTextOnCenter.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        chatLayoutOnCenter.startAnimation(slideBottomToNormal)
        chatLayoutOnCenter.visibility = View.VISIBLE
        chatTextOnCenter.visibility = View.VISIBLE

        // On the app's turn showingCenterText is cleared, so when the audio ends the top bubble
        // slides out before the center one moves up.
        if (isUser) showControlLayout() else {
            showingCenterText = false
            playConversationAudio()
        }
    }

    /**
     * The translate button, and the playback button if it was visible, are hidden while the popup
     * shows and come back when it closes.
     */
    fun showTranslatePopup(anchorView: View?, translation: String?, translationButton: View, playbackButton: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.mini_assessment_translate_popup, null)
        val closeTranslation = view.findViewById<ImageView>(R.id.iv_translate_close)
        view.findViewById<TextView>(R.id.translation_textview).text = translation

        translatePopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = true
            isTouchable = true
            val playbackVisible = playbackButton.visibility == View.VISIBLE
            translationButton.visibility = View.INVISIBLE
            if (playbackVisible) playbackButton.visibility = View.INVISIBLE

            setOnDismissListener {
                translationButton.visibility = View.VISIBLE
                if (playbackVisible) playbackButton.visibility = View.VISIBLE
            }

            animationStyle = R.style.popup_window_animation
            // A background drawable is set so that outside touches can close the popup.
            setBackgroundDrawable(ColorDrawable())
            showAsDropDown(anchorView)

            closeTranslation.setOnClickListener {
                translationButton.visibility = View.VISIBLE
                if (playbackVisible) playbackButton.visibility = View.VISIBLE
                dismissTranslatePopup()
            }
        }

        miniProgramEventsHelper.recordAction(
            AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION,
            if (translationButton.tag == "USER") "Translate User" else "Translate ELSA"
        )
    }

    /**
     * Called before each bubble animation so that a popup is never left on text that has moved.
     */
    private fun dismissTranslatePopup() {
        translatePopupWindow?.takeIf { it.isShowing }?.dismiss()
    }

    private fun bindViews() {
        chatLayout = findViewById(R.id.chat_layout)
        iconOnTop = findViewById(R.id.icon1)
        iconOnCenter = findViewById(R.id.icon2)
        chatTextOnTop = findViewById(R.id.chat_text1)
        chatTextOnCenter = findViewById(R.id.chat_text2)
        circularDots = findViewById(R.id.circular_dot)
        speakingMicView = findViewById(R.id.speaking)
        submitRecordButton = findViewById(R.id.mic_view)
        instructions = findViewById(R.id.instruction)
        repeatReRecordLayout = findViewById(R.id.repeat_rerecord_layout)
        reRecordView = findViewById(R.id.rerecord_layout)
        playbackView = findViewById(R.id.playback_layout)
        chatLayoutOnTop = findViewById(R.id.chat_layout1)
        chatLayoutOnCenter = findViewById(R.id.chat_layout2)
        controlLayout = findViewById(R.id.control_layout)
        controlLayout.visibility = View.INVISIBLE
        closeChat = findViewById(R.id.close_chat)
        translateButtonTop = findViewById(R.id.translate_button_top)
        translateButtonCenter = findViewById(R.id.translate_button_center)
        translationCenterLayout = findViewById(R.id.translation_center_layout)
        playbackButtonTop = findViewById(R.id.playback_button_top)
        playbackButtonCenter = findViewById(R.id.playback_button_center)

        findViewById<TextView>(R.id.chat_with_elsa).setOnClickListener {
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_INTRO_SCREEN_ACTION, "Start")
            hideIntroLayouts()
        }

        speakingMicView.setOnClickListener {
            // This runs only when recorderStatus exists and is neither starting nor stopping; a
            // null status yields null, and null != false, so the tap is ignored.
            if (recorderStatus?.isStarting() != false || recorderStatus?.isStopping() != false) return@setOnClickListener
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Record OFF")
            conversationManager?.stopRecording(getCurrentSpeakingContent()?.sentence)
        }

        submitRecordButton.setOnClickListener {
            // The same null rule holds here: with no recorderStatus, or while recording or
            // starting, the tap does nothing.
            if (recorderStatus?.isRecording() != false || recorderStatus?.isStarting() != false) return@setOnClickListener
            // With no kept result the button records; once a result is kept it submits and moves
            // on.
            val result = lastRecordingResult
            if (result == null) {
                miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Record ON")
                conversationManager?.startRecording(getCurrentSpeakingContent()?.sentence)
                updateRecordingControls()
            } else {
                miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Submit")
                // Only the last exercise ends the test; earlier ones go to the next sentence
                // through showCurrentExercise.
                if (isLastExercise()) {
                    assessmentController?.onAssessmentFinished()
                    assessmentGame?.calculateScore(object : AssessmentGameHelper.ScoreCallback {
                        override fun onScoreCalculated(score: Int) {
                            miniProgramEventsHelper.recordAssessmentCompleted(userProgram?.getProgramId(), if (isRetake) "Retest" else "New Program", score)
                            // A retake ends on the comparison screen and never submits its score
                            // to the program.
                            if (isRetake) {
                                startActivity(Intent(this@ElsaChatMainActivity, TestResultComparisonScreenActivity::class.java).apply {
                                    putExtra("retake.assessment.program.id", retakeProgramId)
                                    putExtra("is.all.lessons.completed", allLessonsCompleted)
                                })
                                finish()
                                return
                            }
                            // If there is no program, both values are null, and the screen then
                            // stays as it is.
                            val programResult = userProgram?.submitScore(MiniAssessmentScore(assessmentTest?.miniAssessmentId, score)) ?: Pair(null, null)
                            val completedAllSkills = programResult.first
                            val nextProgramId = programResult.second

                            // A null first value means the submit gave no outcome, so no screen
                            // change follows.
                            if (completedAllSkills != null) {
                                if (completedAllSkills) {
                                    GlobalContext.get<ProgramProgressStore>(GlobalContext.PROGRESS_STORE)?.setCompletedProgramId(nextProgramId)
                                    startActivity(Intent(this@ElsaChatMainActivity, MiniAssessmentTestResultScreenActivity::class.java))
                                    finish()
                                } else loadRetestProgram()
                            }
                        }
                    }, assessmentTest?.targetSkills)
                } else {
                    assessmentController?.onNextExercise()
                    showCurrentExercise()
                }
            }
        }

        reRecordView.setOnClickListener {
            resetRecordingState()
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Record Again")
            conversationManager?.startRecording(getCurrentSpeakingContent()?.sentence)
            updateRecordingControls()
        }

        playbackView.setOnClickListener {
            if (recorderStatus?.isRecording() != false || audioPlayer?.isPlaying() != false) return@setOnClickListener
            val recordedFile = File(AppDirectories.RECORDED_VOICE_PATH)
            if (!recordedFile.exists()) {
                ReferralSource.showToast(getString(R.string.no_voice_recorded))
                return@setOnClickListener
            }
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Playback")
            assessmentController?.onRecordingPlayed()
            audioPlayer?.playFile(recordedFile, object : GameHost.GameLifecycleListener {
                override fun onStart() { if (isActivityClosed()) return; updateRecordingControls() }
                override fun onUpdate() {}
                override fun onComplete() { if (isActivityClosed()) return; updateRecordingControls() }
            })
        }

        playbackButtonTop.setOnClickListener {
            assessmentController?.onElsaAudioPlayed()
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Audio ELSA")
            playStoredAudio(buildAudioPath(getCurrentConversation()?.audioPath))
        }

        playbackButtonCenter.setOnClickListener {
            assessmentController?.onElsaAudioPlayed()
            miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Audio ELSA")
            playStoredAudio(buildAudioPath(getCurrentConversation()?.audioPath))
        }

        closeChat.setOnClickListener { requestQuit() }

        translateButtonTop.setOnClickListener {
            if (!topTranslation.isNullOrEmpty()) {
                showTranslatePopup(chatTextOnTop, topTranslation, translateButtonTop, playbackButtonTop)
            }
        }

        translateButtonCenter.setOnClickListener {
            if (!centerTranslation.isNullOrEmpty()) {
                showTranslatePopup(chatTextOnCenter, centerTranslation, translateButtonCenter, playbackButtonCenter)
            }
        }
    }

    private fun hideIntroLayouts() {
        val introTop = findViewById<View>(R.id.top_layout)
        val introBottom = findViewById<View>(R.id.bottom_layout)
        introTop.startAnimation(slideOutUp)
        introTop.visibility = View.GONE
        slideOutDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) = showChatLayout()
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        introBottom.startAnimation(slideOutDown)
        introBottom.visibility = View.GONE
    }

    private fun showChatLayout() {
        chatLayout.visibility = View.VISIBLE
        val animationIn = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_with_zoom_in)
        animationIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation) = advanceExercise()
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        iconOnCenter.startAnimation(animationIn)
    }

    /**
     * The index and attempt count go up together; index 0 opens with the plain center text, and
     * later indexes move the chat through showTurn.
     */
    private fun advanceExercise() {
        currentExerciseIndex++
        attemptCount++
        assessmentController?.setExerciseNumber(attemptCount)
        val sentence = getCurrentSpeakingContent()?.sentence
        assessmentController?.onExerciseStarted(sentence)
        when (currentExerciseIndex) {
            0 -> {
                resetRecordingState()
                showCenterChatText()
            }
            else -> if (currentExerciseIndex < (exercises?.size ?: 0)) {
                resetRecordingState()
                showTurn(false)
            }
        }
    }

    private fun resetRecordingState() {
        mistakeCount = 0
        lastRecordingResult = null
    }

    private fun showCenterChatText() {
        chatTextOnCenter.text = getCurrentConversation()?.sentence
        chatTextOnCenter.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        chatTextOnCenter.visibility = View.VISIBLE
        chatLayoutOnCenter.visibility = View.VISIBLE
        val fadeInAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade_in)
        fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation) {
                showingCenterText = true
                playConversationAudio()
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        chatTextOnCenter.startAnimation(fadeInAnimation)
    }

    /**
     * Each animation is loaded once when first used; the two slide-out-down animations are kept
     * separate so their listeners do not clash.
     */
    private val slideUp by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up) }
    private val slideOutUp by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_up) }
    private val slideInUp by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_in_up) }
    private val slideBottomToNormal by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_bottom_to_normal_state) }
    private val slideOutDown by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_down) }
    private val controlSlideOutDown by lazy { AnimationUtils.loadAnimation(applicationContext, R.anim.slide_out_down) }

    private fun showCurrentExercise() {
        hideControlLayout()
        // The sequence is: hide the controls, clear the top bubble, then move the user's sentence
        // up; advanceExercise runs when the animation ends.
        slideOutChatTop()
        animateChatMessage(false, getCurrentSpeakingContent()?.sentence)
    }

    override fun getLabels(): Map<String, String>? = null

    override fun getPhonemes(): List<Phoneme>? = getCurrentExercise()?.speakingContent?.phonemes

    override fun getTranscriptArpabet(): List<TranscriptArpabet>? = getCurrentExercise()?.speakingContent?.transcriptionArpabet

    override fun getStressMarkers(): List<WordStressMarker>? = getCurrentExercise()?.speakingContent?.stressMarkers

    override fun getExerciseId(): Int = getCurrentExercise()?.id ?: 0

    override fun getCurrentExerciseIndex(): Int = currentExerciseIndex

    override fun getContentRequest(): GameContentInfo? = contentRequest

    override fun setSoundEnabled(enable: Boolean) {}

    override fun isScreenStopped(): Boolean = screenStopped

    /**
     * The submit button stays visible but disabled, so nothing can be recorded or submitted.
     */
    override fun disableRecording() {
        instructions.visibility = View.GONE
        speakingMicView.g()
        speakingMicView.visibility = View.GONE
        submitRecordButton.visibility = View.VISIBLE
        submitRecordButton.isEnabled = false
    }

    /**
     * Starting is treated like recording, so the mic animation shows as soon as a recording
     * begins.
     */
    override fun updateRecordingControls() {
        val isRecording = recorderStatus?.isRecording() == true || recorderStatus?.isStarting() == true
        val isPlaying = audioPlayer?.isPlaying()

        speakingMicView.visibility = if (isRecording) View.VISIBLE else View.GONE
        if (isRecording) speakingMicView.q() else speakingMicView.g()

        val showReRecord = !isRecording && lastRecordingResult != null
        repeatReRecordLayout.visibility = if (showReRecord) View.VISIBLE else View.GONE
        submitRecordButton.visibility = if (!isRecording) View.VISIBLE else View.GONE
        // A null player yields null, which is not false, so submit stays disabled without an audio
        // player.
        submitRecordButton.isEnabled = isPlaying == false
        submitRecordButton.setImageResource(
            if (lastRecordingResult != null) R.drawable.submit_recording
            else R.drawable.mini_assessment_mic_button_selector
        )

        instructions.visibility = View.VISIBLE
        instructions.text = getString(
            when {
                isRecording -> R.string.start_speaking
                lastRecordingResult != null -> R.string.submit_recording
                else -> R.string.tap_to_speak
            }
        )

        if (isRecording) startRotation() else stopCircularDotsAnimation()

        chatTextOnCenter.setTextColor(ContextCompat.getColor(applicationContext,
            if (lastRecordingResult != null) R.color.mini_assessment_exercise_highlight_color else R.color.white))
    }

    override fun onSpeechResult(result: SpeechRecorderResult?) {
        result?.let {
            val isError = StreamScoreType.isIncorrect(it.streamScoreType)
            // Each incorrect attempt raises mistakeCount; resetRecordingState sets it back to 0
            // for every new exercise and for "Record Again".
            if (isError) mistakeCount++

            // An incorrect attempt is only kept once it is the sixth in a row
            lastRecordingResult = if (isError && mistakeCount < 6) null else it
            if (isError) ReferralSource.showToast(getString(R.string.assessment_stream_info_incorrect))

            val content = getCurrentSpeakingContent()
            val sentence = content?.sentence
            val contentObj = GenericContent(sentence, content?.stressMarkers, content?.phonemes)
            val userContent = SpeechScoreResult(contentObj, contentRequest?.getContentType(), it)

            // Each attempt is copied to a new file named by the current time in milliseconds, so a
            // later attempt never overwrites an earlier one.
            val recordedFileName = "$recordingsDir/exercise_${System.currentTimeMillis()}.wav"
            FileUtils.copyFile(AppDirectories.RECORDED_VOICE_PATH, recordedFileName)

            // This path is built from assessmentAudioDir as set in onCreate, so it follows the
            // assessment that was active at launch.
            val correctAudioSrc = "$assessmentAudioDir${getCurrentSpeakingContent()?.audioPath}"
            val correctAudioDest = "${FileUtils.getRootDirectory().absolutePath}/"

            // Both paths are stored with the root directory prefix removed, so they are relative
            // to that root.
            assessmentGame?.let { game ->
                val transcript = conversationManager?.getTranscript(sentence)
                game.addExerciseResult(transcript, getExerciseId(), currentExerciseIndex, sentence, userContent,
                    correctAudioSrc.replace(correctAudioDest, "", false),
                    recordedFileName.replace(correctAudioDest, "", false),
                    it.phonemes,
                    userContent.getPhonemeResults(), userContent.getOverallScore(),
                    userContent.getOverallLevel(), userContent.getPronunciationScore(),
                    userContent.getPronunciationLevel(), userContent.getStressScore(),
                    userContent.getStressLevel(), userContent.getFluencyScore(),
                    userContent.getFluencyLevel(), userContent.getAccuracyScore(),
                    userContent.getScoreType(),
                    lastRecordingResult?.wordFeedbackResults ?: emptyList())
            }

            val resourceId = if (isError) R.raw.incorrect_answer else R.raw.correct_answer
            audioPlayer?.playSound(resourceId, GameHost.SoundType.SYSTEM_SOUND, object : GameHost.GameLifecycleListener {
                override fun onStart() { updateRecordingControls() }
                override fun onUpdate() {}
                override fun onComplete() { if (screenStopped) return; updateRecordingControls() }
            })

            // Controls are refreshed now and again when the feedback sound starts and ends,
            // because isPlaying changes over the sound and the submit button is only enabled while
            // nothing plays.
            updateRecordingControls()

            assessmentController?.let {
                val assessmentContent = conversationManager?.getFeedbackSummary(sentence)
                val statusKey = if (isError)
                    getString(R.string.assessment_status_incorrect)
                else
                    getString(R.string.assessment_status_correct)
                it.onExerciseScored(assessmentContent, sentence, userContent, result, statusKey, conversationManager?.getAttemptCount() ?: 0)
            }
        }
    }

    override fun onBackRequested(buttonPressed: Boolean): Boolean {
        speechRecorder?.release()
        return false
    }

    override fun getActivity(): Activity = this

    override fun onBackPressed() {
        requestQuit()
    }

    /**
     * Audio stops and recording is flagged before the dialog, so nothing plays or records while it
     * is open.
     */
    private fun requestQuit() {
        conversationManager?.setQuitRequested(true)
        audioPlayer?.stop()
        quitRequested = true
        confirmQuitDialog(object : ReferralSource.ActionCallback {
            override fun onPositive() {
                miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_SCREEN_ACTION, "Quit")
                quitRequested = false
                finishAssessment()
            }

            override fun onNegative() {
                quitRequested = false
                conversationManager?.setQuitRequested(false)
                // If the app's line was cut off by the dialog, it plays again, since its
                // completion is what moves the chat on.
                if (replayPending) playConversationAudio()
                updateRecordingControls()
            }
        })
    }

    fun finishAssessment() {
        assessmentController?.onQuit(getCurrentSpeakingContent()?.sentence)
        sendTimeSpent()
        finish()
    }

    fun confirmQuitDialog(yesNoCallBack: ReferralSource.ActionCallback) {
        ReferralSource.showDialog(this,
            resources.getString(R.string.test_quit_confirmation_title),
            resources.getString(R.string.test_quit_confirmation_description),
            QuitDialogListener(yesNoCallBack))
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_elsa_chat_main)

        // The mic flag defaults to on when there is no remote config.
        val remoteConfig: com.google.firebase.remoteconfig.FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
        micTurnedOn = remoteConfig?.j("mini_assessment_mic_turn_on") ?: true
        miniProgramEventsHelper = MiniProgramEventsHelper()
        selectedDisplayLanguageCode = LocaleUtils.getSelectedDisplayLanguageCode(this)
        userProgram = GlobalContext.get<MiniProgramManager>(GlobalContext.MINI_PROGRAM_MANAGER)?.getActiveProgram()
        miniAssessment = userProgram?.getMiniAssessment()
        assessmentTest = userProgram?.getAssessmentTest()
        exercises = userProgram?.getAssessmentTest()?.exercises?.toMutableList()
        isRetake = intent.getBooleanExtra("is.retake.assessment", false)
        retakeProgramId = intent.getStringExtra("retake.assessment.program.id") ?: ""

        lessonsCount = intent.getIntExtra("mini.program.lessons.count", 0)
        completedLessonsCount = intent.getIntExtra("mini.program.completed.lessons.count", 0)
        allLessonsCompleted = intent.getBooleanExtra("is.all.lessons.completed", false)

        userManager = GlobalContext.get(GlobalContext.PREFS)

        loadProfilePicture()

        loadAnimations()
        // With no exercises the screen closes; none of the views or helpers below are set up then.
        if (exercises.isNullOrEmpty()) {
            ReferralSource.showToast(getString(R.string.failed_to_load_details_try_again))
            finish()
        } else {
            assessmentId = miniAssessment?.assessmentId
            // These paths are in the companion object, so they are shared by all instances and the
            // last onCreate sets them.
            assessmentAudioDir = "$baseDir$assessmentId/"
            recordingsDir = FileUtils.getOrCreateDirectory("$baseDir/minitest_recordings", false).absolutePath

            initAssessmentComponents(findViewById(android.R.id.content))
            bindViews()
            showIntroScreen(isRetake)
        }
    }

    /**
     * Audio stopped in onStop is played again here if it never completed.
     */
    override protected fun onResume() {
        super.onResume()
        screenStopped = false
        if (replayPending) playConversationAudio()
        updateRecordingControls()
        conversationManager?.onResume()
    }

    private fun loadProfilePicture() {
        UserProfileSync(this).sync(userManager)
        // A saved picture file comes first; a Facebook picture link is used only when the folder
        // is empty.
        when {
            isProfileDirEmpty() -> {
                val userProfile = userManager?.getUserProfile()
                if (userProfile?.userType == UserType.FACEBOOK_USER) {
                    val facebookUserProfile = userProfile as FacebookUserProfile
                    profileImage = Uri.parse(
                        "https://graph.facebook.com/${facebookUserProfile.facebookId}/picture?type=large"
                    )
                }
            }
            else -> loadProfileFromFile()
        }
    }

    private fun isProfileDirEmpty(): Boolean {
        val profileDir = File(AppDirectories.PROFILE_PICTURE_DIR)
        val listFiles = profileDir.listFiles()
        return listFiles == null || listFiles.isEmpty()
    }

    /**
     * Takes the first file in the profile folder; if the folder is missing or empty, the exception
     * is caught and profileImage keeps its value.
     */
    private fun loadProfileFromFile() {
        try {
            profileImage = Uri.parse("file://" + File(AppDirectories.PROFILE_PICTURE_DIR)
                .listFiles()[0].absolutePath)
        } catch (e: Exception) {}
    }

    override fun onStop() {
        super.onStop()
        if (audioPlayer?.isPlaying() == true) audioPlayer?.stop()
        // screenStopped makes sure the recording controller gets onStop only once, until onResume
        // clears the flag.
        if (!screenStopped) {
            screenStopped = true
            conversationManager?.onStop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (audioPlayer?.isPlaying() == true) audioPlayer?.stop()
    }

    private fun initAssessmentComponents(rootView: View) {
        contentRequest = GameContentInfo(LessonModule.ASSESSMENT.module,
            miniAssessment?.assessmentId, "", 0,
            ContentType.ASSESSMENT,
            ContentSubType.MINI_ASSESSMENT_TEST, "", null, 0, 0, "")

        audioPlayer = GameHost(this)
        recorderStatus = RecorderStatus()
        speechRecorder = SpeechRecorderHelper(this, rootView).apply { setUp() }
        val recommenderEngine = intent.getStringExtra("recommended.by")

        assessmentGame = AssessmentGameHelper(
            this,
            contentRequest, miniAssessment?.assessmentId,
            miniAssessment?.skills, false,
            false, false, false,
            recommenderEngine, null).apply {
            setMiniAssessmentId(assessmentTest?.miniAssessmentId)
        }

        assessmentController = AssessmentTracker(contentRequest, assessmentGame, null).apply {
            setRecommendedBy(recommenderEngine)
            setProgramId(userProgram?.getProgramId() ?: 0)
        }

        conversationManager = RecordingController(this, assessmentController, audioPlayer, recorderStatus, speechRecorder)
    }

    private lateinit var repeatReRecordLayout: View
    private lateinit var reRecordView: View
    private lateinit var playbackView: View
    private lateinit var speakingMicView: LottieAnimationView
    private lateinit var submitRecordButton: ImageView
    private lateinit var instructions: TextView

    private fun sendTimeSpent() {
        val model = TimeSpend("assessment", assessmentController?.getTimeSpent() ?: 0)
        TimeSpendHelper.instance.send(model)
    }

    private fun loadAnimations() {
        rotateAnimation = AnimationUtils.loadAnimation(applicationContext, R.anim.rotate_animation2)
        zoomOut = AnimationUtils.loadAnimation(applicationContext, R.anim.zoom_out_chat)
    }

    /**
     * With no intro extra, a new program starts at once. With the intro and a retake, the retest
     * intro is shown. With the intro and no retake, the intro layout stays until "Chat with ELSA"
     * is tapped.
     */
    private fun showIntroScreen(isRetake: Boolean?) {
        val introLayout = findViewById<View>(R.id.intro_layout)
        val doShowIntro = intent.extras?.getBoolean("show.intro.screen", false)

        if (doShowIntro == true) {
            val retestLayout = findViewById<View>(R.id.retest_mini_assessment_intro)

            if (isRetake == true) {
                introLayout.visibility = View.GONE
                retestLayout.visibility = View.VISIBLE

                val clickListener = View.OnClickListener {
                    miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_INTRO_SCREEN_ACTION, "Start")
                    miniProgramEventsHelper.recordAssessmentStarted("Retest",
                        userProgram?.getProgramId(), assessmentTest?.miniAssessmentId,
                        lessonsCount, completedLessonsCount)
                    retestLayout.visibility = View.GONE
                    showChatLayout()
                }

                findViewById<View>(R.id.chat_with_elsa_for_retest).setOnClickListener(clickListener)

                findViewById<View>(R.id.iv_retest_intro_back)
                    .setOnClickListener {
                        miniProgramEventsHelper.recordAction(AnalyticsEvent.MINI_ASSESSMENT_INTRO_SCREEN_ACTION, "Close")
                        finish()
                    }

                miniProgramEventsHelper.recordIntroShown("Retest")
            }
        } else {
            miniProgramEventsHelper.recordAssessmentStarted("New Program", userProgram?.getProgramId(),
                assessmentTest?.miniAssessmentId, lessonsCount, completedLessonsCount)
            introLayout.visibility = View.GONE
            showChatLayout()
        }
    }

    private fun loadRetestProgram() {
        val programManager = GlobalContext.get<MiniProgramManager>(GlobalContext.MINI_PROGRAM_MANAGER)
        val userProgram = programManager?.getActiveProgram()
        val assessmentTest = userProgram?.getAssessmentTest()

        if (userProgram == null || assessmentTest == null) {
            startActivity(Intent(this, MiniAssessmentTestResultScreenActivity::class.java))
            finish()
        } else {
            this.assessmentTest = assessmentTest
            assessmentGame?.setMiniAssessmentId(assessmentTest.miniAssessmentId)
            assessmentController?.setProgramId(userProgram.getProgramId())
            assessmentController?.reset()

            // attemptCount restarts while currentExerciseIndex keeps counting, so the new
            // exercises go on from the end of the old list.
            attemptCount = 0
            // Appending keeps getCurrentExercise valid, since the index already points past the
            // old exercises.
            if (exercises.isNullOrEmpty()) {
                exercises = assessmentTest.exercises?.toMutableList()
            } else {
                exercises?.addAll(assessmentTest.exercises ?: emptyList())
            }

            miniProgramEventsHelper.recordAssessmentLoaded("New Program",
                userProgram.getProgramId(),
                this.assessmentTest?.miniAssessmentId)
            // showCurrentExercise ends in advanceExercise, which moves the index onto the first
            // appended exercise.
            showCurrentExercise()
        }
    }

    private class QuitDialogListener(private val yesNoCallBack: ReferralSource.ActionCallback) : ReferralSource.ActionCallback {
        override fun onNegative() {
            yesNoCallBack.onNegative()
        }

        override fun onPositive() {
            yesNoCallBack.onPositive()
        }
    }

    /**
     * A missing file calls onComplete at once, so the chat moves on without audio. While a quit is
     * pending, nothing plays and nothing completes, so onResume or a cancelled quit plays it again
     * through replayPending.
     */
    private fun playAudio(audioPath: String, listener: GameHost.GameLifecycleListener?) {
        if (screenStopped) return
        if (audioPlayer?.isPlaying() == true) audioPlayer?.stop()

        val audioFile = File(audioPath)
        if (audioFile.exists()) {
            if (!quitRequested) audioPlayer?.playFile(audioFile, listener)
        } else {
            listener?.onComplete()
        }
    }

    private fun playStoredAudio(audioPath: String?) {
        if (audioPlayer?.isPlaying() == true) audioPlayer?.stop()
        // Playback is skipped with no path, while recording, or when recorderStatus is null.
        if (!audioPath.isNullOrEmpty() && recorderStatus?.isRecording() == false) {
            if (screenStopped) return
            val audioFile = File(audioPath)
            if (audioFile.exists()) {
                audioPlayer?.playFile(audioFile, object : GameHost.GameLifecycleListener {
                    override fun onStart() { updateRecordingControls() }
                    override fun onUpdate() {}
                    override fun onComplete() { updateRecordingControls() }
                })
            }
        }
    }

    /**
     * A null name gives an empty path, which playStoredAudio skips; playAudio treats it as a
     * missing file.
     */
    private fun buildAudioPath(fileName: String?): String =
        if (fileName != null) baseDir + assessmentId + "/" + fileName else ""

    private fun playConversationAudio() {
        // replayPending stays true until the audio completes, so a stop or a quit dialog before
        // then leads to a replay.
        replayPending = true

        val audioFile = buildAudioPath(getCurrentConversation()?.audioPath)

        playAudio(audioFile, object : GameHost.GameLifecycleListener {
            override fun onStart() {}
            override fun onUpdate() {}
            override fun onComplete() {
                if (showingCenterText) {
                    translationCenterLayout.visibility = View.VISIBLE
                    animateChatMessage(true, getCurrentConversation()?.sentence)
                } else {
                    slideOutChatTop()
                    animateChatMessage(true, getCurrentConversation()?.sentence)
                }
                replayPending = false
            }
        })
    }
}
