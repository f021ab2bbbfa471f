package us.brinonex.elsa.screens.ftue.d0.chatbot

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import us.brinonex.elsa.sound.PlaybackSpeed
import us.brinonex.elsa.screens.ftue.d0.chatbot.ChatModel
import us.brinonex.elsa.game.Game
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.utils.StringUtils
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.score.ScoreType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.BuildConfig
import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.Exercise
import us.brinonex.elsa.api.content.server.model.GenericContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import listeners.PlaybackCallback
import us.brinonex.elsa.screens.game.GameBaseActivity
import us.brinonex.elsa.screens.game.SNRNoticeHandler
import us.brinonex.elsa.screens.game.base.GameInterface
import us.brinonex.elsa.screens.game.helper.FileDLHelper
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.game.helper.UIHelper
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.score.GameScoreCalculator
import us.brinonex.elsa.sound.MusicHolder
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.learning.model.LearnedExercise
import us.brinonex.elsa.fonts.FontHelper
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.utils.ViewUtils
import android.app.Activity
import us.brinonex.elsa.screens.game.curriculum.CurriculumState
import us.brinonex.elsa.screens.widget.AnimatedImageView
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners
import us.brinonex.elsa.screens.widget.TextViewWithImages
import us.brinonex.elsa.user.Language
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DotProgressBar
import java.io.File

class ChatActivity : GameBaseActivity(), GameInterface {

    private var speechResult: SpeechRecorderResult? = null
    private var recordButton: AnimatedImageView? = null
    private var micIcon: ImageView? = null
    private var earIcon: ImageView? = null
    private var speakerButton: ImageView? = null
    private var exerciseText: TextView? = null

    private var titleView: TextView? = null
    private var percentageSymbolView: TextView? = null
    private var chatMessageView: TextViewWithImages? = null
    private var chatBoxLayout: ConstraintLayout? = null
    private var slowPlaybackIcon: ImageView? = null
    private var favIcon: ImageView? = null

    private var emojiAnimationView: LottieAnimationView? = null
    private var fireworkAnimationView: LottieAnimationView? = null
    private var chatIcon: ImageView? = null

    private var messageContainer: View? = null
    private var dotProgressText: TextView? = null
    private var circularProgressLayout: RelativeLayout? = null
    private var circularProgressBar: CircularProgressBarRoundedCorners? = null
    private var nativeSpeakerPercentage: TextView? = null

    private var attemptCount: Int = 0
    private var paused = false
    private var curriculumState: CurriculumState? = null
    private var micFocusAnimation: LottieAnimationView? = null
    private var handler: Handler? = null
    private var hideRunnable: Runnable? = null
    private var nativenessPassed = false
    private var pronunciationPlayed = false
    private var exerciseLocked = false

    private var currentStep: ChatModel? = null
    private var lastSuccess: Boolean? = null
    private var chatModel: ChatActivityHelper? = null
    private var chatSteps: List<ChatModel>? = null
    private var chatsContainer: LinearLayout? = null
    private var scrollView: ScrollView? = null
    private var translationEnabled = false

    private var chatController: GameScreenHelper? = null
    private var dotProgressController: UIHelper? = null
    private var analysis: GameScoreCalculator? = null

    /**
     * Starts at -1 so the first showNextChatStep() increments it to 0, the first step. During a
     * replay in init() it is left on the paused step, so the next advance continues right after
     * that step.
     */
    private var stepIndex = -1
    /**
     * Holds 500 or 600, the tag of the game box that was opened, so onActivityResult() knows which
     * box to mark as played.
     */
    private var pendingTag = -1

