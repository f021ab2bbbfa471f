package us.brinonex.elsa.screens.game.curriculum

import us.brinonex.elsa.screens.game.curriculum.adapter.ViewPagerAdapterGameScreenV3
import us.brinonex.elsa.screens.game.curriculum.adapter.VideoViewPagerAdapter
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.sound.PlaybackSpeed
import us.brinonex.elsa.sound.MusicHolder
import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.screens.game.SNRNoticeHandler
import us.brinonex.elsa.fonts.FontHelper
import us.brinonex.elsa.screens.game.helper.PlaybackSpeedHelper
import us.brinonex.elsa.screens.game.helper.FileDLHelper
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.game.helper.UIHelper
import us.brinonex.elsa.game.Game
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.screens.game.FeedbackMode
import us.brinonex.elsa.screens.game.base.GameInterface
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.utils.ViewUtils
import java.io.File
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.game.curriculum.fragment.ContinueFragment
import us.brinonex.elsa.screens.game.curriculum.fragment.DefinitionFragment
import us.brinonex.elsa.screens.game.curriculum.fragment.ExampleFragment
import us.brinonex.elsa.screens.game.curriculum.fragment.IllustrationFragment
import us.brinonex.elsa.screens.game.curriculum.fragment.IPAFragment
import us.brinonex.elsa.screens.game.curriculum.fragment.YoutubeVideoFragment
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.score.ScoreType
import us.brinonex.elsa.score.GameScoreCalculator
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.tutorial.PronunciationHelper
import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.GenericContent
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.libraryclass.CircularViewPager
import us.brinonex.elsa.screens.game.GameBaseActivity
import us.brinonex.elsa.screens.widget.AnimatedImageView
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.screens.widget.FeedbackModeToggleButton
import us.brinonex.elsa.screens.widget.ProgressBarAnimation
import us.brinonex.elsa.screens.widget.TextViewWithImages
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DotProgressBar
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

@SuppressLint("ClickableViewAccessibility")
class CurriculumGameScreenV3 : GameBaseActivity(), GameInterface, YoutubeVideoFragment.CallBackListener, GameV3Interface {

    private val PAGE_CONTINUE_KEY = "PAGE_CONTINUE"
    private val PAGE_TRANSCRIPT_KEY = "PAGE_TRANSCRIPT"
    private val PAGE_DESCRIPTION_EN_KEY = "PAGE_DESCRIPTION_EN"
    private val PAGE_ILLUSTRATION_KEY = "PAGE_ILLUSTRATION"
    private val PAGE_EXAMPLE_KEY = "PAGE_EXAMPLE"
    private val PAGE_DESCRIPTION_MT_KEY = "PAGE_DESCRIPTION_MOTHER_TONGUE"

    private var exerciseView: TextView? = null
    private var micIcon: ImageView? = null
    private var chatIcon: ImageView? = null
    private var playHintIcon: ImageView? = null
    private var chatBoxLayout: ConstraintLayout? = null
    private var chatBoxDownArrow: ImageView? = null
    private var chatMessageView: TextViewWithImages? = null
    private var chatTitleView: TextView? = null
    var maxLines = 0
    private var speakerButton: ImageView? = null
    private var slowPlaybackIcon: ImageView? = null
    private var favIcon: ImageView? = null
    private var earIcon: ImageView? = null
    private var videoIcon: ImageView? = null
    private var circularProgressLayout: RelativeLayout? = null
    private var circularProgressBar: CircularProgressBarRoundedCorners? = null
    private var nativeSpeakerPercentageView: TextView? = null
    private var correctStreak = 0

    private var emojiAnimationView: LottieAnimationView? = null
    private var fireworkAnimationView: LottieAnimationView? = null
    private var attemptCount = 0
    private var wrongAnswerCount = 0

    private var progressBar: RoundCornerProgressBar? = null
    private var progressAnimator: ProgressBarAnimation? = null

    private var pronunciationHelper: PronunciationHelper? = null

    private var recordButton: AnimatedImageView? = null

    private var feedbackMode = false
    private var stopped = false
    private var slowPlaybackEnabled = false
    private var currentState: CurriculumState? = null

    private var stopAudioView: View? = null
    private var recorderController: UIHelper? = null

    private var gameController: GameScreenHelper? = null
    private var currentResult: GameScoreCalculator? = null
    private var speechResult: SpeechRecorderResult? = null

    private var lookupPagerAdapter: VideoViewPagerAdapter? = null

    private var lookupViewPager: CircularViewPager? = null
    private var lookupToggleChecked = false
    private var hasVideo = false

    private var micFocusAnimation: LottieAnimationView? = null
    private var speakerFocusAnimation: LottieAnimationView? = null

    private var timeoutHandler: Handler? = null
    private var timeoutRunnable: Runnable? = null

    private var onboardingTracker: AnalyticsTracker? = null
    private var isHeadlessMode = false

    private var skipButtonText: TextView? = null

    private var tooltipPhraseLayout: RelativeLayout? = null
    private var tooltipLayout: LinearLayout? = null
    private var seeMoreLayout: RelativeLayout? = null
    private var seeMoreMessageView: TextView? = null
    private var closeLayout: LinearLayout? = null
    private var closeExitLayout: LinearLayout? = null
    private var seeMoreLinearLayout: LinearLayout? = null

    private var videoLayout: LinearLayout? = null
    private val showDetailedErrors: Boolean = BuildConfig.DEBUG
    private var lookupAdapter: ViewPagerAdapterGameScreenV3? = null

    private val gameHost get() = player
    private val gameTracker get() = summaryTracker
    private val speechRecorder get() = recorderHelper
    private var currentIndex
        get() = currentQuestionIndex
        set(value) { currentQuestionIndex = value }
    private var attemptFeedback
        get() = feedbackInfo
        set(value) { feedbackInfo = value }