    /**
     * Smaller text sizes for longer sentences. A 40-character sentence uses the two-line size, and
     * 95 or more characters use the five-line size.
     */
    private fun textSizeFor(length: Int): Float = when {
        length < 35 -> resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size)
        length < 55 -> resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_2_line)
        length < 75 -> resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_3_line)
        length < 95 -> resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_4_line)
        else -> resources.getDimension(R.dimen.advanced_curriculum_exercise_text_size_5_line)
    }

    /**
     * Returns null for a null position, missing data, or an exercise with no sentence. The
     * position must be a valid index into exercises.
     */
    private fun exerciseResult(position: Int?): LearnedExercise? {
        if (position == null) return null
        val wordLoader = GlobalContext.get(GlobalContext.LEARNING_ENGINE)
        val exercise = exercises?.let { it[position] }
        if (wordLoader == null || exercise == null || currentGame == null)
            return null
        return if (!exercise.speakingContent?.sentence.isNullOrEmpty())
            wordLoader.getLearnedExercise(currentGame.moduleId, currentGame.lessonId, exercise.id) else null
    }

    private fun hideMicFocus() {
        val animation = micFocusAnimation
        // Only changes visibility while the loop is running. The animation keeps going, so
        // showMicFocus() can reveal it again.
        if (animation != null && animation.isAnimating) {
            micFocusAnimation?.visibility = View.INVISIBLE
        }
    }

    /**
     * True when the app language or the device language is one of the listed languages. The
     * translation button is shown only then.
     */
    private fun isNonLatinLanguage(): Boolean {
        val source = LocaleHelper.getLanguage(this)
        val target = LocaleHelper.getDeviceLanguage()
        for (lang in listOf(Language.HINDI, Language.THAI, Language.VIETNAMESE,
                Language.INDONESIAN, Language.JAPANESE)) {
            if (StringUtils.equals(source, lang.languageCode) ||
                    StringUtils.equals(target, lang.languageCode))
                return true
        }
        return false
    }

    private fun hasAllExercisesDone(): Boolean {
        // Counts only EXERCISE_BOX steps. currentQuestionIndex is zero-based, so with 3 such steps this
        // is true only when currentQuestionIndex is 2. It is false while it is still -1, and also when
        // the model has no steps.
        val exercises = chatModel?.chats?.filter { it.chatType == ChatType.EXERCISE_BOX } ?: return false
        return currentQuestionIndex != -1 && currentQuestionIndex == exercises.size - 1
    }

    private fun onRecordTapped() {
        val c = content!!
        val word = c.sentence
        stopEmojiAndHandler()
        // The same tap starts or stops recording. A stop request is ignored while the recorder is
        // still preparing or already stopping.
        if (!recorderHelper.isRecording) {
            resetForRecording()
            recordButton?.setActive(true)
            chatController?.getStreamIdAndStartRecording(word)
            if (isRecording()) {
                setCurriculumState(CurriculumState.RECORDING)
            }
            hideRecordingAnimations()
        } else if (!recorderHelper.isPreparing && !recorderHelper.isStopping) {
            chatController?.stopRecording(word)
            micIcon?.visibility = View.VISIBLE
            recordButton?.stopAnimation()
            // Stays disabled until updateButtonVisibility() enables it again after the result.
            recordButton?.isEnabled = false
        }
    }

    /**
     * Without local reference audio, it first downloads the audio when allowed and plays only on
     * success; a failure is ignored. Nothing plays while recording.
     */
    private fun playReferenceAudio(speed: PlaybackSpeed) {
        if (!isReferenceFileAvailable()) {
            if (!audioLink.isNullOrEmpty()) {
                downloadFileWithProgress(audioLink, getAudioPath(false),
                    FileDLHelper.FileType.AUDIO_REFERENCE, "", object : SuccessFailureCallback {
                        override fun onSuccess() {
                            summaryTracker?.trackSpeedMode(speed.speed)
                            playReferenceFile(speed)
                        }

                        override fun onFailure() {}
                    }, true)
            }
        } else if (!isRecording()) {
            if (speed == PlaybackSpeed.NORMAL) {
                summaryTracker.onNativeSpeakerPlayButtonPress()
            }
            if (File(getAudioPath()).exists()) {
                summaryTracker?.trackSpeedMode(speed.speed)
                playReferenceFile(speed)
            }
        }
    }

    /**
     * On the final message the screen closes without asking. Otherwise a confirm dialog is shown
     * first, and the result is submitted before finishing if lastSuccess is false.
     */
    private fun confirmQuit() {
        if (currentStep?.chatType == ChatType.ELSA_FINAL_MESSAGE) {
            chatController?.stopRecording(true)
            player?.onStop()
            finish()
            return
        }
        val title = resources.getString(R.string.test_quit_confirmation_title)
        AlertUtils.showYesNoDialog(this, title, "", object : AlertUtils.YesNoCallBack {
            override fun onYesButtonPress() {
                if (lastSuccess == false) {
                    submitLessonResult(object : ChatCallback {
                        override fun run() {
                            chatController?.stopRecording(true)
                            player?.onStop()
                            finish()
                        }
                    })
                    return
                }
                chatController?.stopRecording(true)
                player?.onStop()
                finish()
            }

            override fun onNoButtonPress() {}
        })
    }

    private fun resetForRecording() {
        analysis = null
        speechResult = null
        clearRecordingCache()
        showSentence()
        setChatIconVisible(false)
        updateButtonVisibility()
    }

    private fun playEmojiAnimation(res: Int) {
        emojiAnimationView?.setAnimation(res)
        emojiAnimationView?.playAnimation()
    }

    private fun showFirework() {
        fireworkAnimationView?.visibility = View.VISIBLE
        fireworkAnimationView?.playAnimation()
    }

    private fun playReferenceFile(speed: PlaybackSpeed) {
        val file = File(getAudioPath())
        // Does nothing while recording or when no reference file exists.
        if (!file.exists() || isRecording())
            return
        player?.playSound(file, speed, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                refreshAfterResult()
                // Keeps the scored state when an analysis exists. Otherwise it goes back to
                // USER_TRY.
                val stateFromResult = if (analysis != null && curriculumState != null) curriculumState else CurriculumState.USER_TRY
                setCurriculumState(stateFromResult)
                updateButtonVisibility()
                showMicFocus()
            }

            override fun onStart() {
                updateButtonVisibility()
                setCurriculumState(CurriculumState.QUESTION)
                hideRecordingAnimations()
                showSentence()
                hideMicFocus()
            }

            override fun onUpdate() {}
        })
    }

    private fun playFeedbackSound(scoreType: ScoreType?, plays: Boolean) {
        player?.playSound(MusicHolder.getRandomScoreMusic(scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                hideMicFocus()
                updateFavoriteIcon(favIcon, analysis, chatController, true)
                updateButtonVisibility()
                setChatIconVisible(true)
                // The chat advances only on the first scored attempt. Later retries replay the
                // feedback sound but never add another step.
                if (plays && attemptCount == 1) {
                    // Scores below 80 count as a fail. A missing score counts as 0, so with no
                    // result the flag is false.
                    val flag = if ((speechResult?.nativenessScorePercentageUser?.toInt() ?: 0) < 80)
                        false else true
                    nativenessPassed = flag
                    showNextChatStep()
                }
            }

            override fun onStart() {}
            override fun onUpdate() {}
        })
    }

    private fun playElsaSound(resId: Int, listener: PlaybackCallback?) {
        if (player?.isPlaying == true)
            player?.onStop()
        player?.playSound(resId, SoundPlayer.SoundType.ELSA_SOUND, object : SoundPlayer.SoundPlayerCallback {
            override fun onFinished() {
                updateButtonVisibility()
                listener?.onComplete()
            }

            override fun onStart() {
                updateButtonVisibility()
                listener?.onStart()
            }

            override fun onUpdate() {}
        })
    }

    private fun playFile(file: File, listener: PlaybackCallback?) {
        if (player?.isPlaying == true)
            player?.onStop()
        if (file.exists()) {
            player?.playSound(file, object : SoundPlayer.SoundPlayerCallback {
                override fun onFinished() {
                    updateButtonVisibility()
                    if (listener != null) listener.onComplete()
                }

                override fun onStart() {
                    updateButtonVisibility()
                    if (listener != null) listener.onStart()
                }

                override fun onUpdate() {}
            })
        } else {
            listener?.onComplete()
        }
    }

    private fun showSentence() {
        val sentence = content?.sentence
        // An empty sentence leaves the text and its size as they were.
        if (sentence == null || sentence.isNullOrEmpty()) {
            return
        }
        exerciseText?.setTextSize(0, textSizeFor(sentence.length))
        exerciseText?.text = SpannableString(sentence)
    }

    private fun scrollToBottom() {
        val scrollView = scrollView ?: return
        scrollView.post {
            this.scrollView?.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun updateProgressRing(percentage: Int, color: Int) {
        circularProgressBar?.setIndeterminateMode(false)
        circularProgressBar?.setRoundedCorners(true)
        circularProgressBar?.setProgressColor(color)
        circularProgressBar?.setProgressWidth(ViewUtils.dpToPx(4, this).toFloat())
        circularProgressBar?.setBackgroundColor(
            ContextCompat.getColor(this, R.color.sound_game_v3_native_speaker_progress_bg_color))
        circularProgressBar?.setProgress(percentage)
    }

    private fun colorPhonemes(textView: TextView, result: LearnedExercise?, position: Int?) {
        if (position == null)
            return
        val exercise: Exercise? = exercises?.let { it[position] }
        if (exercise == null || currentGame == null || exercise.speakingContent?.sentence.isNullOrEmpty()) {
            return
        }
        if (result != null) {
            textView.setText(exercise.speakingContent.sentence, TextView.BufferType.SPANNABLE)
            for (p in result.phonemes) {
                val scoreType = if (p.scoreType != null && p.scoreType != PhonemeScoreType.NO_SCORE)
                    p.scoreType else PhonemeScoreType.ERROR
                // endIndex is inclusive, so one is added, then clamped to the text length to keep
                // setSpan in bounds. For text of length 10 and endIndex 9, the end is 10.
                val end = if (p.endIndex + 1 > textView.text.length) textView.text.length
                else p.endIndex + 1
                (textView.text as Spannable).setSpan(ForegroundColorSpan(
                    ContextCompat.getColor(this, scoreType.color)), p.startIndex, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun onTextTouch(event: MotionEvent) {
        if (isRecording()) {
            return
        }
        if (player?.isPlaying == false &&
            event.action == MotionEvent.ACTION_DOWN
        ) {
            val offset = exerciseText?.getOffsetForPosition(event.x, event.y) ?: 0
            chatController?.playWord(offset, speechResult, analysis,
                content!!.sentence, AppDirectoryPath.RECORDING_FILE_PATH, AppDirectoryPath.WORD_AUDIO_DIRECTORY, null)
        }
    }

    private fun showMicFocus() {
        val animation = micFocusAnimation
        if (animation != null && animation.isAnimating) {
            micFocusAnimation?.visibility = View.VISIBLE
        }
    }

    private fun loadExercise() {
        // Clears the previous attempt so any replay of this exercise starts unscored.
        curriculumState = null
        analysis = null
        speechResult = null

        val lessonData = GlobalContext.get(GlobalContext.PREFS)?.lessonSessionDataHolder
        GlobalContext.get(GlobalContext.PREFS)?.updateLessionSessionDataHolder(lessonData)
        val exerciseContent = content
        if (exerciseContent == null || StringUtils.isNullOrEmpty(exerciseContent.sentence)) {
            AlertUtils.showErrorToast(resources.getString(R.string.failed_to_load_lesson))
            finish()
            return
        }
        exerciseLocked = false
        // Resets the count so the first-attempt rule and the ear icon apply again on reload.
        attemptCount = 0
        showSentence()
        setChatIconVisible(false)
        // Only when the audio file exists is the bubble hidden and the record prompt shown after
        // playback. Without the file the box shows the plain sentence and no prompt.
        val audioFile = File(resourcePath + exerciseContent.audioPath)
        if (audioFile.exists()) {
            chatBoxLayout?.visibility = View.INVISIBLE
            showColoredSentence()
            playFile(audioFile, object : PlaybackCallback {

                override fun onComplete() {
                    showSentence()
                    chatBoxLayout?.visibility = View.VISIBLE
                    setCurriculumState(CurriculumState.USER_TRY)
                    showRecordPrompt()
                }

                override fun onStart() {
                    setCurriculumState(CurriculumState.QUESTION)
                }
            })
        }
    }

    private fun showYourTurn() {
        titleView?.text = getString(R.string.your_turn)
        chatMessageView?.text = getString(R.string.tap_the_mic)
        titleView?.visibility = View.VISIBLE
        chatMessageView?.visibility = View.VISIBLE
    }

    private fun showRecordPrompt() {
        val animation = micFocusAnimation
        // Starts the loop only if it is not running already, so repeated calls do not restart it.
        if (animation != null && !animation.isAnimating) {
            micFocusAnimation?.visibility = View.VISIBLE
            micFocusAnimation?.playAnimation()
        }
    }

    private fun stopEmojiAndHandler() {
        // Cancels the pending hide callback as well as the mic focus loop, so nothing fires after
        // a new recording starts or the screen stops.
        hideRunnable?.let { handler?.removeCallbacks(it) }
        val animation = micFocusAnimation
        if (animation != null && animation.isAnimating) {
            micFocusAnimation?.cancelAnimation()
            micFocusAnimation?.visibility = View.INVISIBLE
        }
    }

    private fun showScoreFeedback(plays: Boolean) {
        val score = speechResult?.nativenessScorePercentageUser?.toInt()
        val percentString = ScoreFormatter.formatPercentage(score?.let { it.toFloat() } ?: 0f, true, false)
        val nativeSpeakerText = getString(R.string.you_sound, percentString)
        val position = nativeSpeakerText.indexOf("%")
        // Start of the bold range: the digits of score are assumed to sit right before "%". For
        // "You sound 72%", position points at "%", and 2 characters back is the "7".
        val lenght = position - score.toString().length
        val spannable = SpannableString(nativeSpeakerText)
        // The end is exclusive, so position + 1 includes the "%" sign in the bold span.
        spannable.setSpan(StyleSpan(Typeface.BOLD), lenght, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        chatMessageView?.text = spannable
        val score1: ScoreType? = speechResult?.let { it.scoreTypeUser }
        nativeSpeakerPercentage?.text = score.toString()
        score1?.let {
            when (score1) {
                ScoreType.CORRECT -> {
                    val correctString = getString(R.string.sound_game_v3_excellent)
                    titleView?.text = correctString
                    val color = ContextCompat.getColor(this, R.color.sound_game_v3_correct_color)
                    titleView?.setTextColor(color)
                    nativeSpeakerPercentage?.setTextColor(color)
                    percentageSymbolView?.setTextColor(color)
                    updateProgressRing(score ?: 0, color)
                    if (plays) {
                        playEmojiAnimation(R.raw.love_emoji_anim)
                        showFirework()
                    }
                }
                ScoreType.ALMOST_CORRECT -> {
                    val almostCorrectString = getString(R.string.almost_not_quite)
                    titleView?.text = almostCorrectString
                    val amberYellowColor = ContextCompat.getColor(this,R.color.sound_game_v3_almost_correct_color)
                    titleView?.setTextColor(amberYellowColor)
                    nativeSpeakerPercentage?.setTextColor(amberYellowColor)
                    percentageSymbolView?.setTextColor(amberYellowColor)
                    updateProgressRing(score ?: 0,amberYellowColor)
                    if(plays) playEmojiAnimation(R.raw.kiss_emoji_anim)
                }
                ScoreType.INCORRECT -> {
                    val incorrectString = getString(R.string.sound_game_v3_try_again)
                    titleView?.text = incorrectString
                    val redColor = ContextCompat.getColor(this,R.color.sound_game_v3_incorrect_color)
                    titleView?.setTextColor(redColor)
                    nativeSpeakerPercentage?.setTextColor(redColor)
                    percentageSymbolView?.setTextColor(redColor)
                    updateProgressRing(score ?: 0,redColor)
                    if(plays) playEmojiAnimation(R.raw.sad_emoji_anim)
                }
                else -> {}
            }
             titleView?.visibility = View.VISIBLE
             chatMessageView?.visibility = View.VISIBLE
        }
        circularProgressLayout?.visibility = View.VISIBLE
    }

    private fun showColoredSentence() {
        val sentenceLength = content!!.sentence.length
        val coloredSentence = SpannableString(content!!.sentence)
        // Returns with no analysis and leaves the current text unchanged.
        if (analysis == null)
            return
        if (speechResult != null && !analysis!!.isShowErrorNotice) {
            val iterator = speechResult!!.wordFeedbackResults.iterator()
            while (iterator.hasNext()) {
                val feedbackResult = iterator.next() as WordFeedbackResult
                if (feedbackResult.isDecoded) {
                    // Same clamp as above: an endIndex at or past the end is cut to the sentence
                    // length.
                    val end = if (feedbackResult.endIndex >= sentenceLength) sentenceLength else feedbackResult.endIndex + 1
                    coloredSentence.setSpan(UnderlineSpan(), feedbackResult.startIndex, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
        // Both underline and colour spans go on one spannable, so a decoded word can be underlined
        // and coloured per phoneme at once.
        for (p in analysis?.fullPhonemesWithResult ?: emptyList<Phoneme>()) {
            // Phonemes with indices outside the sentence are skipped so setSpan never throws.
            // Unscored phonemes are skipped as well.
            if (p.startIndex < 0 || p.startIndex >= sentenceLength || p.endIndex < 0 ||
                    p.endIndex >= sentenceLength || p.scoreType == PhonemeScoreType.NO_SCORE) {
                continue
            }
            // NORMAL is shown green, WARNING amber, and any other score red.
            val colorId = if (p.scoreType == PhonemeScoreType.NORMAL) R.color.darker_green else if (p.scoreType == PhonemeScoreType.WARNING) R.color.color_speak_almost else R.color.red
            coloredSentence.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, colorId)), p.startIndex, p.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        exerciseText?.text = coloredSentence
    }

    private fun addChatStep(chatModelStep: ChatModel, fromPrevious: Boolean = false) {
        currentStep = chatModelStep
        when (chatModelStep.chatType) {
            ChatType.ELSA_GENERAL_MESSAGE, ChatType.PRONUNCIATION_FEEDBACK -> {
                val chatBoxLayout = LayoutInflater.from(this).inflate(R.layout.d0_chat_box, window.decorView as ViewGroup, false)
                val messageView = chatBoxLayout.findViewById<TextView>(R.id.tv_message)
                val translationLayout = chatBoxLayout.findViewById<LinearLayout>(R.id.ll_translated_message)
                val translationButton = chatBoxLayout.findViewById<TextView>(R.id.tv_translation)
                val translationMessage = chatBoxLayout.findViewById<TextView>(R.id.tv_translation_message)
                messageView.typeface = FontHelper.getOpenSansRegularTypeface(this)
                val audioButton = chatBoxLayout.findViewById<ImageView>(R.id.speaker_button)
                translationButton.visibility = if (translationEnabled) View.VISIBLE else View.INVISIBLE
                var message = chatModelStep.enChatMessage
                var translatedMessage = translation(chatModelStep.chatMessageId)
                var audioId = chatModelStep.audioId
                if (chatModelStep.chatType === ChatType.PRONUNCIATION_FEEDBACK) {
                    // nativenessPassed comes from the last scored attempt, or from a saved score
                    // during replay. It decides whether the pass or the fail text and audio are
                    // shown.
                    if (nativenessPassed) {
                        message = chatModelStep.enMessageScoreAboveOrEqual80
                        translatedMessage = translation(chatModelStep.messageScoreAboveOrEqual80Id)
                    } else {
                        message = chatModelStep.enMessageScoreBelow80
                        translatedMessage = translation(chatModelStep.messageScoreBelow80Id)
                    }
                    audioId = if (nativenessPassed) chatModelStep.audioId else chatModelStep.lowScoreAudioId
                }
                messageView.text = message
                audioButton.setOnClickListener { v -> onAudioClick(audioId, this@ChatActivity, v) }
                addChatView(chatBoxLayout)
                // Replayed steps stay silent unless they are pause steps. A replayed pause step
                // plays its audio, and the end of that audio advances the chat.
                if (!fromPrevious || chatModelStep.lastFinishedChat) {
                    chatModel?.trackElsaMessage(message)
                    if (audioId != -1) {
                        playElsaSound(audioId, object : PlaybackCallback {
                            override fun onComplete() {
                                showNextChatStep()
                            }

                            override fun onStart() {
                                pronunciationPlayed = true
                            }
                        })
                    }
                }
                translationButton.setOnClickListener { v -> onTranslationToggle(translationButton, this@ChatActivity, translationMessage, translatedMessage, translationLayout, v) }
            }
            ChatType.CELEBRATION_IMAGE -> {
                val celebrationMessageLayout = LayoutInflater.from(this).inflate(R.layout.d0_chatbox_celebration_image_layout, window.decorView as ViewGroup, false)
                val ss = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                ss.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
                ss.gravity = Gravity.CENTER_HORIZONTAL
                celebrationMessageLayout.layoutParams = ss
                chatsContainer?.addView(celebrationMessageLayout)
                if (!fromPrevious) {
                    // From here on, lastSuccess == false makes confirmQuit() submit the lesson
                    // result before closing. onChoiceClick() sets it to true once all exercises
                    // are done.
                    lastSuccess = false
                    showNextChatStep()
                }
            }
            ChatType.USER_CHOICE_BUTTON -> {
                val excitedButton = LayoutInflater.from(this).inflate(R.layout.d0_chatbox_excited_button, window.decorView as ViewGroup, false) as TextView
                excitedButton.text = chatModelStep.enChatMessage
                if (fromPrevious) {
                    excitedButton.isEnabled = false
                } else {
                    excitedButton.setOnClickListener { v -> onChoiceClick(this@ChatActivity, chatModelStep, excitedButton, v) }
                }
                val dd = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                dd.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
                dd.gravity = Gravity.END
                excitedButton.layoutParams = dd
                chatsContainer?.addView(excitedButton)
                scrollToBottom()
            }
            ChatType.EXERCISE_BOX -> if (!fromPrevious) addExerciseBox() else {
                val playedBox = LayoutInflater.from(this).inflate(R.layout.d0_chat_box_video_conv, window.decorView as ViewGroup, false)
                playedBox.findViewById<View>(R.id.parent_layout).setBackgroundResource(R.drawable.d0_game_exe_played_bg)
                playedBox.findViewById<ImageView>(R.id.next_arrow_icon).visibility = View.INVISIBLE
                playedBox.findViewById<ImageView>(R.id.iv_ic).setImageResource(R.drawable.d0_game_played_check_icon)
                val result = exerciseResult(currentQuestionIndex)
                // Restores the pass flag from the saved phrase score, so a PRONUNCIATION_FEEDBACK
                // step replayed after this box picks the same branch as it did live. The threshold
                // is 80, the same as in playFeedbackSound().
                nativenessPassed = (result?.bestScore ?: 0) >= 80
                colorPhonemes(playedBox.findViewById<View>(R.id.game_title) as TextView, result, currentQuestionIndex)
                // Exercise views are tagged with their zero-based exercise index.
                // disableExerciseViews() and refreshVideoChatItems() find them by that tag.
                playedBox.tag = currentQuestionIndex
                addChatView(playedBox)
            }
            ChatType.VIDEO_CONVERSATION_BUTTON -> {
                val videoBox = LayoutInflater.from(this).inflate(R.layout.d0_chat_box_video_conv, window.decorView as ViewGroup, false)
                val iconView = videoBox.findViewById<ImageView>(R.id.iv_ic)
                videoBox.findViewById<TextView>(R.id.game_title).setText(R.string.video_conversation_title)
                if (fromPrevious) {
                    videoBox.isEnabled = false
                    iconView.setImageResource(R.drawable.d0_game_played_check_icon)
                    videoBox.findViewById<View>(R.id.parent_layout).setBackgroundResource(R.drawable.d0_vc_game_played_item_bg)
                    videoBox.findViewById<ImageView>(R.id.next_arrow_icon).visibility = View.INVISIBLE
                } else {
                    iconView.setImageResource(R.drawable.d0_chat_video_conv_icon)
                    videoBox.setOnClickListener { v -> onVideoConvClick(this@ChatActivity, chatModelStep, v) }
                }
                // 500 and 600 must stay outside the range of exercise indices. Otherwise
                // refreshVideoChatItems() would treat this box as an exercise and rebuild it.
                videoBox.tag = 500
                addChatView(videoBox)
            }
            ChatType.INTONATION_LESSON_BUTTON -> {
                val intonationBox = LayoutInflater.from(this).inflate(R.layout.d0_chat_box_video_conv, window.decorView as ViewGroup, false)
                val iconView = intonationBox.findViewById<ImageView>(R.id.iv_ic)
                intonationBox.findViewById<TextView>(R.id.game_title).text = getString(R.string.d0_chat_box_learn_intonation_title)
                if (fromPrevious) {
                    intonationBox.isEnabled = false
                    iconView.setImageResource(R.drawable.d0_game_played_check_icon)
                    intonationBox.findViewById<View>(R.id.parent_layout).setBackgroundResource(R.drawable.d0_vc_game_played_item_bg)
                    intonationBox.findViewById<ImageView>(R.id.next_arrow_icon).visibility = View.INVISIBLE
                } else {
                    iconView.setImageResource(R.drawable.d0_chat_intonation_icon)
                    intonationBox.setOnClickListener { v -> onIntonationClick(this@ChatActivity, chatModelStep, v) }
                }
                intonationBox.tag = 600
                addChatView(intonationBox)
            }
            ChatType.ELSA_FINAL_MESSAGE -> {
                val finalMessageLayout = LayoutInflater.from(this).inflate(R.layout.d0_chat_box_keep_learning, window.decorView as ViewGroup, false)
                finalMessageLayout.findViewById<TextView>(R.id.keep_learning_button).setOnClickListener { v -> onKeepLearningClick(this@ChatActivity, v) }
                val dd = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                dd.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
                dd.gravity = Gravity.CENTER_HORIZONTAL
                finalMessageLayout.layoutParams = dd
                chatsContainer?.addView(finalMessageLayout)
                scrollToBottom()
            }
            else -> {}
        }
    }

    private fun setCurriculumState(state: CurriculumState?) {
        applyCurriculumState(state, false)
    }

    /**
     * First resets the box to a neutral state: texts hidden and given the default colour, ring
     * hidden. Each state then shows only what it needs.
     */
    private fun applyCurriculumState(newValue: CurriculumState?, fromPrevious: Boolean) {
        chatBoxLayout?.visibility = View.VISIBLE
        chatMessageView?.visibility = View.GONE
        chatMessageView?.setTextColor(ContextCompat.getColor(this, R.color.sound_game_v3_chat_color))
        titleView?.visibility = View.GONE
        titleView?.setTextColor(ContextCompat.getColor(this, R.color.sound_game_v3_chat_color))
        circularProgressLayout?.visibility = View.GONE
        when (newValue) {
            CurriculumState.USER_TRY -> showYourTurn()
            CurriculumState.QUESTION -> {
                chatMessageView?.text = "\"" + content!!.sentence + "\""
                chatMessageView?.visibility = View.VISIBLE
            }
            CurriculumState.NOT_SURE -> {
                // Detailed errors check first for a sentence that was not decoded, then for no
                // speech at all. In every other case the message is that the background was too
                // noisy.
                val message = if (showDetailedErrors && speechResult != null && !speechResult!!.isSentenceDecoded) R.string.sentence_not_decoded_error else if (showDetailedErrors && speechResult != null && !speechResult!!.isHasSpeech) R.string.elsa_didnt_hear else R.string.background_too_noisy
                val notSureString = resources.getString(message)
                chatMessageView?.text = notSureString
                chatMessageView?.visibility = View.VISIBLE
            }
            CurriculumState.HINT -> showScoreFeedback(fromPrevious)
            CurriculumState.RECORDING -> {
                messageContainer?.visibility = View.GONE
                dotProgressText?.text = getString(R.string.i_am_listening)
                dotProgressController?.showDotProgress()
            }
            CurriculumState.RECORDER_CHECKING -> {
                dotProgressText?.text = getString(R.string.lets_see)
                messageContainer?.visibility = View.GONE
            }
            else -> showYourTurn()
        }
        // The message area stays hidden only while listening or checking, when the dot progress
        // text takes its place.
        if (newValue !== CurriculumState.RECORDER_CHECKING && newValue !== CurriculumState.RECORDING) {
            messageContainer?.visibility = View.VISIBLE
        }
        // With both the title and the message empty there is nothing to show, so the bubble is
        // hidden but keeps its space.
        if (titleView?.text.isNullOrEmpty() && chatMessageView?.text.isNullOrEmpty()) {
            chatBoxLayout?.visibility = View.INVISIBLE
        }
    }

    private fun init() {
        translationEnabled = isNonLatinLanguage()
        chatModel = ChatActivityHelper()
        chatSteps = chatModel!!.chats
        if (chatModel!!.hasFinishedLessons()) {
            // Replays the saved steps until one that waits for the user
            val steps = chatSteps ?: return
            // Starts at -1 for the same reason as stepIndex: each replayed EXERCISE_BOX raises it,
            // so the first box becomes 0.
            currentQuestionIndex = -1
            val count = steps.size
            var i = 0

            while (i < count) {
                val next = steps[i]
                stepIndex = i
                if (next.chatType === ChatType.EXERCISE_BOX) {
                    currentQuestionIndex++
                }
                // fromPrevious = true rebuilds finished steps as read-only views without playing
                // audio. Only pause steps still play audio and advance the chat.
                addChatStep(next, true)
                if (!next.lastFinishedChat && i + 1 <= count) {
                    i++
                    continue
                }
                return
            }
            return
        }
        stepIndex = -1
        currentQuestionIndex = -1
        showNextChatStep()
    }

    private fun onAudioClick(audioId: Int, activity: ChatActivity, view: View) {
        if (audioId != -1 && activity.player?.isPlaying == false) {
            activity.playElsaSound(audioId, object : PlaybackCallback {
                override fun onStart() {
                    activity.pronunciationPlayed = true
                }
                override fun onComplete() {}
            })
        }
    }

    private fun setChatIconVisible(state: Boolean) {
        favIcon?.visibility = if (state) View.VISIBLE else View.INVISIBLE
    }

    private fun onTranslationToggle(translationButton: TextView, activity: ChatActivity, translationMessage: TextView, translatedMessage: String?, translationLayout: LinearLayout, view: View) {
        // The toggle state is read from the button label. Changing the label strings changes which
        // branch runs.
        if (translationButton.text.toString().contentEquals(activity.getString(R.string.d0_translation))) {
            translationMessage.text = translatedMessage
            translationButton.setText(R.string.d0_hide_translation)
            translationLayout.visibility = View.VISIBLE
        } else {
            translationButton.setText(R.string.d0_translation)
            translationLayout.visibility = View.GONE
        }
    }

    private fun notifyChatController() {
        if (!recorderHelper.isRecording) {
            dotProgressController?.hideDotProgress()
        }
    }

    private fun onChoiceClick(activity: ChatActivity, chatModelStep: ChatModel, excitedButton: TextView, view: View) {
        activity.chatModel?.trackUserRepliedEvent(chatModelStep.enChatMessage)
        excitedButton.isEnabled = false
        activity.disableExerciseViews()
        if (activity.hasAllExercisesDone()) {
            activity.submitLessonResult(object : ChatCallback {
                override fun run() {
                    activity.lastSuccess = true
                    activity.showNextChatStep()
                }
            })
        } else {
            activity.showNextChatStep()
        }
    }

    private fun refreshAfterResult() {
        if (analysis == null) {
            showSentence()
        } else {
            showColoredSentence()
        }
    }

    private fun onVideoConvClick(activity: ChatActivity, chatModelStep: ChatModel, view: View) {
        activity.chatModel?.trackUserRepliedEvent("Video Conversation")
        activity.player?.let {
            if (it.isPlaying)
                it.onStop()
        }
        activity.pendingTag = 500
        activity.chatModel?.startLesson(activity, chatModelStep.lessonId, chatModelStep.moduleId, chatModelStep.gameType)
    }

    private fun onIntonationClick(activity: ChatActivity, chatModelStep: ChatModel, view: View) {
        activity.chatModel?.trackUserRepliedEvent("Intonation")
        activity.player?.let {
            if (it.isPlaying)
                it.onStop()
        }
        activity.pendingTag = 600
        activity.chatModel?.startLesson(activity, chatModelStep.lessonId, chatModelStep.moduleId, chatModelStep.gameType)
    }

    private fun onKeepLearningClick(activity: ChatActivity, view: View) {
        activity.chatController?.stopRecording(true)
        activity.player?.onStop()
        activity.finish()
    }

    private fun showNextChatStep() {
        // Steps never advance while the screen is stopped. onResume() then calls resumeChatStep()
        // to replay the audio of the current step, and that audio drives the advance again.
        if (paused) return
        stepIndex++
        val size = chatSteps?.size ?: 0
        if (stepIndex in 0 until size) {
            val step = chatSteps?.let { it[stepIndex] }
            if (step != null) {
                // The pre-increment keeps currentQuestionIndex in step with the number of exercise boxes
                // shown. onExerciseStarted() runs only for the second and later boxes, because the
                // first box moves the index from -1 to 0.
                if (step.chatType === ChatType.EXERCISE_BOX && ++currentQuestionIndex > 0) {
                    summaryTracker?.moveToNextQuestion()
                }
                addChatStep(step)
            }
        }
    }

    private fun addChatView(view: View) {
        // The first step gets no top margin. Every later view is spaced 16dp below the one before
        // it.
        if (stepIndex > 0) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
            view.layoutParams = params
        }
        chatsContainer?.addView(view)
        scrollToBottom()
    }

    private fun hideRecordingAnimations() {
        val emoji = emojiAnimationView
        if (emoji != null && emoji.isAnimating) {
            emoji.cancelAnimation()
        }
        val firework = fireworkAnimationView
        if (firework != null && firework.isAnimating) {
            firework.cancelAnimation()
            firework.visibility = View.INVISIBLE
        }
    }

    private fun resumeChatStep() {
        val step = currentStep
        when (step?.chatType) {
            // With no current step the screen has nothing to resume, so the list is cleared and
            // rebuilt from the saved progress.
            null -> {
                if ((chatsContainer?.childCount ?: 0) > 0) {
                    chatsContainer?.removeAllViews()
                }
                init()
            }
            ChatType.EXERCISE_BOX -> loadExercise()
            ChatType.ELSA_GENERAL_MESSAGE, ChatType.PRONUNCIATION_FEEDBACK -> {
                // Picks the same pass or fail audio that addChatStep() chose, so resuming replays
                // what was interrupted.
                val audioResId: Int? = if (step?.chatType === ChatType.PRONUNCIATION_FEEDBACK) {
                    if (nativenessPassed) step?.audioId else step?.lowScoreAudioId
                } else {
                    step?.audioId
                }
                if (audioResId != null && audioResId != -1) {
                    playElsaSound(audioResId, object : PlaybackCallback {
                        override fun onComplete() {
                            showNextChatStep()
                        }
                        override fun onStart() {}
                    })
                }
            }
            else -> {}
        }
    }

    private fun setupEmojiAnimationListener() {
        emojiAnimationView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                chatIcon?.visibility = View.INVISIBLE
                YoYo.with(Techniques.ZoomIn).duration(400L).playOn(emojiAnimationView)
            }

            override fun onAnimationEnd(animator: Animator) {
                YoYo.with(Techniques.ZoomOut).duration(400L).playOn(emojiAnimationView)
                chatIcon?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {
                YoYo.with(Techniques.ZoomOut).duration(400L).playOn(emojiAnimationView)
                chatIcon?.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    private fun markVideoPlayed(tag: Int) {
        val container = chatsContainer ?: return
        if (container.childCount <= 0) {
            return
        }
        for (i in 0 until container.childCount) {
            val view: View? = container.getChildAt(i)
            if (view != null && view.tag == tag) {
                view.isEnabled = false
                view.findViewById<ImageView>(R.id.iv_ic).setImageResource(R.drawable.d0_game_played_check_icon)
                view.findViewById<View>(R.id.parent_layout).setBackgroundResource(R.drawable.d0_vc_game_played_item_bg)
                view.findViewById<View>(R.id.next_arrow_icon).visibility = View.INVISIBLE
                return
            }
        }
    }

    private fun disableExerciseViews() {
        val container = chatsContainer ?: return
        if (container.childCount <= 0) {
            return
        }
        for (i in 0 until container.childCount) {
            val view: View? = container.getChildAt(i)
            // Only the box of the current exercise is locked. exerciseLocked then stops
            // updateButtonVisibility() from enabling its buttons again.
            if (view != null && view.tag == currentQuestionIndex) {
                exerciseLocked = true
                view.findViewById<TextView?>(R.id.tv_exercise)?.isEnabled = false
                view.findViewById<ImageView?>(R.id.speaker_button)?.isEnabled = false
                view.findViewById<ImageView?>(R.id.slow_playback_icon)?.isEnabled = false
                view.findViewById<ImageView?>(R.id.ear_icon)?.isEnabled = false
                view.findViewById<ImageView?>(R.id.fav_icon)?.isEnabled = false
                view.findViewById<ImageView?>(R.id.record_button)?.isEnabled = false
                summaryTracker?.trackQuestionPlayedEvent()
                return
            }
        }
    }

    private fun refreshVideoChatItems() {
        val container = chatsContainer ?: return
        if (container.childCount <= 0) {
            return
        }
        for (i in 0 until container.childCount) {
            val view: View? = container.getChildAt(i)
            // With no exercises the range is 0 until -1, which is empty, so no view matches.
            val exerciseRange = 0 until (exercises?.size ?: -1)
            val tag = view?.tag as? Int
            if (tag != null && tag in exerciseRange) {
                // The view is removed and a new one added at the same index i, so the order in the
                // list is kept.
                container.removeView(view)
                val exerciseItem = LayoutInflater.from(this).inflate(R.layout.d0_chat_box_video_conv, window.decorView as ViewGroup, false)
                exerciseItem.findViewById<View>(R.id.parent_layout).setBackgroundResource(R.drawable.d0_game_exe_played_bg)
                exerciseItem.findViewById<View>(R.id.next_arrow_icon).visibility = View.INVISIBLE
                exerciseItem.findViewById<ImageView>(R.id.iv_ic).setImageResource(R.drawable.d0_game_played_check_icon)
                // Rebuilds the box as a played summary, with phonemes coloured from the saved
                // phrase result.
                colorPhonemes(exerciseItem.findViewById<View>(R.id.game_title) as TextView, exerciseResult(tag), tag)
                exerciseItem.tag = tag
                val ss = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                ss.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
                exerciseItem.layoutParams = ss
                container.addView(exerciseItem, i)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addExerciseBox() {
        val gameView = LayoutInflater.from(this).inflate(R.layout.d0_sound_game_screen, window.decorView as ViewGroup, false)
        gameView.tag = currentQuestionIndex
        exerciseText = gameView.findViewById(R.id.tv_exercise)
        speakerButton = gameView.findViewById(R.id.speaker_button)
        slowPlaybackIcon = gameView.findViewById(R.id.slow_playback_icon)
        earIcon = gameView.findViewById(R.id.ear_icon)
        favIcon = gameView.findViewById(R.id.fav_icon)
        micIcon = gameView.findViewById(R.id.mic_icon)
        recordButton = gameView.findViewById(R.id.record_button)
        val phoneticText = content.transcription
        val ipaTextView = gameView.findViewById<TextView>(R.id.tv_sound_game_ipa)
        if (phoneticText != null) {
            ipaTextView.text = phoneticText
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, ViewUtils.dpToPx(16, this), 0, 0)
        // This call replaces the margins set on the line above. The final margins are 29dp on the
        // sides and 16dp on top.
        params.setMargins(ViewUtils.dpToPx(29, this), ViewUtils.dpToPx(16, this), ViewUtils.dpToPx(29, this), 0)
        gameView.layoutParams = params
        chatsContainer?.addView(gameView)
        // The controller is built per box and bound to this gameView. The fields above now point
        // at the newest box, so earlier boxes no longer receive updates.
        dotProgressController = UIHelper(this, this, gameView, true)
        (gameView.findViewById<View>(R.id.dot_progress_bar) as DotProgressBar).setDotColor(R.color.black)
        chatController = GameScreenHelper(this, summaryTracker, player, recorderHelper, dotProgressController)
        exerciseText?.setOnTouchListener { v, event -> onExerciseTouch(this@ChatActivity, v, event) }
        titleView = gameView.findViewById(R.id.chat_title)
        chatMessageView = gameView.findViewById(R.id.chat_message_part1)
        percentageSymbolView = gameView.findViewById(R.id.percentage_symbol_view)
        messageContainer = gameView.findViewById(R.id.message_container)
        dotProgressText = gameView.findViewById(R.id.dot_progress_text)
        chatMessageView?.typeface = FontHelper.getOpenSansRegularTypeface(this)
        chatIcon = gameView.findViewById(R.id.chat_icon)
        chatBoxLayout = gameView.findViewById(R.id.elsa_chat_box)
        emojiAnimationView = gameView.findViewById(R.id.emoji_animation_view)
        setupEmojiAnimationListener()
        fireworkAnimationView = gameView.findViewById(R.id.firework_animation_view)
        favIcon = gameView.findViewById(R.id.fav_icon)
        earIcon = gameView.findViewById(R.id.ear_icon)
        earIcon?.setOnClickListener { v -> onVoiceRecorderClick(this@ChatActivity, v) }
        circularProgressLayout = gameView.findViewById(R.id.circular_progress_layout)
        circularProgressLayout?.visibility = View.GONE
        circularProgressBar = gameView.findViewById(R.id.circular_progressbar)
        nativeSpeakerPercentage = gameView.findViewById(R.id.native_speaker_percentage)
        micIcon = gameView.findViewById(R.id.mic_icon)
        micFocusAnimation = gameView.findViewById(R.id.mic_focus_animation)
        recordButton = gameView.findViewById(R.id.record_button)
        recordButton?.setLineColor(R.color.white)
        recordButton?.setBackgroundResource(R.drawable.sound_game_v3_mic_selector)
        recordButton?.setOnClickListener { v -> onMicClick(this@ChatActivity, v) }
        recordButton?.setOnLongClickListener { v -> onMicLongClick(this@ChatActivity, v) }
        val speakerFocusAnimation = gameView.findViewById<LottieAnimationView>(R.id.speaker_focus_animation)
        speakerButton = gameView.findViewById(R.id.speaker_button)
        speakerButton?.setOnClickListener { v -> onNormalSpeedClick(this@ChatActivity, v) }
        slowPlaybackIcon = gameView.findViewById(R.id.slow_playback_icon)
        slowPlaybackIcon?.setOnClickListener { v -> onSlowSpeedClick(this@ChatActivity, v) }
        // Must run after all view fields are bound, because it writes to exerciseText,
        // chatBoxLayout and the mic animation.
        loadExercise()
        // Asks the scroll parent to bring the new box into view.
        gameView.parent.requestChildFocus(gameView, gameView)
    }

    private fun onExerciseTouch(activity: ChatActivity, v: View, event: MotionEvent): Boolean {
        activity.onTextTouch(event)
        return false
    }

    private fun onVoiceRecorderClick(activity: ChatActivity, view: View) {
        if (activity.recorderHelper.isRecording) {
            return
        }
        val voiceRecordingFile = File(AppDirectoryPath.RECORDING_FILE_PATH)
        if (!voiceRecordingFile.exists()) {
            AlertUtils.showToast(activity.getString(R.string.curriculum_no_voice_recorder))
            return
        }
        activity.summaryTracker.onUserPlaybackButtonPress()
        activity.playFile(voiceRecordingFile, object : PlaybackCallback {

            override fun onComplete() {
                activity.showMicFocus()
            }

            override fun onStart() {
                activity.hideMicFocus()
            }
        })
    }

    private fun onMicClick(activity: ChatActivity, view: View) {
        activity.onRecordTapped()
    }

    private fun onMicLongClick(activity: ChatActivity, view: View): Boolean {
        activity.onRecordTapped()
        return true
    }

    private fun onNormalSpeedClick(activity: ChatActivity, view: View) {
        activity.playReferenceAudio(PlaybackSpeed.NORMAL)
    }

    private fun onSlowSpeedClick(activity: ChatActivity, view: View) {
        activity.playReferenceAudio(PlaybackSpeed.SLOW)
    }

    private fun onCloseClick(activity: ChatActivity, view: View) {
        activity.chatModel?.onClose()
        activity.confirmQuit()
    }

    override fun isScreenStopped(): Boolean = paused
    override fun getDefaultPhonemes(): List<Phoneme> = content.phonemes
    override fun updateButtonVisibility() {
        // A locked exercise or a stopped screen keeps its controls as they are.
        if (exerciseLocked || paused) {
            return
        }
        notifyChatController()
        val playing = player?.isPlaying ?: false
        micIcon?.visibility = if (isRecording()) View.GONE else View.VISIBLE
        recordButton?.setBackgroundResource(if (isRecording()) R.drawable.sound_game_v3_mic_recording_selector else R.drawable.sound_game_v3_mic_selector)
        recordButton?.isEnabled = !playing
        updateSpeakerButtons()
        // The ear icon appears after the first scored attempt, when a user recording is there to
        // replay.
        earIcon?.visibility = if (attemptCount >= 1) View.VISIBLE else View.INVISIBLE
        earIcon?.isEnabled = !isRecording() && player?.isPlaying == false
        favIcon?.isEnabled = !isRecording() && player?.isPlaying == false
    }

    override fun onStartShowingDotProgress() {
        setCurriculumState(CurriculumState.RECORDER_CHECKING)
        micIcon?.visibility = View.VISIBLE
    }

    override fun currentExerciseIndex(): Int = currentQuestionIndex
    override fun onStreamFinished(result: SpeechRecorderResult?) {
        speechResult = result
        val genericContent = GenericContent(content!!.sentence, content!!.stressMarkers, content!!.phonemes)
        // Assigns the field `analysis` through also() before scoring, so the methods called below
        // read the new analysis.
        val scoreType: ScoreType? = GameScoreCalculator(genericContent, currentGame.gameType, speechResult, if (currentGame.gameType.isPronunciationExercise()) summaryTracker else null).also { analysis = it }.scoreType
        var shouldPlayCelebration = false
        var isNotSure = false
        curriculumState = CurriculumState.HINT
        // An unclear or too-noisy result leaves attemptCount unchanged and plays no celebration.
        // Only a clear, quiet attempt counts toward the first-attempt rule.
        if (analysis != null && analysis!!.isShowErrorNotice) {
            curriculumState = CurriculumState.NOT_SURE
        } else if (SNRNoticeHandler.canShowSNRNotice(result?.snr?.toDouble() ?: 0.0, scoreType)) {
            curriculumState = CurriculumState.NOT_SURE
            isNotSure = true
        } else {
            attemptCount++
            shouldPlayCelebration = true
        }
        val recordingId = chatController?.getStreamId(content!!.sentence)
        updateResultEntry(recordingId, currentQuestionIndex, content!!.sentence, analysis)
        refreshAfterResult()
        // Passing true here makes the HINT state call showScoreFeedback with plays = true, so the
        // emoji and firework run for this fresh result.
        applyCurriculumState(curriculumState, true)
        // The pass flag and the next chat step are set only after this feedback sound finishes.
        playFeedbackSound(scoreType, shouldPlayCelebration)
        val sentence = content!!.sentence
        saveLearnedWordToWordBank(recordingId, currentQuestionIndex, content!!.sentence, scoreType?.scoreType, analysis?.resultStressMarkers, analysis?.fullPhonemesWithResult, analysis?.overallScorePercentage ?: 0.0f)
        summaryTracker.onStreamFinished(chatController?.getStreamInitInfo(sentence), sentence, analysis, result, chatController?.averageUploadSpeed ?: 0, isNotSure)
        if (attemptCount == 1) {
            summaryTracker?.trackQuestionTriedD0Event(sentence)
        }
    }

    override fun onStreamFailed(isDialogShowing: Boolean) {
        setCurriculumState(CurriculumState.USER_TRY)
        updateButtonVisibility()
    }

    override fun currentGame(): Game = currentGame
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        paused = false
        // Only results for request code 20 are handled. A box is marked played and the chat
        // advances only if the model reports that game as completed.
        if (requestCode == 20) {
            // Exercise boxes are rebuilt only after the video conversation game. Other games skip
            // this.
            if (pendingTag == 500)
            {
                refreshVideoChatItems()
            }
            val step = currentStep
            if (step != null && chatModel?.isLessonFinished(step.lessonId, step.moduleId) == true) {
                markVideoPlayed(pendingTag)
                showNextChatStep()
            }
        }
    }

    override fun onBackPressed() {
        confirmQuit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.d0_chat_box_activity)
        scrollView = findViewById(R.id.parent_scroll_view)
        chatsContainer = findViewById(R.id.chats_container)
        val closeButton = findViewById<ImageView>(R.id.close_button)
        closeButton.setOnClickListener { v -> onCloseClick(this@ChatActivity, v) }
        init()
    }

    override fun onResume() {
        super.onResume()
        if (paused) {
            paused = false
            chatController?.onActivityResume()
            resumeChatStep()
        }
    }

    override fun onStop() {
        super.onStop()
        // The paused flag makes this run once per stop. onResume() clears it and resumes the
        // current step.
        if (!paused) {
            paused = true
            if (player?.isPlaying == true) {
                player?.onStop()
            }
            stopEmojiAndHandler()
            chatController?.onActivityStop()
        }
    }

    private fun updateSpeakerButtons() {
        if (isReferenceFileAvailable()) {
            speakerButton?.visibility = View.VISIBLE
            slowPlaybackIcon?.visibility = View.VISIBLE
        } else if (!audioLink.isNullOrEmpty()) {
            speakerButton?.visibility = View.VISIBLE
            slowPlaybackIcon?.visibility = View.VISIBLE
        } else {
            speakerButton?.visibility = View.INVISIBLE
            slowPlaybackIcon?.visibility = View.GONE
        }
        speakerButton?.isEnabled = !isRecording() && player?.isPlaying == false
        slowPlaybackIcon?.isEnabled = !isRecording() && player?.isPlaying == false
    }

    override fun currentTranscript(): List<TranscriptArpabet>? = content.transcriptionArpabet
    override fun getDefaultStressMarkers(): List<WordStressMarker> = content.stressMarkers

    companion object

    interface ChatCallback {
        fun run()
    }

    override fun getActivity(): Activity = this
    override fun onTimeOut(evenIfStreamInProgress: Boolean): Boolean {
        chatController?.stopRecording(true)
        setCurriculumState(CurriculumState.USER_TRY)
        updateButtonVisibility()
        return false
    }
    override fun getRefAudioUrl(): String = audioLink ?: ""
    override fun quitLevel() = confirmQuit()
    override fun restartLevel() {}
    override fun resumeLevel() {}
    override fun getExerciseId(): Int = exercises?.getOrNull(currentQuestionIndex)?.id ?: currentQuestionIndex

    private fun translation(stringId: Int): String? = if (stringId != -1) getString(stringId) else null

    /**
     * The detailed reasons for an unclear result (sentence not decoded, no speech heard) are shown
     * in debug builds; release builds show the noise message.
     */
    private val showDetailedErrors: Boolean = BuildConfig.DEBUG

    /**
     * Marks the favourite icon of the current exercise as selected when the learned word is among
     * the favourites, and lets it be tapped once a scored result exists.
     */
    private fun updateFavoriteIcon(favIcon: ImageView?, calculator: GameScoreCalculator?, screenHelper: GameScreenHelper?, enabled: Boolean) {
        val icon = favIcon ?: return
        val sentence = content?.sentence
        val learningEngine = GlobalContext.get(GlobalContext.LEARNING_ENGINE)
        val exerciseId = exercises?.getOrNull(currentQuestionIndex)?.id ?: currentQuestionIndex
        icon.isSelected = learningEngine != null && sentence != null &&
                learningEngine.isFavorite(screenHelper?.getStreamId(sentence), moduleId, lessonId, currentQuestionIndex, exerciseId)
        icon.isEnabled = enabled && calculator != null
    }

    private fun submitLessonResult(callback: ChatCallback) {
        gameHandler.onGameFinished(object : ExercisesFinishedListener {
            override fun onAllExercisesFinished() {
                callback.run()
            }
        })
    }

    interface ExercisesFinishedListener {
        fun onAllExercisesFinished()
    }
    override fun getScreenName(): String = "FTUE D0 Version C screen"
}