    private fun getSpeakingContent() = getContent()
    private val canDownloadAudio get() = !StringUtils.isNullOrEmpty(getAudioLink())
    // The feedback toggle shows only with the remote config's full-feedback flag.
    private val hideFeedbackToggle: Boolean
        get() {
            val remoteConfig: FirebaseRemoteConfig? = GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)
            return remoteConfig == null || !remoteConfig.getBoolean("flag_full_feedback")
        }

    // This screen's names for the base's and its own members
    private fun getStarCount() = gameHandler.getTotalScore()
    private fun isLastContent() = isLastQuestionShowing()
    private fun getContentList() = getExercises()
    private fun refreshScoreView() = updateScoreView()
    private fun onContentDisplayed() = onNextQuestionShown()
    private fun isAudioDownloaded() = isReferenceFileAvailable()
    private fun resetHintState() = clearFeedbackCheck()
    private fun updateButtons() = updateButtonVisibility()
    private fun saveAttempt(recordingId: String?, index: Int, sentence: String, result: GameScoreCalculator?) =
        updateResultEntry(recordingId, index, sentence, result)
    private fun updateFavoriteIcon(favIcon: ImageView?, result: GameScoreCalculator?, helper: GameScreenHelper?, enabled: Boolean) =
        activateFavButton(favIcon, result, helper, enabled)

    /** Before the next sentence: its hints, a clean practice folder and the following sentence's reference audio. */
    private fun prepareNextContent() {
        updateGlobalHints()
        clearPracticeDirectory()
        autoDownloadNextRefFile()
    }

    /** The code of the user's native language, the language of the lookup's mother-tongue page. */
    private fun getLanguageCode(): String {
        val nativeLanguage = GlobalContext.get(GlobalContext.PREFS)?.userProfile?.nativeLanguage
        return if (nativeLanguage.isNullOrEmpty()) "" else Language.getCodeByName(nativeLanguage)
    }

    override fun getDefaultPhonemes(): List<Phoneme> {
        return getSpeakingContent().phonemes
    }

    override fun getDefaultStressMarkers(): List<WordStressMarker> {
        return getSpeakingContent().stressMarkers
    }

    override fun currentTranscript(): List<TranscriptArpabet>? {
        return getSpeakingContent().transcriptionArpabet
    }

    override fun getScore(): Int {
        return getStarCount()
    }

    override fun currentExerciseIndex(): Int {
        return currentIndex
    }

    override fun getExerciseId(): Int {
        return getCurriculumIndex()
    }

    override fun getRefAudioUrl(): String? {
        return getAudioLink()
    }

    override fun restartLevel() {
        onRestartButtonPress()
        currentIndex = -1
        loadNextContent()
    }

    override fun resumeLevel() {
        updateButtons()
    }

    override fun getScreenIdentifier(): String {
        return "Sound Game V3"
    }

    fun getDisplayName(): String? {
        return null
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun currentGame(): Game {
        return currentGame
    }

    override fun isScreenStopped(): Boolean {
        return stopped
    }

    fun isReviewMode(): Boolean {
        return false
    }

    fun setMicClickedAnimation(active: Boolean) {
    }

    fun onMicTimeout() {
    }

    fun getFeedbackModeName(): String {
        return if (feedbackMode) FeedbackMode.REGULAR.toString() else FeedbackMode.ADVANCED.toString()
    }

    fun onContentReady() {
        loadSentence()
    }

    fun replayReferenceAudio() {
        playReferenceAudio(PlaybackSpeed.NORMAL)
    }

    override fun onContinueButtonClick() {
        moveToNext()
    }

    override fun onVideoClosed() {
        videoLayout?.visibility = View.GONE
    }

    override fun seeMoreButtonClickCallback(message: String?) {
        seeMoreLayout?.visibility = View.VISIBLE
        seeMoreMessageView?.text = message
    }

    private fun getLocationOnScreen(view: View): IntArray {
        val loc = IntArray(2)
        view.getLocationOnScreen(loc)

        return loc
    }

    fun convertDpToPx(dp: Float, context: Context): Float {
        // The density is scaled against the 160 dpi baseline. Example: at 480 dpi, 78 dp becomes
        // 78 * 3 = 234 px.
        return dp * (context.resources.displayMetrics.densityDpi.toFloat() / 160)
    }

    override fun onStartShowingDotProgress() {
        setCurriculumState(CurriculumState.RECORDER_CHECKING)

        micIcon?.visibility = View.VISIBLE
    }

    override fun onStreamFailed(isDialogShowing: Boolean) {
        // The state returns to USER_TRY only when the message container is gone, which happens
        // during RECORDING or RECORDER_CHECKING. Otherwise the feedback on screen stays.
        if (findViewById<View>(R.id.message_container).visibility == View.GONE) {
            setCurriculumState(CurriculumState.USER_TRY)
        }
    }

    override fun onTimeOut(unused: Boolean): Boolean {
        // From the second recording on, each finished recording also counts toward correctStreak.
        // Together with the bump in onSpeechResult, this lets the user continue after repeated
        // attempts.
        if (++attemptCount >= 2) {
            correctStreak++
        }
        setCurriculumState(CurriculumState.USER_TRY)
        updateButtons()
        return false
    }

    private fun updateFeedbackIcon() {
        val overallScore = if (feedbackMode) currentResult?.getScoreType() else currentResult?.getStreamScoreTypeUser()

        val showVideo = !isHeadlessMode && hasVideo &&
                (overallScore == ScoreType.ALMOST_CORRECT || overallScore == ScoreType.INCORRECT) && !isRecording()

        videoIcon?.visibility = if (showVideo) View.VISIBLE else View.GONE
    }

    override fun onStreamFinished(result: SpeechRecorderResult?) {
        // The streak rises on every result, whatever the score. Two results unlock Continue in
        // updateLookupPager, and one result does so in headless mode.
        correctStreak++
        speechResult = result

        val content = getSpeakingContent()!!
        val genericContent = GenericContent(
            content.sentence, content.stressMarkers, content.phonemes
        )
        val analyzer = GameScoreCalculator(
            genericContent, currentGame.gameType, speechResult,
            if (gameType.isPronunciationExercise) gameTracker else null
        )
        currentResult = analyzer
        val overallScore = if (feedbackMode) analyzer.getScoreType() else analyzer.getStreamScoreTypeUser()

        // HINT is the default state. Either a decoding error or too much noise downgrades it to
        // NOT_SURE, and only the noise case is reported as noisy to tracking.
        currentState = CurriculumState.HINT
        val isNoisy: Boolean
        if (currentResult?.isShowErrorNotice() == true) {
            currentState = CurriculumState.NOT_SURE
            isNoisy = false
        } else if (SNRNoticeHandler.canShowSNRNotice(result?.snr?.toDouble() ?: 0.0, overallScore)) {
            currentState = CurriculumState.NOT_SURE
            isNoisy = true
        } else {
            isNoisy = false
        }

        val recordingId = gameController?.getRecordingId(getSpeakingContent()!!.sentence)
        saveAttempt(recordingId, currentIndex, getSpeakingContent()!!.sentence, currentResult)
        updateSentenceFeedback()
        updateChatBox(currentState, true)
        playScoreSound(overallScore)

        val sentence = getSpeakingContent()!!.sentence
        val recordingInfo = gameController?.getRecordingInfo(sentence)
        gameTracker.onStreamFinished(
            recordingInfo, sentence, currentResult, result,
            gameController?.getAverageUploadSpeed() ?: 0, isNoisy
        )
    }

    private fun onBackClicked() {
        // Pausing the controller and halting audio and video before the dialog means nothing keeps
        // playing behind it. Cancelling reloads the sentence, which replays the reference audio.
        gameController?.setPaused(true)
        releaseFragments()
        gameHost.onStop()
        showQuitLevelDialog(object : AlertUtils.YesNoCallBack {
            override fun onYesButtonPress() {
                quitLevel()
            }

            override fun onNoButtonPress() {
                updateButtons()
                loadSentence()
            }
        })
    }

    override fun quitLevel() {
        gameTracker?.onQuitLevel(getSpeakingContent().sentence)
        exitGame()
    }

    private fun onCloseClicked() {
        seeMoreLayout?.visibility = View.GONE
    }

    private fun moveToNext() {
        if (!isRecording()) {
            pronunciationHelper?.markNextUsed()
            gameTracker.onSkipButtonPress()
            stopAnimations()
            loadNextContent()
        }
    }

    private fun loadSentence(playAudio: Boolean) {
        val content = getSpeakingContent()
        if (content != null && !StringUtils.isNullOrEmpty(content.sentence)) {
            showSentence()
            showFavIcon(false)
            // Onboarding tracking fires only for the first two headless sentences.
            if (isHeadlessMode && currentIndex in 0..1) {
                onboardingTracker?.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, "phrase1")
            }
            val file = File(resourcePath + content.audioPath)
            if (!isHeadlessMode) {
                val helper = pronunciationHelper
                // The welcome intro takes over the first load and returns early. The reference
                // audio then plays only once the user taps the speaker.
                if (helper != null && !helper.isWelcomeShown()) {
                    setCurriculumState(CurriculumState.INTRO)
                    if (playAudio) {
                        playElsaSound(R.raw.welcome, object : SoundPlayer.SoundPlayerCallback {
                            override fun onUpdate() {}

                            override fun onFinished() {
                                if (!isHeadlessMode) {
                                    pronunciationHelper?.markWelcomeShown()
                                }
                                stopAudioView?.isEnabled = true
                                showSentence()
                                showSpeakerFocus()
                                if (isHeadlessMode) {
                                    recordButton?.isEnabled = false
                                }
                            }

                            override fun onStart() {
                                stopAudioView?.isEnabled = false
                            }
                        })
                    }
                    return
                }
            }
            // When the audio file is missing, nothing plays and the chat box keeps its previous
            // visibility.
            if (file.exists()) {
                chatBoxLayout?.visibility = View.INVISIBLE
                if (playAudio) {
                    if (feedbackMode) {
                        showPhonemeFeedback(getSpeakingContent()!!.phonemes, true)
                    } else {
                        showSentenceWithFeedback()
                    }
                    if (isHeadlessMode) {
                        playQuestionAudio(file)
                    } else {
                        playAudioFile(file, object : SoundPlayer.SoundPlayerCallback {
                            override fun onUpdate() {}

                            override fun onFinished() {
                                showSentence()
                                chatBoxLayout?.visibility = View.VISIBLE
                                setCurriculumState(CurriculumState.USER_TRY)
                                startTimeout()
                            }

                            override fun onStart() {}
                        })
                    }
                }
            }
        } else {
            AlertUtils.showErrorToast(resources.getString(R.string.failed_to_load_lesson))
            finish()
            applyTransition()
        }
    }

    /**
     * Every state starts from a blank chat box, with title, message, hint icon and score ring
     * hidden and colours reset. Each branch then turns back on only what it needs.
     */
    private fun updateChatBox(state: CurriculumState?, showArrow: Boolean) {
        chatBoxLayout?.visibility = View.VISIBLE
        playHintIcon?.visibility = View.GONE
        chatMessageView?.visibility = View.GONE
        chatMessageView?.setTextColor(ContextCompat.getColor(this, R.color.sound_game_v3_chat_color))
        chatTitleView?.visibility = View.GONE
        chatTitleView?.setTextColor(ContextCompat.getColor(this, R.color.sound_game_v3_chat_color))
        circularProgressLayout?.visibility = View.GONE

        when {
            state === CurriculumState.INTRO -> {
                chatTitleView?.text = getString(R.string.sound_game_v3_welcome)
                chatMessageView?.text = getString(R.string.sound_game_v3_press)
                chatTitleView?.visibility = View.VISIBLE
                chatMessageView?.visibility = View.VISIBLE
            }

            state === CurriculumState.USER_TRY -> showYourTurnText()

            state === CurriculumState.QUESTION -> {
                chatMessageView?.text = "\"" + getSpeakingContent()!!.sentence + "\""
                chatMessageView?.visibility = View.VISIBLE
            }

            state === CurriculumState.NOT_SURE -> {
                val result = speechResult
                // The detailed reasons appear only when showDetailedErrors is set. A missing
                // result falls back to the noise message.
                val messageRes = if (showDetailedErrors && result != null && !result.isSentenceDecoded) {
                    R.string.sentence_not_decoded_error
                } else if (showDetailedErrors && result != null && !result.isHasSpeech) {
                    R.string.elsa_didnt_hear
                } else {
                    R.string.background_too_noisy
                }
                chatMessageView?.text = resources.getString(messageRes)
                chatMessageView?.visibility = View.VISIBLE
            }

            state === CurriculumState.HINT -> {
                val result = currentResult
                val overallScore = if (result == null) null
                else if (feedbackMode) result.getScoreType() else result.getStreamScoreTypeUser()
                if (feedbackMode) {
                    if (overallScore != null) {
                        when (overallScore) {
                            ScoreType.CORRECT -> {
                                chatTitleView?.text = getString(R.string.sound_game_v3_excellent)
                                chatTitleView?.visibility = View.VISIBLE
                                chatTitleView?.setTextColor(ContextCompat.getColor(this, R.color.sound_game_v3_correct_color))
                                chatMessageView?.text = getString(R.string.you_sound_native_speaker)
                                chatMessageView?.visibility = View.VISIBLE
                                if (showArrow) {
                                    playLottieEmoji(R.raw.love_emoji_anim)
                                    showFireworks()
                                }
                            }
                            ScoreType.ALMOST_CORRECT, ScoreType.INCORRECT -> {
                                // The counter rises each time this runs, including re-renders from
                                // a mode switch. This steps the hint level passed to
                                // getFeedbackInfo.
                                wrongAnswerCount++
                                if (feedbackMode) {
                                    attemptFeedback = getFeedbackInfo(wrongAnswerCount, currentResult, playHintIcon, chatMessageView)
                                    val message: CharSequence? = attemptFeedback.getFeedback()
                                    val hint: String? = attemptFeedback.getFeedbackAudioFilePath()
                                    if (!message.isNullOrEmpty()) {
                                        if (gameTracker != null) {
                                            val feedback = attemptFeedback
                                            if (feedback != null && !StringUtils.isNullOrEmpty(feedback.getFeedback())) {
                                                gameTracker.onHintShown(attemptFeedback)
                                            }
                                        }
                                        chatMessageView?.text = message
                                        chatMessageView?.visibility = View.VISIBLE
                                    }
                                    val isAlmostCorrect = overallScore == ScoreType.ALMOST_CORRECT
                                    chatTitleView?.text = this.getString(
                                        if (isAlmostCorrect) R.string.almost_not_quite else R.string.sound_game_v3_try_again
                                    )
                                    chatTitleView?.setTextColor(
                                        ContextCompat.getColor(
                                            this, if (isAlmostCorrect) R.color.sound_game_v3_almost_correct_color else R.color.sound_game_v3_incorrect_color
                                        )
                                    )
                                    chatTitleView?.visibility = View.VISIBLE
                                    playHintIcon?.visibility =
                                        if (!hint.isNullOrEmpty() && FileUtils.fileExists(hint)) View.VISIBLE else View.INVISIBLE
                                    if (showArrow) playLottieEmoji(if (isAlmostCorrect) R.raw.kiss_emoji_anim else R.raw.sad_emoji_anim
                                    )
                                }
                            }
                            else -> {}
                        }
                    } else {
                        showYourTurnText()
                    }
                } else {
                    showScoreFeedback(showArrow)
                }
            }

            state === CurriculumState.RECORDING -> {
                findViewById<View>(R.id.message_container).visibility = View.GONE

                val textView = findViewById<View>(R.id.dot_progress_text) as TextView
                textView.text = this.getString(R.string.i_am_listening)

                recorderController?.showDotProgress()
            }

            state === CurriculumState.RECORDER_CHECKING -> {
                (findViewById<View>(R.id.dot_progress_text) as TextView).text =
                    this.getString(R.string.lets_see)

                findViewById<View>(R.id.message_container).visibility = View.GONE
            }

            else -> showYourTurnText()
        }

        // During recording and checking, the dot progress view replaces the message container, so
        // the container is restored only for other states.
        if (state !== CurriculumState.RECORDER_CHECKING && state !== CurriculumState.RECORDING) findViewById<View>(
            R.id.message_container
        ).visibility = View.VISIBLE

        // A box with neither title nor message is hidden rather than shown empty.
        if ((chatTitleView?.text.isNullOrEmpty() && chatMessageView?.text.isNullOrEmpty())) chatBoxLayout?.visibility =
            View.INVISIBLE

        // lineCount is only valid after layout, hence the post.
        chatMessageView?.post { handleChatMessageLayout() }

        chatBoxDownArrow?.setOnClickListener { this.handleChatArrowClick() }
    }

    private fun setCurriculumState(newState: CurriculumState?) {
        updateChatBox(newState, false)
    }

    private fun handleChatMessageLayout() {
        // The full line count is kept so the arrow can expand the message back to it. Messages
        // over 4 lines are collapsed to 4.
        maxLines = chatMessageView?.lineCount!!
        if (maxLines > 4) {
            chatMessageView?.maxLines = 4
            chatBoxDownArrow?.visibility = View.VISIBLE
            chatBoxDownArrow?.setImageResource(R.drawable.chatbox_down_arrow)
        } else {
            chatBoxDownArrow?.visibility = View.GONE
        }
    }

    private fun handleChatArrowClick() {
        // A maxLines of 4 means the message is collapsed, so the click expands it. Any other value
        // collapses it again.
        if (chatMessageView?.maxLines == 4) {
            chatMessageView?.maxLines = this.maxLines
            chatBoxDownArrow?.setImageResource(R.drawable.chatbox_up_arrow)
        } else {
            chatMessageView?.maxLines = 4
            chatBoxDownArrow?.setImageResource(R.drawable.chatbox_down_arrow)
        }
    }

    private fun showScoreFeedback(showArrow: Boolean) {
        if (!feedbackMode) {
            val scoreFeedback: Int? = speechResult?.let { it.nativenessScorePercentageUser.toInt() }
            val percentString = ScoreFormatter.formatPercentage(scoreFeedback?.toFloat() ?: 0.0f, true, false)

            val message = getString(R.string.you_sound, percentString)
            val index = message.indexOf("%", 0, false)
            // The bold span runs from the first '%' back by the digit count of the score. Example:
            // "You sound 87% like" puts '%' at 12, so the span is 10..13. A null score makes
            // toString() give "null", four characters, which moves the start further back.
            val numberStartIndex = index - scoreFeedback.toString().length

            val spannableString = SpannableString(message)
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not take on
            // the bold.
            spannableString.setSpan(StyleSpan(Typeface.BOLD), numberStartIndex, index + 1, 33)
            chatMessageView?.text = spannableString

            val feedbackScoreType = speechResult?.scoreTypeUser
            val percentageSymbolView = findViewById<TextView>(R.id.percentage_symbol_view)
            nativeSpeakerPercentageView?.text = scoreFeedback.toString()

            if (feedbackScoreType != null) {
                when (feedbackScoreType) {
                    ScoreType.CORRECT -> {
                        chatTitleView?.text = getString(R.string.sound_game_v3_excellent)
                        val color = ContextCompat.getColor(this, R.color.sound_game_v3_correct_color)
                        chatTitleView?.setTextColor(color)
                        nativeSpeakerPercentageView?.setTextColor(color)
                        percentageSymbolView.setTextColor(color)
                        updateCircularProgress(scoreFeedback ?: 0, color)
                        if (showArrow) {
                            playLottieEmoji(R.raw.love_emoji_anim)
                            showFireworks()
                        }
                    }
                    ScoreType.ALMOST_CORRECT -> {
                        chatTitleView?.text = getString(R.string.almost_not_quite)
                        val color =
                            ContextCompat.getColor(this, R.color.sound_game_v3_almost_correct_color)
                        chatTitleView?.setTextColor(color)
                        nativeSpeakerPercentageView?.setTextColor(color)
                        percentageSymbolView.setTextColor(color)
                        updateCircularProgress(scoreFeedback ?: 0, color)

                        if (showArrow) playLottieEmoji(R.raw.kiss_emoji_anim)
                    }
                    ScoreType.INCORRECT -> {
                        chatTitleView?.text = getString(R.string.sound_game_v3_try_again)
                        val color = ContextCompat.getColor(this, R.color.sound_game_v3_incorrect_color)
                        chatTitleView?.setTextColor(color)
                        nativeSpeakerPercentageView?.setTextColor(color)
                        percentageSymbolView.setTextColor(color)
                        updateCircularProgress(scoreFeedback ?: 0, color)
                        if (showArrow) playLottieEmoji(R.raw.sad_emoji_anim)
                    }
                    else -> {}
                }
                chatTitleView?.visibility = View.VISIBLE
                chatMessageView?.visibility = View.VISIBLE
            }

            // The delay gives the score ring time to lay out before it is snapshotted for the
            // tooltip.
            if (isHeadlessMode) Handler(Looper.getMainLooper()).postDelayed(
                { this.showTooltip() }, 500L
            )
            circularProgressLayout?.visibility = View.VISIBLE
        } else {
            circularProgressLayout?.visibility = View.GONE
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showTooltip() {
        val prefsKey = GlobalContext.PREFS
        val prefs = GlobalContext.get(prefsKey)
        if (prefs != null && !prefs.isSoundGameTooltipShown()) {
            val rlCircularProgress = findViewById<RelativeLayout>(R.id.circular_progress_layout)
            val tooltipMessageLayout = findViewById<LinearLayout>(R.id.ll_tooltip_phrase_message)
            val highlightBulbLayout = findViewById<LinearLayout>(R.id.ll_highlight_bulb)
            val okButton = findViewById<TextView>(R.id.tv_tool_tip_ok)
            val tooltipPhraseView = findViewById<TextView>(R.id.tv_tool_tip_phrase)
            val highlightView = findViewById<ImageView>(R.id.iv_highlight)
            // The snapshot is taken before the layout is hidden, so the highlight shows the live
            // score ring. A zero width or height here makes Bitmap.createBitmap throw.
            val bitmap = createBitmapFromView(rlCircularProgress, rlCircularProgress.width, rlCircularProgress.height)
            // The flag is set before the tooltip is shown, so it shows at most once even if the
            // user leaves midway.
            GlobalContext.get(prefsKey)?.setSoundGameTooltipShown(true)
            tooltipLayout?.visibility = View.VISIBLE
            // The listener consumes every touch, which blocks the screen underneath until OK is
            // pressed.
            tooltipLayout?.setOnTouchListener { _, _ -> true }
            highlightView.visibility = View.VISIBLE

            // place the highlight snapshot over the circular progress
            val location = getLocationOnScreen(rlCircularProgress)
            val x = location[0].toFloat()
            val y = location[1].toFloat()
            val half = 2f
            // The 78 dp highlight is centred on a point 24 dp (48 / 2) right of the layout's left
            // edge and on its top edge. At 3x density the highlight lands 93 px left of x and 117
            // px above y.
            highlightView.x = x - convertDpToPx(78.0f, this) / half + convertDpToPx(48.0f, this) / half
            highlightView.y = y - convertDpToPx(78.0f, this) / half
            highlightView.setImageBitmap(bitmap)
            rlCircularProgress.visibility = View.INVISIBLE
            onboardingTracker?.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, "tooltip1")
            // The bulb sits 12 dp below the highlight's bottom edge, which is half of 78 dp below
            // y.
            highlightBulbLayout.y = y + convertDpToPx(78.0f, this) / half + convertDpToPx(12.0f, this)

            okButton.setOnClickListener {
                rlCircularProgress.visibility = View.VISIBLE
                tooltipLayout?.visibility = View.GONE
                tooltipPhraseLayout?.visibility = View.VISIBLE
                tooltipPhraseLayout?.setOnTouchListener { _, _ -> true }
                val exerciseY: Float? = exerciseView?.let { getLocationOnScreen(it) }?.let { it[1].toFloat() }
                if (exerciseY != null) {
                    tooltipPhraseView.y = exerciseY - convertDpToPx(30.0f, this)
                    tooltipMessageLayout.y = exerciseY + convertDpToPx(50.0f, this) + convertDpToPx(22.0f, this)
                }
                highlightView.visibility = View.GONE
                exerciseView?.visibility = View.INVISIBLE
                onboardingTracker?.recordOnBoardingEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, "tooltip2")
            }
        }
    }

    private fun createBitmapFromView(view: View, width: Int, height: Int): Bitmap {
        val b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(b))
        return b
    }

    private fun updateCircularProgress(scoreFeedback: Int, progressColor: Int) {
        circularProgressBar?.apply {
            setRoundEdgeProgress(false)
            hasProgressAnimation(true)
            setProgressColor(progressColor)
            setProgressWidth(ViewUtils.dpToPx(4f, this@CurriculumGameScreenV3))
            setBackgroundColor(
                ContextCompat.getColor(
                    this@CurriculumGameScreenV3,
                    R.color.sound_game_v3_native_speaker_progress_bg_color
                )
            )
            setProgress(scoreFeedback)
        }
    }

    private fun showYourTurnText() {
        chatTitleView?.text = getString(R.string.your_turn)
        chatMessageView?.text = getString(R.string.tap_the_mic)
        chatTitleView?.visibility = View.VISIBLE
        chatMessageView?.visibility = View.VISIBLE
    }

    private fun showSentenceWithFeedback() {
        val sentenceLenth = getSpeakingContent()!!.sentence.length
        val spannableString = SpannableString(getSpeakingContent()!!.sentence)
        // Nothing is drawn until a result exists, so the sentence is left as it was.
        val result = currentResult ?: return
        if (speechResult != null) {
            if (!result.isShowErrorNotice()) for (wordFeedback in speechResult!!.wordFeedbackResults) {
                if (wordFeedback.isDecoded) {
                    var endIndex = wordFeedback.endIndex
                    // The word end index is inclusive, so one is added to reach the exclusive end
                    // setSpan wants. An end at or past the sentence length is clamped to the
                    // length, which keeps the span inside the string.
                    endIndex = if (endIndex >= sentenceLenth) sentenceLenth else endIndex + 1
                    spannableString.setSpan(UnderlineSpan(), wordFeedback.startIndex, endIndex, 33)
                }
            }
        }

        if (!currentResult?.getResultPhonemes()
                .isNullOrEmpty()
        ) for (phoneme in currentResult?.getResultPhonemes() ?: ArrayList()
        ) {
            // Phonemes whose start or end index falls outside the sentence are skipped, because
            // setSpan throws on an out-of-range index.
            if (phoneme.startIndex < 0 || phoneme.startIndex >= sentenceLenth) continue
            if (phoneme.endIndex < 0 || phoneme.endIndex >= sentenceLenth) continue
            if (phoneme.scoreType == PhonemeScoreType.NO_SCORE) continue
            val color = ContextCompat.getColor(this, when (phoneme.scoreType) {
                PhonemeScoreType.NORMAL -> R.color.darker_green
                PhonemeScoreType.WARNING -> R.color.color_speak_almost
                else -> R.color.red
            })
            // The phoneme end index is inclusive, hence the +1. Example: a phoneme spanning
            // characters 3..5 colours the range [3, 6).
            spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1, 33)
        }

        exerciseView?.text = spannableString

        val tooltipPhraseView = findViewById<TextView>(R.id.tv_tool_tip_phrase)
        tooltipPhraseView.text = spannableString

        tooltipPhraseView.setOnTouchListener { _: View, motionEvent: MotionEvent ->
            tooltipPhraseLayout?.visibility = View.GONE
            exerciseView?.visibility = View.VISIBLE
            handleTextTouch(motionEvent)
            false
        }
    }

    /**
     * The name says lineCount, but callers pass the sentence character length. The font shrinks in
     * steps at 35, 55, 75 and 95 characters, so a 60-character sentence gets the 3-line size.
     */
    private fun getExerciseTextSize(lineCount: Int): Float {
        return if (lineCount < 35) {
            resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size)
        } else if (lineCount < 55) {
            resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_2_line)
        } else if (lineCount < 75) {
            resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_3_line)
        } else if (lineCount < 95) {
            resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_4_line)
        } else {
            resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_5_line)
        }
    }

    private fun showPhonemeFeedback(phonemes: List<Phoneme>?, isRecording: Boolean) {
        val sentenceLength = getSpeakingContent()!!.sentence.length
        val spannableString = SpannableString(getSpeakingContent()!!.sentence)

        if (!phonemes.isNullOrEmpty()) for (phoneme in phonemes) {
            if (phoneme.startIndex < 0 || phoneme.startIndex >= sentenceLength) continue
            if (phoneme.endIndex < 0 || phoneme.endIndex >= sentenceLength) continue
            spannableString.setSpan(UnderlineSpan(), phoneme.startIndex, phoneme.endIndex + 1, 33)
            if (isRecording) {
                val color = ContextCompat.getColor(this, R.color.darker_green)
                spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1, 33)
            } else if (phoneme.scoreType != PhonemeScoreType.NO_SCORE) {
                val color = ContextCompat.getColor(this, when (phoneme.scoreType) {
                    PhonemeScoreType.NORMAL -> R.color.darker_green
                    PhonemeScoreType.WARNING -> R.color.color_speak_almost
                    else -> R.color.red
                })
                spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1, 33)
            }
        }

        exerciseView?.text = spannableString
    }

    private fun showSentence() {
        if (getSpeakingContent() != null && !getSpeakingContent().sentence.isNullOrEmpty()) {
            val sentence = getSpeakingContent().sentence
            val length = sentence.length
            val spannableString = SpannableString(sentence)
            if (feedbackMode) {
                for (phoneme in getSpeakingContent().phonemes) {
                    if (phoneme.startIndex < 0 || phoneme.startIndex >= length) continue
                    if (phoneme.endIndex < 0 || phoneme.endIndex >= length) continue
                    spannableString.setSpan(UnderlineSpan(), phoneme.startIndex, phoneme.endIndex + 1, 0)
                }
            }
            // The size is set in pixels, since getDimension already returns pixels.
            exerciseView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getExerciseTextSize(length))
            exerciseView?.text = spannableString
        }
    }

    private fun updateSentenceFeedback() {
        val result = currentResult
        if (result == null) {
            showSentence()
            return
        }
        if (feedbackMode) {
            showPhonemeFeedback(result.getFullPhonemesWithResult(), false)
            circularProgressLayout?.visibility = View.GONE
        } else {
            showSentenceWithFeedback()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        // The font scale is pinned to 1.0 so the system text size cannot overflow the fixed
        // layouts sized by sentence length.
        val cfg = Configuration(newBase?.resources?.configuration)
        cfg.fontScale = 1.0f
        applyOverrideConfiguration(cfg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When no game is present, the method returns before any layout is set, and the activity
        // stays blank.
        if (currentGame == null) {
            return
        }

        setContentView(R.layout.activity_curriculum_game_screen_v3)

        val mgr = GlobalContext.get(GlobalContext.PREFS)
        mgr?.updateLastPlayedGameType(GameType.PRONUNCIATION.gameType)

        onboardingTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)

        val parentView = findViewById<View>(android.R.id.content)
        setupViews(parentView)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews(parentView: View) {
        stopAudioView = parentView.findViewById(R.id.stop_audio)
        stopAudioView?.setOnClickListener { this.handleStopAudio() }

        val pointsLayout = findViewById<LinearLayout>(R.id.points_layout)
        pointsLayout.visibility = if (isHeadlessMode) View.GONE else View.VISIBLE

        val lookupLayout = parentView.findViewById<LinearLayout>(R.id.ll_lookup)

        pronunciationHelper = PronunciationHelper(this)

        recorderController = UIHelper(this, this, parentView, true)

        val dotProgressBar = findViewById<View>(R.id.dot_progress_bar) as DotProgressBar
        dotProgressBar.setDotColor(R.color.black)

        gameController = GameScreenHelper(this, gameTracker, gameHost, speechRecorder, recorderController)
        slowPlaybackEnabled = PlaybackSpeedHelper().isSlowPlaybackEnabled()

        progressBar = parentView.findViewById<View>(R.id.game_progress_bar) as RoundCornerProgressBar
        progressAnimator = ProgressBarAnimation(progressBar)
        progressBar?.visibility = View.VISIBLE
        if (isHeadlessMode) {
            setStatusBarStyle()
            skipButtonText = parentView.findViewById(R.id.skip_button_text)
            skipButtonText?.visibility = View.INVISIBLE
            // Headless progress runs as a 0..100 percentage; the normal mode counts one unit per
            // content item.
            progressBar?.max = 100f
        } else {
            progressBar?.max = getContentList().size.toFloat()
        }

        exerciseView = parentView.findViewById(R.id.exercise)
        exerciseView?.setOnTouchListener { _: View?, event: MotionEvent ->
            this.handleTextTouch(event)
            false
        }

        chatTitleView = parentView.findViewById<TextView>(R.id.chat_title)
        chatMessageView = parentView.findViewById(R.id.chat_message_part1)
        chatMessageView?.typeface = FontHelper.getOpenSansRegularTypeface(this)
        chatMessageView?.setOnClickListener { this.handleChatMessageClick() }

        chatIcon = findViewById(R.id.chat_icon)
        chatBoxLayout = findViewById<ConstraintLayout>(R.id.elsa_chat_box)

        emojiAnimationView = findViewById(R.id.emoji_animation_view)
        setupEmojiAnimation()

        fireworkAnimationView = findViewById(R.id.firework_animation_view)
        favIcon = findViewById<ImageView>(R.id.fav_icon)

        earIcon = findViewById<ImageView>(R.id.ear_icon)
        earIcon?.setOnClickListener { this.handleEarClick() }

        circularProgressLayout = findViewById(R.id.circular_progress_layout)
        circularProgressLayout?.visibility = View.GONE
        circularProgressBar = findViewById(R.id.circular_progressbar)
        nativeSpeakerPercentageView = findViewById(R.id.native_speaker_percentage)

        val backButton = parentView.findViewById<ImageView>(R.id.menu_bar)
        backButton.visibility = if (isHeadlessMode) View.INVISIBLE else View.VISIBLE
        backButton.setOnClickListener { this.onBackClicked() }

        micIcon = findViewById(R.id.mic_icon)
        micFocusAnimation = findViewById(R.id.mic_focus_animation)

        val recordbutton = parentView.findViewById<AnimatedImageView>(R.id.record_button)
        recordButton = recordbutton
        recordButton?.setLineColor(R.color.white)
        recordButton?.setBackgroundResource(R.drawable.sound_game_v3_mic_selector)
        recordButton?.setOnClickListener { this.handleMicClick() }
        recordButton?.setOnLongClickListener {
            this.handleMicClick()
            true
        }

        speakerFocusAnimation = parentView.findViewById(R.id.speaker_focus_animation)
        speakerButton = parentView.findViewById(R.id.speaker_button)
        speakerButton?.setOnClickListener { this.playSentenceAudio(PlaybackSpeed.NORMAL) }
        slowPlaybackIcon = parentView.findViewById<ImageView>(R.id.slow_playback_icon)
        if (slowPlaybackEnabled) slowPlaybackIcon?.setOnClickListener {
            this.playSentenceAudio(
                PlaybackSpeed.SLOW
            )
        }
        else slowPlaybackIcon?.visibility = View.GONE

        totalScoreView = parentView.findViewById(R.id.total_score_view)
        totalScoreView.text = "0"

        val toggleModeButton = findViewById<FeedbackModeToggleButton>(R.id.toggle_mode)
        // The hidden toggle forces plain score mode whatever state the button starts in.
        feedbackMode = toggleModeButton.currentState

        if (hideFeedbackToggle) {
            feedbackMode = false
            toggleModeButton.visibility = View.INVISIBLE
        }
        gameTracker.switchFeedbackMode(feedbackMode)
        toggleModeButton.setOnStateChangeListener { isInFeedbackMode: Boolean ->
            this.handleModeChange(
                isInFeedbackMode
            )
        }

        videoLayout = findViewById(R.id.ll_video_pager)
        videoLayout?.visibility = View.GONE
        videoLayout?.setOnTouchListener { _, _ -> true }

        videoIcon = findViewById<ImageView>(R.id.video_icon)
        videoIcon?.setOnClickListener { this.showVideoTabs() }

        lookupViewPager = findViewById(R.id.lookup_viewpager)

        playHintIcon = findViewById(R.id.play_hint)
        playHintIcon?.setOnClickListener { this.handlePlayHint() }

        tooltipPhraseLayout = findViewById(R.id.rl_tooltip_phrase)
        tooltipLayout = findViewById(R.id.ll_tooltip)
        tooltipPhraseLayout?.visibility = View.GONE
        tooltipLayout?.visibility = View.GONE

        // loadNextContent advances currentIndex, which assumes the base class starts it before the
        // first item.
        loadNextContent()
        setupLookupToggle()

        seeMoreLayout = findViewById(R.id.rl_see_more)
        seeMoreMessageView = findViewById(R.id.tv_see_more_message)
        closeLayout = findViewById(R.id.ll_close)
        closeExitLayout = findViewById(R.id.ll_close_exit)
        seeMoreLinearLayout = findViewById(R.id.ll_see_more)
        seeMoreLayout?.visibility = View.GONE
        closeLayout?.setOnClickListener { this.onCloseClicked() }
        closeExitLayout?.setOnTouchListener { _, _ ->
            onCloseClicked()
            true
        }
        seeMoreLinearLayout?.setOnTouchListener { _, _ -> true }

        chatBoxDownArrow = findViewById(R.id.iv_chat_box_down_arrow)
        chatBoxDownArrow?.visibility = View.GONE
    }

    private fun handleStopAudio() {
        if (gameHost.isPlaying()) {
            gameHost.onStop()
            val state = currentState
            // The chat state is restored after a manual stop. With no result or no state yet, it
            // falls back to USER_TRY.
            setCurriculumState(if (currentResult == null || state == null) CurriculumState.USER_TRY else state)
        }
        stopAudioView?.visibility = View.GONE
        updateButtons()
    }

    private fun loadNextContent() {
        // In headless mode progress moves 25 to 50 on the first item, then from the current
        // progress to 75, and to 100 at the end.
        var targetProgress = 75.0f
        if (isLastContent()) {
            progressAnimator?.applyAnimation(
                if (!isHeadlessMode) currentIndex.toFloat() else targetProgress,
                if (isHeadlessMode) 100.0f else (currentIndex + 1).toFloat()
            )
            progressAnimator?.duration = 400L
            progressBar?.startAnimation(progressAnimator)
            hideSpeakerFocus()
            stopFocusAnimations()
            finishGame()
        } else {
            currentIndex++
            prepareNextContent()
            var startProgress: Float? = null
            // All per-sentence state is cleared before the new sentence loads, so streaks, hints
            // and line counts do not carry over.
            currentState = null
            currentResult = null
            speechResult = null
            correctStreak = 0
            wrongAnswerCount = 0
            attemptCount = 0
            maxLines = 0
            attemptFeedback = null
            progressAnimator?.duration = 400L
            if (isHeadlessMode) {
                if (currentIndex == 0) {
                    startProgress = 25.0f
                } else {
                    val bar = progressBar
                    if (bar != null) {
                        startProgress = bar.progress
                    }
                }
                if (currentIndex == 0) {
                    targetProgress = 50.0f
                }
                progressAnimator?.applyAnimation(startProgress, targetProgress)
                progressBar?.startAnimation(progressAnimator)
            } else {
                if (currentIndex > 0) {
                    progressAnimator?.applyAnimation((currentIndex - 1).toFloat(), currentIndex.toFloat())
                    progressBar?.startAnimation(progressAnimator)
                } else {
                    progressBar?.progress = 0.0f
                }
            }
            lookupPagerAdapter?.clearYoutubeVideoFragment()
            // Autoplay is skipped while a pending message is waiting to be shown.
            loadSentence(true)
            hasVideo = getYoutubeVideoPathI18n().isNotEmpty() || getYoutubeVideoPath().isNotEmpty()
            videoIcon?.visibility = View.GONE
            updateLookupPager()
            refreshScoreView()
            updateButtons()
            onContentDisplayed()
        }
    }

    override fun onResume() {
        super.onResume()

        // The sentence reloads only after a real stop, which replays its audio.
        if (stopped) loadSentence()

        stopped = false
        updateButtons()
        gameController?.onScreenResumed()
    }

    override fun onStop() {
        super.onStop()
        // The guard keeps onScreenStopped from running twice.
        if (!stopped) {
            stopped = true
            gameController?.onScreenStopped()
        }
    }

    override fun onBackPressed() {
        onBackClicked()
    }

    private fun handleChatMessageClick() {
        if (playHintIcon?.visibility == View.VISIBLE)
            playHintIcon?.performClick()
    }

    private fun handleEarClick() {
        if (!speechRecorder.isRecording()) {
            hideSpeakerFocus()
            val file = File(AppDirectoryPath.USER_PRACTICE_SPEECH_PATH)
            if (file.exists()) {
                gameTracker.onUserPlaybackButtonPress()
                playAudioFile(file, object : SoundPlayer.SoundPlayerCallback {
                    override fun onUpdate() {}

                    override fun onFinished() {
                        restoreMicFocus()
                    }

                    override fun onStart() {
                        hideMicFocusView()
                    }
                })
            } else {
                AlertUtils.showToast(getString(R.string.curriculum_no_voice_recorder))
            }
        }
    }

    private fun handleModeChange(isInFeedbackMode: Boolean) {
        feedbackMode = isInFeedbackMode
        gameTracker.switchFeedbackMode(isInFeedbackMode)
        updateSentenceFeedback()
        // The chat is re-rendered only after a result exists. Otherwise the mode change affects
        // just the sentence colouring.
        if (currentResult != null) {
            currentState?.let { setCurriculumState(it) }
        }
    }

    private fun handlePlayHint() {
        if (!gameHost.isPlaying()) {
            val feedback = attemptFeedback
            if (feedback != null && !StringUtils.isNullOrEmpty(feedback.getFeedbackAudioFilePath())) {
                // With an audio path present, the hint plays only when the file exists and no
                // recording is running.
                val file = File(attemptFeedback.getFeedbackAudioFilePath())
                if (file.exists() && !isRecording()) {
                    gameTracker?.onHintPlayButtonPress(attemptFeedback.isAutoHint())
                    playAudioFile(file, object : SoundPlayer.SoundPlayerCallback {
                        override fun onUpdate() {}

                        override fun onFinished() {
                            restoreMicFocus()
                        }

                        override fun onStart() {
                            hideMicFocusView()
                        }
                    })
                }
            }
        }
    }

    private fun handleTextTouch(motionEvent: MotionEvent) {
        // Only the initial touch triggers a lookup, and only while the mic and audio are idle.
        if (!isRecording() && !gameHost.isPlaying() && motionEvent.action == MotionEvent.ACTION_DOWN) {
            val offset = exerciseView?.getOffsetForPosition(motionEvent.x, motionEvent.y) ?: 0
            gameController?.onTextTapped(
                offset, speechResult, currentResult, getSpeakingContent()!!.sentence,
                getAudioPath(), AppDirectoryPath.PHONEME_AUDIO_DIRECTORY, null
            )
        }
    }

    private fun playSentenceAudio(mode: PlaybackSpeed) {
        // A missing file is downloaded first, and playback then starts from the download callback.
        // Failure is silent.
        if (!isAudioDownloaded()) {
            if (canDownloadAudio) {
                downloadFileWithProgress(
                    getAudioLink(), getAudioPath(false), FileDLHelper.FileType.AUDIO_REFERENCE, "",
                    object : SuccessFailureCallback {
                        override fun onSuccess() {
                            gameTracker?.trackSpeedMode(mode.speed)
                            playReferenceAudio(mode)
                        }

                        override fun onFailure() {}
                    }, true
                )
            }
        } else if (!isRecording()) {
            if (mode == PlaybackSpeed.NORMAL) {
                if (!isHeadlessMode) {
                    pronunciationHelper?.markWelcomeShown()
                }
                gameTracker.onNativeSpeakerPlayButtonPress()
            }
            if (File(getAudioPath()).exists()) {
                gameTracker?.trackSpeedMode(mode.speed)
                playReferenceAudio(mode)
            }
        }
    }

    private fun playReferenceAudio(mode: PlaybackSpeed) {
        val file = File(getAudioPath())
        if (file.exists() && !isRecording()) {
            gameHost.playSound(file, mode, object : SoundPlayer.SoundPlayerCallback {
                override fun onFinished() {
                    updateSentenceFeedback()
                    setCurriculumState(
                        if (currentResult != null && currentState != null) currentState else CurriculumState.USER_TRY
                    )
                    if (isHeadlessMode) {
                        updateButtons()
                        restoreMicFocus()
                    } else {
                        val helper = pronunciationHelper
                        // The "your turn" prompt plays until the helper records it as shown.
                        if (helper != null && !helper.isYourTurnShown()) {
                            playYourTurn()
                        } else {
                            updateButtons()
                            restoreMicFocus()
                        }
                    }
                }

                override fun onStart() {
                    updateButtons()
                    setCurriculumState(CurriculumState.QUESTION)
                    stopAnimations()
                    // The sentence is drawn in green while the reference plays, using scored
                    // phonemes when available.
                    showPhonemeFeedback(currentResult?.getFullPhonemesWithResult() ?: getSpeakingContent().phonemes, true)
                    hideMicFocusView()
                }

                override fun onUpdate() {}
            })
        }
    }

    private fun playQuestionAudio(file: File) {
        showSentence()
        gameHost.playSound(file, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                setCurriculumState(CurriculumState.USER_TRY)
                gameHost.playSound(R.raw.your_turn, SoundPlayer.SoundType.ELSA_SOUND, object : SoundPlayer.SoundPlayerCallback {
                    override fun onFinished() {
                        updateButtons()
                        startTimeout()
                    }

                    override fun onStart() {
                        updateButtons()
                    }

                    override fun onUpdate() {}
                })
            }

            override fun onStart() {
                updateButtons()
                stopFocusAnimations()
                setCurriculumState(CurriculumState.QUESTION)
            }

            override fun onUpdate() {}
        })
    }

    private fun playScoreSound(scoreType: ScoreType?) {
        gameHost.playSound(MusicHolder.getRandomScoreMusic(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                updateScoreView()
                updateFavoriteIcon(favIcon, currentResult, gameController, true)
                updateButtons()
                showFavIcon(true)
            }

            override fun onStart() {}

            override fun onUpdate() {}
        })
    }

    private fun playElsaSound(soundRes: Int, listener: SoundPlayer.SoundPlayerCallback?) {
        // Audio already playing is stopped first, because the host plays one clip at a time.
        if (gameHost.isPlaying()) {
            gameHost.onStop()
        }
        gameHost.playSound(soundRes, SoundPlayer.SoundType.ELSA_SOUND, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                updateButtons()
                listener?.onFinished()
            }

            override fun onStart() {
                updateButtons()
                listener?.onStart()
            }

            override fun onUpdate() {}
        })
    }

    private fun playAudioFile(file: File, listener: SoundPlayer.SoundPlayerCallback?) {
        if (gameHost.isPlaying()) {
            gameHost.onStop()
        }
        if (file.exists()) {
            gameHost.playSound(file, object : SoundPlayer.SoundPlayerCallback {
                override fun onFinished() {
                    updateButtons()
                    listener?.onFinished()
                }

                override fun onStart() {
                    updateButtons()
                    listener?.onStart()
                }

                override fun onUpdate() {}
            })
        } else {
            // A missing file still calls onComplete, so callers move on instead of waiting.
            listener?.onFinished()
        }
    }

    private fun playYourTurn() {
        setCurriculumState(CurriculumState.USER_TRY)
        playElsaSound(R.raw.your_turn, object : SoundPlayer.SoundPlayerCallback {
            override fun onUpdate() {}

            override fun onFinished() {
                stopAudioView?.isEnabled = true
                showMicFocus()
            }

            override fun onStart() {
                stopAudioView?.isEnabled = false
            }
        })
    }

    private fun setupEmojiAnimation() {
        emojiAnimationView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                YoYo.with(Techniques.ZoomOut).duration(400L).playOn(emojiAnimationView)
                chatIcon?.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                YoYo.with(Techniques.ZoomOut).duration(400L).playOn(emojiAnimationView)
                chatIcon?.visibility = View.VISIBLE
            }

            override fun onAnimationStart(animation: Animator) {
                chatIcon?.visibility = View.INVISIBLE
                YoYo.with(Techniques.ZoomIn).duration(400L).playOn(emojiAnimationView)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private fun playLottieEmoji(animResId: Int) {
        emojiAnimationView?.setAnimation(animResId)
        emojiAnimationView?.playAnimation()
    }

    private fun showFireworks() {
        fireworkAnimationView?.visibility = View.VISIBLE
        fireworkAnimationView?.playAnimation()
    }

    private fun showFavIcon(show: Boolean) {
        favIcon?.visibility = if (show && !isHeadlessMode) View.VISIBLE else View.INVISIBLE
    }

    private fun setupLookupToggle() {
        val toggle = findViewById<ToggleButton>(R.id.toggle_lookup)
        val toggleLayout = findViewById<LinearLayout>(R.id.ll_lookup_toggle)

        toggle.setOnCheckedChangeListener { _, isChecked: Boolean ->
            lookupToggleChecked = isChecked
            if (isChecked) {
                gameTracker?.onMoreButtonPress()
            }
            updateLookupPager()
        }

        toggleLayout.setOnClickListener { toggle.toggle() }
    }

    private fun showVideoTabs() {
        videoLayout?.visibility = View.VISIBLE

        val viewPager = findViewById<ViewPager>(R.id.video_viewpager)
        lookupPagerAdapter = VideoViewPagerAdapter(
            this, this.supportFragmentManager, getSpeakingContent(), getYoutubeVideoPathI18n(),
            getYoutubeVideoPath(), getModuleId(), getLessonId(), false
        )
        viewPager.adapter = lookupPagerAdapter

        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.setupWithViewPager(viewPager, true)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                i: Int,
                v: Float,
                i1: Int
            ) {
            }

            override fun onPageSelected(i: Int) {
                lookupPagerAdapter?.initYouTubePlayer(i)
            }

            override fun onPageScrollStateChanged(i: Int) {
            }
        })
    }

    private fun releaseFragments() {
        lookupPagerAdapter?.getYoutubeVideoI18nFragment()?.pauseVideo()
        lookupPagerAdapter?.getYoutubeVideoFragment()?.pauseVideo()
    }

    private fun updateLookupPager() {
        val overallScore = if (feedbackMode) currentResult?.getScoreType() else currentResult?.getStreamScoreTypeUser()
        val isPassed = overallScore != null &&
                (overallScore == ScoreType.ALMOST_CORRECT || overallScore == ScoreType.CORRECT)
        // Continue unlocks once audio and mic are idle and one of these holds: two results, a
        // passing score, or one result in headless mode.
        val canContinue = if (!isRecording() && !gameHost.isPlaying()) {
            correctStreak >= 2 || isPassed || (correctStreak >= 1 && isHeadlessMode)
        } else {
            false
        }
        // A failed attempt that cannot yet continue pulses the mic to invite a retry.
        if (!canContinue && overallScore == ScoreType.INCORRECT) {
            showMicFocus()
        }

        val indicatorLayout = findViewById<LinearLayout>(R.id.ll_indicator)
        val indicatorOne = findViewById<ImageView>(R.id.indicator_one)
        val indicatorTwo = findViewById<ImageView>(R.id.indicator_two)
        val indicatorThree = findViewById<ImageView>(R.id.indicator_three)
        val indicatorFour = findViewById<ImageView>(R.id.indicator_four)
        val indicatorFive = findViewById<ImageView>(R.id.indicator_five)
        val indicatorSix = findViewById<ImageView>(R.id.indicator_six)
        indicatorOne.visibility = View.GONE
        indicatorTwo.visibility = View.GONE
        indicatorThree.visibility = View.GONE
        indicatorFour.visibility = View.GONE
        indicatorFive.visibility = View.GONE
        indicatorSix.visibility = View.GONE
        val indicators = ArrayList<ImageView>()
        indicators.add(indicatorOne)
        indicators.add(indicatorTwo)
        indicators.add(indicatorThree)
        indicators.add(indicatorFour)
        indicators.add(indicatorFive)
        indicators.add(indicatorSix)

        // With the lookup closed, the pager holds only the Continue page, or no page at all.
        if (!lookupToggleChecked) {
            lookupAdapter = ViewPagerAdapterGameScreenV3(
                this, supportFragmentManager, null, "", "", "", "", "", canContinue, this, getLanguageCode()
            )
            if (canContinue) {
                lookupViewPager?.setPageCount(1)
                lookupViewPager?.setIsContinue(true)
            } else {
                lookupViewPager?.setPageCount(0)
                lookupViewPager?.setIsContinue(false)
            }
            indicatorLayout.visibility = View.INVISIBLE
        } else {
            lookupViewPager?.setAnimating(true)
            val adapter = ViewPagerAdapterGameScreenV3(
                this, supportFragmentManager, getSpeakingContent(), resourcePath, getImagePath(),
                getImageLink(), getModuleId(), getLessonId(), canContinue, this, getLanguageCode()
            )
            lookupAdapter = adapter
            // The adapter's page list must be non-null here and at most six long, one per
            // indicator.
            lookupViewPager?.setPageCount(adapter.pages?.size!!)
            indicatorOne.setImageResource(R.drawable.selected_dot)
            if (lookupAdapter?.pages?.size!! == 1) {
                indicatorLayout.visibility = View.INVISIBLE
            } else {
                indicatorLayout.visibility = View.VISIBLE
                val pageCount = lookupAdapter?.pages?.size!!
                for (i in 0 until pageCount) {
                    indicators[i].visibility = View.VISIBLE
                }
            }
        }
        lookupViewPager?.adapter = lookupAdapter
        // Animation stays on briefly while the new adapter settles.
        Handler(Looper.getMainLooper()).postDelayed({ lookupViewPager?.setAnimating(false) }, 500L)
        updatePageIndicators(0, indicators)

        lookupViewPager?.setFragmentPagerAdapter(supportFragmentManager, object : CircularViewPager.FragmentProvider {
            override fun getFragment(position: Int): Fragment? {
                return when (lookupAdapter?.pages?.get(position)) {
                    PAGE_CONTINUE_KEY -> ContinueFragment.newInstance()
                    PAGE_TRANSCRIPT_KEY -> IPAFragment.newInstance(
                        lookupAdapter?.transcript, true, this@CurriculumGameScreenV3
                    )
                    PAGE_DESCRIPTION_EN_KEY -> DefinitionFragment.newInstance(
                        lookupAdapter?.desEn, "en", true, this@CurriculumGameScreenV3
                    )
                    PAGE_DESCRIPTION_MT_KEY -> DefinitionFragment.newInstance(
                        lookupAdapter?.desMotherTongue, lookupAdapter?.langMotherTongue, true,
                        this@CurriculumGameScreenV3
                    )
                    PAGE_ILLUSTRATION_KEY -> IllustrationFragment.newInstance(
                        lookupAdapter?.basePath + getImagePath(), getImageLink(), true
                    )
                    PAGE_EXAMPLE_KEY -> ExampleFragment.newInstance(
                        getSpeakingContent().example, true, this@CurriculumGameScreenV3
                    )
                    else -> null
                }
            }
        })

        lookupViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // page 0 is the circular pager's leading copy
                if (position != 0) {
                    val index = position - 1
                    // The index is guarded against the trailing wraparound copy.
                    if (index < lookupAdapter?.pages?.size!!) {
                        updatePageIndicators(index, indicators)
                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {
            }
        })
    }

    override fun updateButtonVisibility() {
        // Views are not touched while the activity is stopped.
        if (stopped) {
            return
        }
        resetRecorderView()
        hideSpeakerFocus()
        val isPlaying = gameHost.isPlaying()
        micIcon?.visibility = if (isRecording()) View.GONE else View.VISIBLE
        recordButton?.setBackgroundResource(
            if (isRecording()) R.drawable.sound_game_v3_mic_recording_selector else R.drawable.sound_game_v3_mic_selector
        )
        recordButton?.isEnabled = !isPlaying
        updateLookupPager()
        updateSpeakerButtonVisibility()
        earIcon?.visibility = if (correctStreak >= 1) View.VISIBLE else View.INVISIBLE
        earIcon?.isEnabled = !isRecording() && !gameHost.isPlaying()
        favIcon?.isEnabled = !(isRecording() || gameHost.isPlaying())
        stopAudioView?.visibility = if (isPlaying) View.VISIBLE else View.GONE
        updateFeedbackIcon()
    }

    override fun updateSpeakerButtonVisibility() {
        if (isAudioDownloaded()) {
            speakerButton?.visibility = View.VISIBLE
            slowPlaybackIcon?.visibility = if (slowPlaybackEnabled) View.VISIBLE else View.GONE
        } else if (canDownloadAudio) {
            speakerButton?.visibility = View.VISIBLE
            slowPlaybackIcon?.visibility = if (slowPlaybackEnabled) View.VISIBLE else View.GONE
        } else {
            speakerButton?.visibility = View.INVISIBLE
            slowPlaybackIcon?.visibility = View.GONE
        }
        speakerButton?.isEnabled = !isRecording() && !gameHost.isPlaying()
        slowPlaybackIcon?.isEnabled = slowPlaybackEnabled && !isRecording() && !gameHost.isPlaying()
    }

    private fun resetRecorderView() {
        if (!speechRecorder.isRecording()) {
            recorderController?.hideDotProgress()
        }
    }

    private fun resetForRecording() {
        releaseFragments()
        currentResult = null
        speechResult = null
        resetHintState()
        showSentence()
        showFavIcon(false)
        updateButtons()
    }

    private fun startTimeout() {
        stopFocusAnimations()
        timeoutHandler = Handler(Looper.getMainLooper())
        val runnable = Runnable { showMicFocus() }
        timeoutRunnable = runnable

        // The mic starts pulsing after 5 seconds without action. The previous handler's runnable
        // is cancelled first in stopFocusAnimations.
        timeoutHandler?.postDelayed(runnable, 5000L)
    }

    private fun stopFocusAnimations() {
        timeoutRunnable?.let { timeoutHandler?.removeCallbacks(it) }

        if (micFocusAnimation?.isAnimating == true) {
            micFocusAnimation?.cancelAnimation()
            micFocusAnimation?.visibility = View.INVISIBLE
        }
    }

    private fun stopAnimations() {
        emojiAnimationView?.let {
            if (it.isAnimating) it.cancelAnimation()
        }
        fireworkAnimationView?.let {
            if (it.isAnimating) {
                it.cancelAnimation()
                it.visibility = View.INVISIBLE
            }
        }
    }

    private fun hideSpeakerFocus() {
        if (speakerFocusAnimation?.isAnimating == true) {
            speakerFocusAnimation?.cancelAnimation()
            speakerFocusAnimation?.visibility = View.INVISIBLE
        }
    }

    private fun hideMicFocusView() {
        if (micFocusAnimation?.isAnimating == true) {
            micFocusAnimation?.visibility = View.INVISIBLE
        }
    }

    private fun restoreMicFocus() {
        if (micFocusAnimation?.isAnimating == true) {
            micFocusAnimation?.visibility = View.VISIBLE
        }
    }

    private fun showMicFocus() {
        micFocusAnimation?.let {
            if (!it.isAnimating) {
                it.visibility = View.VISIBLE
                it.playAnimation()
            }
        }
    }

    private fun showSpeakerFocus() {
        speakerButton?.takeIf { it.visibility == View.VISIBLE }?.let {
            speakerFocusAnimation?.let {
                if (!it.isAnimating) {
                    it.visibility = View.VISIBLE
                    it.playAnimation()
                }
            }
        }
    }

    private fun handleMicClick() {
        if (!isHeadlessMode) {
            pronunciationHelper?.markMicUsed()
        }
        (findViewById<View>(R.id.bottom_nav_layout) as RelativeLayout).clipChildren = false
        val sentence = getSpeakingContent()!!.sentence
        stopFocusAnimations()
        if (!speechRecorder.isRecording()) {
            resetForRecording()
            recordButton?.setActive(true)
            gameController?.startRecording(sentence)
            if (isRecording()) {
                setCurriculumState(CurriculumState.RECORDING)
            }
            stopAnimations()
        } else if (!speechRecorder.isStopping() && !speechRecorder.isProcessing()) {
            gameController?.stopRecording(sentence)
            micIcon?.visibility = View.VISIBLE
            recordButton?.resetAnimation()
            // The button stays disabled until the result updates the buttons.
            recordButton?.isEnabled = false
        }
    }

    private fun loadSentence() {
        loadSentence(true)
    }

    private fun updatePageIndicators(position: Int, indicators: ArrayList<ImageView>) {
        val pageCount = lookupAdapter?.pages?.size!!
        for (i in 0 until pageCount) {
            if (position == i) {
                indicators[i].setImageResource(R.drawable.selected_dot)
            } else {
                indicators[i].setImageResource(R.drawable.default_dot)
            }
        }
    }

    private fun setStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = getWindow().getDecorView()
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            getWindow().setStatusBarColor(getResources().getColor(R.color.sound_game_v3_screen_bg, getTheme()))
        }
    }

    fun applyTransition() {
        if (isHeadlessMode) overridePendingTransition(R.anim.flip_in_from_right, R.anim.flip_out_to_left)
    }

    companion object
}
