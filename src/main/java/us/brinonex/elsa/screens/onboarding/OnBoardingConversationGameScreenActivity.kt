package us.brinonex.elsa.screens.onboarding

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import bf.ConversationMode
import bf.ModuleInfo
import us.brinonex.elsa.game.QuestionType

import ch.ConversationHelper
import ch.ConversationManager
import ch.FeedbackRenderer
import ch.RecorderState
import ch.RecordingController
import ch.SentenceController

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson

import us.brinonex.elsa.user.Language

import ek.FileStorage
import us.brinonex.elsa.utils.ListUtils
import ek.ToastUtils
import ek.ViewUtils

import java.io.File

import nh.MicAnimator
import nh.TipManager

import ug.ConversationListener

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.ConversationContent
import us.brinonex.elsa.api.content.server.model.GenericContent
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.api.speech.server.model.receiver.Feedback
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.content.holder.ContentGroup
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.GameBaseActivity
import us.brinonex.elsa.screens.home.NonScrollListView
import us.brinonex.elsa.screens.utils.RoundedProgressBarView
import us.brinonex.elsa.screens.widget.AnimatedImageView
import us.brinonex.elsa.screens.widget.CircularProgressBarRoundedCorners

import vg.MetricAdapter
import vg.MetricScoreItem

import wf.Evaluation
import wf.PercentFormat
import wf.ScoreLevel

import jd.Analytics
import us.brinonex.elsa.analytics.AnalyticsEvent

import us.brinonex.elsa.global.GlobalContext

import re.AudioPaths

import ak.AudioPlayer
import ak.FeedbackAudio
import us.brinonex.elsa.sound.PlaybackSpeed

import t1.Animate
import t1.Technique

import fk.Tooltip

import ah.Droppage
import us.brinonex.elsa.screens.game.curriculum.model.Linkage

import za.Animator

/**
 * OnBoardingConversationGameScreen
 *
 * First-time user conversation screen with a single question and a single spoken answer.
 */
class OnBoardingConversationGameScreenActivity : ScreenBase(), ConversationListener {

    /* =========================================================================
       0. CONSTANTS
       ========================================================================= */
    private val conversationJson = """{"id":21470,"audio_path":"LUMO/m455/l10762/e50212/2zzhby8bn5uxpksxa714vvt73.mp3","audio_link":"https://content-media.example/LUMO/m455/l10762/e50212/2zzhby8bn5uxpksxa714vvt73.mp3","sentence_links":[],"lesson_video":null,"extra_lines":[],"sentence":"Why do you want to use LUMO?","icon_id":"","sentence_i18n":{"vi":"Tại sao bạn muốn sử dụng LUMO?"},"transcription":"/waɪ du ju ˈwɑn.tɪ juz ˈɛl.sə/","parent_exercise":50212}"""
    private val speakingJson = """{"id":46570,"phonemes":[{"id":66054,"start_index":46,"end_index":47,"score_type":"","order":0,"parent_exercise":50212,"hints_i18n":{}}],"stress_markers":[],"audio_path":"LUMO/m455/l10762/e50212/6uu5we4974lz6jlsxgeogyu83.mp3","audio_link":"https://content-media.example/LUMO/m455/l10762/e50212/6uu5we4974lz6jlsxgeogyu83.mp3","videos":[],"videos_i18n":{},"sentence_links":[],"transcript_arpabet":[{"text":"Hi LUMO! I can't wait to improve my English speaking skills.","trans":[],"flags":[]}],"next_exercise":[],"reference_alignments":[],"extra_info":[],"lesson_video":{},"padding_video":{},"extra_lines":[],"description":[],"transcription":"/haɪ ˈɛl.sə aɪ kænt weɪt tu ɪmˈpruv maɪ ˈɪŋg.lɪʃ ˈspi.kɪŋ skɪlz/","example":"","reference_score":null,"sentence":"Hi LUMO! I can't wait to improve my English speaking skills.","sentence_i18n":{"vi":"Xin chào LUMO! Tôi rất mong chờ được nâng cao kỹ năng nói tiếng Anh của mình."},"help_i18n":{},"parent_exercise":50212,"description_i18n":{},"global_hints_i18n":{},"description_En":null,"description_Vn":null,"description_De":null,"image_path":null,"help":null}"""
    private val defaultLanguageCode = Language.ENGLISH.languageCode

    /* =========================================================================
       1. UI COMPONENTS
       ========================================================================= */
    private var micAnimator: MicAnimator? = null
    private var chatContainer: LinearLayout? = null
    private var bottomNav: RelativeLayout? = null
    private var recordButton: AnimatedImageView? = null
    private var micIcon: ImageView? = null

    // Answer chat UI elements
    private var answerText: TextView? = null
    private var scoreProgress: CircularProgressBarRoundedCorners? = null
    private var scoreArrow: ImageView? = null
    private var feedbackText: TextView? = null
    private var scorePercentageText: TextView? = null
    private var scoreLayout: ConstraintLayout? = null
    private var earButton: ImageView? = null
    private var playbackIndicator: View? = null

    /* =========================================================================
       2. MEDIA COMPONENTS
       ========================================================================= */
    private var audioPlayer: AudioPlayer? = null
    private var audioDir: String = ""

    /* =========================================================================
       3. TIPS & GUIDANCE
       ========================================================================= */
    private var tipManager: TipManager? = null
    private var ftueProgress: RoundedProgressBarView? = null

    private var attemptCount = 0
    private var silentCount = 0

    /* =========================================================================
       4. CONVERSATION MANAGERS
       ========================================================================= */
    private var conversationManager: ConversationManager? = null
    private var recorderState: RecorderState? = null
    private var recordingController: RecordingController? = null
    private var sentenceController: SentenceController? = null
    private var analytics: Analytics? = null

    /* =========================================================================
       5. HELPERS & RENDERERS
       ========================================================================= */
    private var feedbackRenderer: FeedbackRenderer? = null
    private var conversationHelper: ConversationHelper? = null

    /* =========================================================================
       6. SCORE POPUP UI
       ========================================================================= */
    private var scorePopupLayout: FrameLayout? = null
    private var blackView: View? = null
    private var drawerLayout: LinearLayout? = null
    private var exerScoreProgress: CircularProgressBarRoundedCorners? = null
    private var exerScoreText: TextView? = null
    private var gameScoresList: NonScrollListView? = null

    /* =========================================================================
       7. CONTENT & DATA MODELS
       ========================================================================= */
    private var conversation: ConversationContent? = null
    private var speakingContent: SpeakingContent? = null
    private var evaluation: Evaluation? = null
    private var mode: ConversationMode = ConversationMode.CONVERSATION

    /* =========================================================================
       8. FLOW STATE
       ========================================================================= */
    private var questionChatShown = false
    private var answerChatShown = false
    private var paused = false
    private var pendingPopup = false

    /* =========================================================================
       LIFECYCLE METHODS
       ========================================================================= */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_onboarding_conversation_game)

        // Initialize shared components
        conversation = Gson().fromJson(conversationJson, ConversationContent::class.java)
        speakingContent = Gson().fromJson(speakingJson, SpeakingContent::class.java)
        sentenceController = SentenceController(null, this, findViewById<View>(android.R.id.content), true)
        // The trailing separator lets audioPathKey append a relative path directly.
        audioDir = GameBaseActivity.AUDIO_ROOT + AudioPaths.AUDIO_SUBDIR + File.separator

        tipManager = TipManager(this)
        audioPlayer = AudioPlayer(this)
        conversationManager = ConversationManager(getModuleInfo())
        conversationManager?.setModuleId(ContentGroup.ONBOARDING.module)
        recorderState = RecorderState()

        analytics = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        recordingController = RecordingController(
            this,
            conversationManager,
            audioPlayer,
            recorderState,
            sentenceController
        )
        feedbackRenderer = FeedbackRenderer(this, mode)
        conversationHelper = ConversationHelper(this)

        // Start conversation flow
        showTipOrInit()
        trackEvent(null)
    }

    override fun onResume() {
        super.onResume()

        // Resume the flow only when no tip is showing
        val tips = tipManager
        // With a tip on screen, or no tip manager at all, the flow is not resumed here. The flag
        // is only cleared, and the tip's dismiss callback drives init.
        if (tips != null && !tips.isShowing()) {
            resumeFlow()
            return
        }

        if (paused) {
            paused = false
        }
    }

    override fun onStop() {
        super.onStop()
        // The guard keeps the player stop and the recorder pause to once per stop. The resulting
        // `paused` flag makes later audio callbacks and refreshMicState return early.
        if (!paused) {
            audioPlayer?.stop()
            paused = true
            recordingController?.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        micAnimator?.release()
    }

    override fun onBackPressed() {
        handleBackAction()
    }

    /* =========================================================================
       CORE FLOW METHODS
       ========================================================================= */

    private fun resumeFlow() {
        if (!paused) return
        paused = false

        // pendingPopup is set once the tip has been dismissed, so resuming afterwards goes
        // straight to init instead of offering the tip again.
        if (pendingPopup) {
            init()
        } else {
            showTipOrInit()
        }
    }

    private fun showTipOrInit() {
        if (tipManager?.shouldShowTip("onboarding_game") == true) {
            tipManager?.showTip("onboarding_game", object : TipManager.Listener {
                override fun onDismissed() {
                    // This is set before init so that a later resumeFlow skips the tip path.
                    pendingPopup = true
                    init()
                }

                override fun onClicked() {
                    trackEvent(hashMapOf("Popup" to "clicked"))
                }
            })
        } else {
            init()
        }
    }

    private fun init() {
        // Initialize UI components
        val lottieView = findViewById<LottieAnimationView>(R.id.mic_focus_animation)
        chatContainer = findViewById<LinearLayout>(R.id.convo_container)

        // Initialize mic button and bottom nav
        bottomNav = findViewById<RelativeLayout>(R.id.bottom_nav_layout)
        micIcon = findViewById<ImageView>(R.id.mic_icon)
        recordButton = findViewById<AnimatedImageView>(R.id.record_button)
        recordButton?.setLineColor(R.color.white)
        recordButton?.setBackgroundResource(R.drawable.sound_game_v3_mic_selector)

        // Reset state and start
        attemptCount = 0
        silentCount = 0
        recordButton?.setOnClickListener { toggleRecording() }
        recordButton?.setOnLongClickListener { toggleRecording(); true }

        findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            finishWithResult()
            trackEvent(hashMapOf("Action" to "skip"))
            conversationManager?.onSkipped(speakingContent?.sentence)
        }

        micAnimator = MicAnimator(lottieView, recordButton)
        // There are three cases. With the question shown but no answer yet, the intro replays.
        // With both shown, the method returns before the progress bar setup. With neither shown,
        // the question chat is built, which itself starts the intro.
        if (questionChatShown && !answerChatShown) {
            playUserIntro()
        } else {
            // When both chats already exist, returning here keeps a second question bubble from
            // being added.
            if (questionChatShown) return
            toggleMicChat(false)
        }

        ftueProgress = findViewById<RoundedProgressBarView>(R.id.ftue_progress)
        showFtueProgress()
    }

    /* =========================================================================
       CHAT CREATION
       ========================================================================= */

    @SuppressLint("ClickableViewAccessibility")
    private fun toggleMicChat(isAnswer: Boolean) {
        if (isAnswer) {
            val inflater = LayoutInflater.from(this)
            val answerLayout = inflater.inflate(
                R.layout.ftue_onboarding_conversation_chat_layout,
                window.decorView as ViewGroup,
                false
            )

            val avatar = answerLayout.findViewById<ImageView>(R.id.answer_face_icon)
            val txt = answerLayout.findViewById<TextView>(R.id.answer_text)
            val scorePercentageProgressLayout = answerLayout.findViewById<ConstraintLayout>(R.id.score_percentage_progress_layout)
            val scorePercentageProgress = answerLayout.findViewById<CircularProgressBarRoundedCorners>(R.id.score_percentage_progress)
            val speaker = answerLayout.findViewById<ImageView>(R.id.answer_speaker_button)
            val ear = answerLayout.findViewById<ImageView>(R.id.answer_ear_button)
            // The ear button stays hidden until the first feedback audio has ended, so there is
            // nothing to replay before a recording exists.
            ear.visibility = View.GONE

            styleProgressBar(scorePercentageProgress)
            speaker.setOnClickListener {
                // This replays the reference prompt. It does nothing while recording, while audio
                // plays or while paused.
                playHiElsaPrompt()
                trackEvent(hashMapOf("Action" to "normal_speaker"))
                conversationManager?.onSpeakerPlayed()
            }
            ear.setOnClickListener {
                val recordingPath = AudioPaths.RECORDING_FILE
                if (recordingPath.isNotEmpty()) {
                    playRecordedVoice(recordingPath)
                }
            }

            txt.text = speakingContent?.sentence
            // The touch offset is the character index under the finger. A null event maps to
            // position (0, 0).
            txt.setOnTouchListener { _, event ->
                onWordTapped(txt.getOffsetForPosition(event?.x ?: 0.0f, event?.y ?: 0.0f))
            }
            scorePercentageProgressLayout.setOnClickListener { showScorePopup() }

            loadProfileIcon(avatar)
            scorePopupLayout = findViewById<FrameLayout>(R.id.score_popup_layout)
            blackView = findViewById<View>(R.id.black_view)
            drawerLayout = findViewById<LinearLayout>(R.id.drawer_layout)
            exerScoreProgress = findViewById<CircularProgressBarRoundedCorners>(R.id.exer_score_percentage_progress)
            exerScoreText = findViewById<TextView>(R.id.exer_score_percentage_text)
            gameScoresList = findViewById<NonScrollListView>(R.id.game_scores_list)

            answerText = txt
            scoreProgress = scorePercentageProgress
            scoreArrow = answerLayout.findViewById<ImageView>(R.id.score_arrow)
            feedbackText = answerLayout.findViewById<TextView>(R.id.feedback_text)
            scorePercentageText = answerLayout.findViewById<TextView>(R.id.score_percentage_text)
            scoreLayout = scorePercentageProgressLayout
            earButton = ear

            chatContainer?.addView(answerLayout)
            answerChatShown = true

            // The mic tooltip appears 1.5 s after the answer bubble is added, unless the screen is
            // closing by then.
            Handler(Looper.getMainLooper()).postDelayed({ if (!isFinishing && !isDestroyed) showMicTooltip() }, 1500L)
        } else {
            val content = conversation
            val inflater = LayoutInflater.from(this)
            val questionLayout = inflater.inflate(
                R.layout.convo_v2_question_chat_layout,
                window.decorView as ViewGroup,
                false
            )
            val avatar = questionLayout.findViewById<ImageView>(R.id.question_face_icon)
            val txt = questionLayout.findViewById<TextView>(R.id.question_text)
            val translate = questionLayout.findViewById<TextView>(R.id.translation_button)
            val speaker = questionLayout.findViewById<ImageView>(R.id.question_speaker_button)

            txt.text = content?.sentence
            translate.visibility = View.GONE

            setCoachIcon(avatar)
            speaker.setOnClickListener { playUserPrompt() }

            chatContainer?.addView(questionLayout)
            questionChatShown = true
            answerChatShown = false
            playUserIntro()
        }
    }

    private fun styleProgressBar(bar: CircularProgressBarRoundedCorners) {
        bar.setRoundedCorners(true)
        bar.setAnimated(false)
        bar.setProgressColor(
            ContextCompat.getColor(
                this,
                R.color.convo_v2_translation_disabled_text_color
            )
        )
        bar.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.convo_v2_translation_disabled_text_color
            )
        )
        bar.setProgressWidth(ViewUtils.dp(3f, applicationContext))
    }

    private fun loadProfileIcon(target: ImageView) {
        ViewUtils.loadImage(this, target, null, R.drawable.ic_profile_on_boarding)
    }

    private fun setCoachIcon(target: ImageView) {
        target.setImageResource(R.drawable.coach)
    }

    /* =========================================================================
       RECORDING LOGIC
       ========================================================================= */

    private fun toggleRecording() {
        // Recording needs the microphone permission first
        if (!isRecordingPermissionsGranted()) {
            onMicPermissionNeeded()
            return
        }

        micAnimator?.stop() // pause idle loop
        val content = speakingContent
        // A null content or a null or empty sentence shows the not-ready toast and does nothing
        // else.
        val sentence = if (content != null) content.sentence else ""

        if (sentence.isNullOrEmpty()) {
            ToastUtils.show(getString(R.string.recorder_not_ready))
            return
        }

        // START recording
        if (!isRecorderBusy()) {
            // Previous feedback is cleared before a new take, so stale word colours and the old
            // result cannot be shown against the new recording.
            resetSentenceText()
            evaluation = null
            lastResult = null

            recordButton?.setActive(true)
            recordingController?.startRecording(sentence)

            refreshMicState()

            trackEvent(hashMapOf("Action" to "speak_attempted"))

        }
        // STOP recording
        else {
            val state = recorderState
            // Stopping is allowed only once per take. The button stays disabled until
            // refreshMicState sees that no audio is playing.
            if (state != null && !state.isProcessing() && !state.isStopping()) {
                recordingController?.stopRecording(sentence)
                micIcon?.visibility = View.VISIBLE
                recordButton?.showProcessing()
                recordButton?.isEnabled = false
            }
        }
    }

    private fun onMicPermissionNeeded() {
        // Permission is requested after 200 ms rather than immediately. Granting retries the same
        // tap, and denying leaves the screen with RESULT_OK.
        Handler(Looper.getMainLooper()).postDelayed({
            showAllRecordingPermissions(object : ScreenBase.PermissionsListener {
                override fun onPermissionsGranted() {
                    trackEvent(hashMapOf("Action" to "mic_allowed"))
                    toggleRecording()
                }

                override fun onPermissionsRejected() {
                    trackEvent(hashMapOf("Action" to "mic_rejected"))
                    finishWithResult()
                }
            })
        }, 200L)
    }

    private var lastResult: SpeechRecorderResult? = null

    override fun onSpeechResult(recorderResult: SpeechRecorderResult?) {
        // Each speech result counts as one attempt, on top of those added for repeated silent
        // tries.
        attemptCount++
        lastResult = recorderResult

        val c = speakingContent
        val content =
            GenericContent(c?.sentence, c?.stressMarkers, c?.phonemes, c?.linkageList, c?.droppageList)
        val result = Evaluation(content, mode, recorderResult, conversationManager)
        evaluation = result
        val feedbackType = result.getScoreLevel()

        // The recording is copied to a fixed name, "pair_0.wav", in the recording directory. Each
        // new result overwrites the previous copy.
        val absolutePath = FileStorage.getRecordingDir().absolutePath + "/pair_0.wav"
        FileStorage.copyFile(getRecordingFilePath(), absolutePath)

        // The order matters. The score views are filled first, and then the sentence is recoloured
        // from the same evaluation. The feedback audio comes last because its end callback
        // re-enables the mic and reveals the ear button.
        showResultFeedback()
        sentenceController?.dismiss()
        updateFeedbackViews()
        playFeedbackAudio(feedbackType)

        val sentence = c?.sentence
        conversationManager?.onSpeechResult(
            recordingController?.getSentenceInfo(sentence), sentence, evaluation,
            recorderResult, recordingController?.getRetryCount() ?: 0
        )

        trackEvent(hashMapOf("Action" to "speak_success"))

    }

    override fun refreshMicState() {
        if (paused) return

        val playing = audioPlayer?.isPlaying()
        // final state for mic icon
        micIcon?.visibility = if (recorderState?.isRecording() == true) View.GONE else View.VISIBLE
        recordButton?.setBackgroundResource(
            if (recorderState?.isRecording() == true)
                R.drawable.sound_game_v3_mic_recording_selector
            else
                R.drawable.sound_game_v3_mic_selector
        )
        // The comparison is `== false`, so a null player also leaves the button disabled, just as
        // a playing one does.
        recordButton?.isEnabled = playing == false // to prevent recording until current feedback audio has fully played

        // final state for chat questions
        setChatEnabled(recorderState?.isRecording() == false)

        if (recorderState?.isRecording() == false) {
            sentenceController?.dismiss()
        }
    }

    /* =========================================================================
       FEEDBACK & RESULTS
       ========================================================================= */

    private fun showResultFeedback() {
        val evaluation = evaluation ?: return
        // A stress-only evaluation shows no score ring and no feedback text. The continue buttons
        // are also not shown in that case.
        if (evaluation.isStressOnly()) {
            scoreLayout?.visibility = View.GONE
            feedbackText?.visibility = View.GONE
        } else {
            // Show the score view when a score level is available
            val feedbackType = evaluation.getScoreLevel() ?: return
            val colorID = getScoreColorRes(feedbackType)
            scoreLayout?.visibility = View.VISIBLE
            feedbackText?.visibility = View.GONE
            scorePercentageText?.text = getString(
                R.string.you_sound_like_native_speaker,
                getNativePercentageText()
            )
            scorePercentageText?.setTextColor(ContextCompat.getColor(this, colorID))
            scoreProgress?.setProgressColor(ContextCompat.getColor(this, colorID))
            // A missing native percentage is drawn as 0.
            scoreProgress?.setProgress(PercentFormat.toProgress(evaluation.getNativePercentage() ?: 0.0f))
            scoreArrow?.setImageResource(getScoreArrowRes(feedbackType))

            showContinueButtons()
        }
    }

    /* =========================================================================
       AUDIO & SPEECH HANDLERS
       ========================================================================= */

    private fun playUserIntro() {
        if (paused) return
        audioPlayer?.playRaw(
            R.raw.on_boarding_convo_user,
            PlaybackSpeed.NORMAL,
            AudioPlayer.Source.ELSA_SOUND,
            object : AudioPlayer.Callback {
                override fun onStart() {
                    refreshMicState()
                }

                override fun onUpdate() {}

                override fun onEnd() {
                    val statement = conversation
                    // The answer bubble and mic appear only if the screen is not paused, no
                    // sentence popup is open and the question has text.
                    if (!paused && sentenceController?.isShowing() != true
                        && statement != null
                        && !statement.sentence.isNullOrBlank()
                    ) {
                        bottomNav?.visibility = View.VISIBLE
                        // The flag keeps a replayed intro from adding a second answer bubble.
                        if (!answerChatShown) toggleMicChat(true)
                        refreshMicState()
                        micAnimator?.start()
                    }
                }
            })
    }

    private fun playHiElsaPrompt() {
        micAnimator?.stop()
        // The `!= false` checks treat a null recorder state or a null player as busy, so the
        // prompt never plays without both in place.
        if (recorderState?.isRecording() != false || audioPlayer?.isPlaying() != false || paused) return
        conversationManager?.onSpeakerPlayed()

        audioPlayer?.playRaw(
            R.raw.on_boarding_hi_elsa,
            PlaybackSpeed.NORMAL,
            AudioPlayer.Source.ELSA_SOUND,
            object : AudioPlayer.Callback {
                override fun onStart() {
                    refreshMicState()
                    playbackIndicator?.visibility = View.VISIBLE
                }

                override fun onUpdate() {}

                override fun onEnd() {
                    playbackIndicator?.visibility = View.GONE
                    refreshMicState()
                }
            })
    }

    private fun playUserPrompt() {
        micAnimator?.stop()
        // This uses the same busy rule as playHiElsaPrompt: a null state or player blocks
        // playback, as does a paused screen.
        if (audioPlayer?.isPlaying() != false || recorderState?.isRecording() != false || paused) return

        audioPlayer?.playRaw(
            R.raw.on_boarding_convo_user,
            PlaybackSpeed.NORMAL,
            AudioPlayer.Source.ELSA_SOUND,
            object : AudioPlayer.Callback {
                override fun onStart() {
                    playbackIndicator?.visibility = View.VISIBLE
                    refreshMicState()
                }

                override fun onUpdate() {}

                override fun onEnd() {
                    playbackIndicator?.visibility = View.GONE
                    refreshMicState()
                }
            })
    }

    private fun playRecordedVoice(path: String) {
        micAnimator?.stop()
        // This check does not look at `paused`. The callbacks below check it instead, so the view
        // updates are skipped if the screen stops mid-playback.
        if (recorderState?.isRecording() != false || audioPlayer?.isPlaying() != false) return

        val f = File(path)
        if (!f.exists()) {
            ToastUtils.show("No voice recorded")
            return
        }

        conversationManager?.onRecordingPlayed()
        audioPlayer?.playFile(f, object : AudioPlayer.Callback {
            override fun onStart() {
                if (paused) return
                playbackIndicator?.visibility = View.VISIBLE
                refreshMicState()
            }

            override fun onUpdate() {}

            override fun onEnd() {
                if (paused) return
                playbackIndicator?.visibility = View.GONE
                refreshMicState()
            }
        })
    }

    private fun playFeedbackAudio(feedbackType: ScoreLevel?, skipSpeech: Boolean = false) {
        val text = getScoreFeedbackText(feedbackType)
        // When no phrase is available for the score level, or speech is skipped on purpose, a
        // system feedback sound is played instead of spoken text. Both paths end in
        // onSpeechResultReady.
        if (skipSpeech || text.isNullOrEmpty()) {
            audioPlayer?.playFeedback(
                FeedbackAudio.keyFor(feedbackType),
                AudioPlayer.Source.SYSTEM_SOUND,
                object : AudioPlayer.Callback {
                    override fun onStart() {/* no-op */
                    }

                    override fun onUpdate() {/* no-op */
                    }

                    override fun onEnd() = onSpeechResultReady(feedbackType)
                })
        } else {
            audioPlayer?.speak(text, false, object : AudioPlayer.Callback {
                override fun onStart() {/* no-op */
                }

                override fun onUpdate() {/* no-op */
                }

                override fun onEnd() = onSpeechResultReady(feedbackType)
            })
        }
    }

    override fun onSilentAttempt(streamLimitReached: Boolean): Boolean {
        // count it
        ++silentCount

        /* allow attempt AFTER 2 silent tries */
        if (silentCount >= 2) {
            ++attemptCount
        }

        refreshMicState()
        // Returning false leaves handling of the silent attempt to the caller's default path.
        return false
    }

    // Runs once the feedback audio has finished playing.
    private fun onSpeechResultReady(feedbackType: ScoreLevel?) {
        if (paused) return
        val result = lastResult
        // The network alert appears only for a result below CORRECT with at least one lost packet.
        // A missing result counts as zero lost packets, so no alert is shown.
        val textId = if (feedbackType != ScoreLevel.CORRECT && (result?.lostPackets ?: 0) >= 1) R.string.network_connection_alert else null
        textId?.let { ToastUtils.show(getString(it)) }

        refreshMicState()
        earButton?.visibility = View.VISIBLE
    }

    private fun onWordTapped(offset: Int): Boolean {
        if (recorderState?.isRecording() != false || audioPlayer?.isPlaying() != false) return false

        val isLinkage = evaluation?.isStressOnly() ?: false
        val feedbackItems = lastResult?.wordFeedbackResults
        // Word playback is skipped for stress-only evaluations and whenever no word feedback
        // exists yet.
        if (feedbackItems.isNullOrEmpty() || isLinkage) return false
        if (recorderState?.isRecording() != false || audioPlayer?.isPlaying() != false) return false

        recordingController?.playWordAt(
            offset,
            lastResult?.wordFeedbackResults,
            evaluation?.getPhonemeResults(),
            evaluation?.getLinkages(),
            isLinkage,
            speakingContent?.sentence,
            true,
            audioPathKey(),
            getRecordingFilePath(),
            evaluation?.getIgnoredDroppages(),
            null,
            false,
            true,
            null
        )
        // Always returns false, so the touch is not consumed and the TextView still handles it
        // normally.
        return false
    }

    /* =========================================================================
       SCORE POPUP MANAGEMENT
       ========================================================================= */

    @SuppressLint("ClickableViewAccessibility")
    private fun showScorePopup() {
        scorePopupLayout?.visibility = View.VISIBLE
        val sc = lastResult?.epsScorePercentage
        exerScoreText?.text = PercentFormat.format(sc ?: 0.0f, true)
        exerScoreProgress?.setProgress(PercentFormat.toProgress(sc ?: 0.0f))
        exerScoreText?.setTextColor(
            ContextCompat.getColor(
                this, getScoreColorRes(
                    evaluation?.getOverallScoreLevel()
                )
            )
        )
        exerScoreProgress?.setProgressColor(
            ContextCompat.getColor(
                this, getScoreColorRes(
                    evaluation?.getOverallScoreLevel()
                )
            )
        )
        exerScoreProgress?.setRoundedCorners(true)
        exerScoreProgress?.setAnimated(false)
        exerScoreProgress?.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.convo_v2_translation_disabled_text_color
            )
        )
        exerScoreProgress?.setProgressWidth(ViewUtils.dp(4f, applicationContext))
        val items: MutableList<MetricScoreItem> = ArrayList()
        val rawList: List<Feedback?> = lastResult?.conversationFeedbackResult.orEmpty()
        val intonFb =
            findFeedbackText(rawList, Language.getDefaultLanguage().languageCode, "intonation")
        val rawListFluency: List<Feedback?> = lastResult?.conversationFeedbackResult.orEmpty()
        val fluencyFb =
            findFeedbackText(rawListFluency, Language.getDefaultLanguage().languageCode, "fluency")

        run {
            // Pronunciation
            val titleP: String = getString(R.string.pentagon_pronunciation)
            val descP: String = getString(R.string.pronunciation_percentage_description)
            // A metric with no score shows "N/A" instead of 0%.
            val scoreTxtP: String = if (evaluation?.getPronunciationScore() != null)
                PercentFormat.format(evaluation?.getPronunciationScore() ?: 0.0f, true)
            else
                "N/A"
            items.add(
                MetricScoreItem(
                    "pronunciation",
                    R.drawable.sound_game_icon_v2,
                    titleP,
                    "",
                    descP,
                    scoreTxtP
                )
            )
        }

        run {
            // Intonation
            val titleI: String = getString(R.string.pentagon_intonation)
            val subI = intonFb ?: ""
            val descI: String = getString(R.string.chart_intonation_game_description)
            val scoreTxtI: String = if (lastResult?.intonationScorePercentage != null)
                PercentFormat.format(
                    lastResult?.intonationScorePercentage ?: 0.0f,
                    true
                )
            else
                "N/A"
            items.add(
                MetricScoreItem(
                    "intonation",
                    R.drawable.intonation_game_icon_v2,
                    titleI,
                    subI,
                    descI,
                    scoreTxtI
                )
            )
        }

        run {
            // Fluency
            val descF: String
            // Within this class `mode` is only ever CONVERSATION, so the plain fluency description
            // is the one used unless the field is changed.
            if (mode === ConversationMode.CONVERSATION_LINKAGE) {
                descF = getString(R.string.fluency_percentage_description_linkage)
            } else if (mode == ConversationMode.CONVERSATION_DROPPAGE) {
                descF = getString(R.string.fluency_percentage_description_droppage)
            } else {
                descF = getString(R.string.fluency_percentage_description)
            }
            val titleF: String = getString(R.string.pentagon_fluency)
            val subF = fluencyFb ?: ""
            val scoreTxtF: String = if (lastResult?.sentenceFluencyScorePercentage != null)
                PercentFormat.format(
                    lastResult?.sentenceFluencyScorePercentage ?: 0.0f,
                    true
                )
            else
                "N/A"
            items.add(
                MetricScoreItem(
                    "fluency",
                    R.drawable.fluency_game_icon_v2,
                    titleF,
                    subF,
                    descF,
                    scoreTxtF
                )
            )
        }

        val quizAdapter: MetricAdapter = MetricAdapter(
            this,
            R.layout.convo_metric_score_layout,
            items,
            MetricAdapter.Input(
                speakingContent,
                lastResult?.wordFeedbackResults,
                evaluation?.getPhonemeResults(),
                evaluation?.getStressResults(), ""
            ),
            ConversationMode.CONVERSATION,
            evaluation?.getLinkages(),
            false,
            evaluation?.getDroppages() as MutableList<Droppage>?,
            evaluation?.getIgnoredDroppages() as MutableList<Droppage>?
        )

        gameScoresList?.setDivider(null)
        gameScoresList?.setDividerHeight(0)
        gameScoresList?.setAdapter(quizAdapter)
        Animate.with(Technique.FadeIn)
            .duration(300L)
            .playOn(blackView)
        Animate.with(Technique.SlideInUp)
            .duration(300L)
            .playOn(drawerLayout)
        blackView?.visibility = View.VISIBLE
        drawerLayout?.visibility = View.VISIBLE
        blackView?.setOnClickListener {
            hideScorePopup()
        }
    }

    private fun hideScorePopup() {
        // The guard makes a second back press or tap during the close animation a no-op.
        if (drawerLayout?.visibility != View.VISIBLE) return
        // Retract drawer animation
        Animate.with(Technique.SlideOutDown)
            .duration(300L)
            .withListener(object : Animator.Listener {
                override fun onStart(animator: Animator?) {
                    // The views are hidden when the animations start, not when they end, so the
                    // popup cannot be reopened half closed.
                    drawerLayout?.visibility = View.GONE
                }

                override fun onEnd(animator: Animator?) {}

                override fun onCancel(animator: Animator?) {}
            }).playOn(drawerLayout)
        Animate.with(Technique.FadeOut)
            .duration(300L)
            .withListener(object : Animator.Listener {
                override fun onStart(animator: Animator?) {
                    blackView?.visibility = View.GONE
                    scorePopupLayout?.visibility = View.GONE
                }

                override fun onEnd(animator: Animator?) {}

                override fun onCancel(animator: Animator?) {}
            }).playOn(blackView)
    }

    /* =========================================================================
       UI HELPER METHODS
       ========================================================================= */

    private fun showMicTooltip() {
        Tooltip.Builder(this)
            .margin(10f)
            .anchorView(recordButton)
            .text(R.string.tap_here_start_speaking)
            .dismissOnOutsideTouch(false)
            .contentView(R.layout.on_boarding_game_tool_tip, R.id.tv_too_tip)
            .gravity(Gravity.TOP)
            .animated(true)
            .transparentOverlay(true)
            .build().show()
    }

    private fun finishWithResult() {
        // The incoming intent is reused as the result, with "is.host" copied back unchanged, or
        // null if it was absent.
        val isHost = intent.getStringExtra("is.host");
        val result = intent
        result.putExtra("is.host", isHost)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showFtueProgress() {
        ftueProgress?.visibility = View.VISIBLE
        val hashMap = HashMap<String, Any>()
        analytics?.logEvent(AnalyticsEvent.ACTIVATION_SENTENCE_SCREEN_SHOWN, hashMap)
    }

    private fun showContinueButtons() {
        bottomNav?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.bottom_continue_buttons_layout).visibility = View.VISIBLE
        val continueButton = findViewById<TextView>(R.id.continue_button)
        val skipButton = RelativeLayout.LayoutParams(-2, -2)
        skipButton.setMargins(0, 0, 0, ViewUtils.dp(10f, this).toInt())
        skipButton.addRule(RelativeLayout.CENTER_HORIZONTAL)
        continueButton.setOnClickListener {
            conversationManager?.onContinueClicked()
            if (audioPlayer?.isPlaying() == true) {
                audioPlayer?.stop()
            }
            finishWithResult()
            trackEvent(hashMapOf("Action" to "continue"))
        }
    }

    override fun getScreenName(): String {
        return "Lumo Conversation Game Screen"
    }

    /**
     * The module info is fixed for onboarding: no name, package or course version, a section index
     * of -1, zero progress, and an empty language code.
     */
    override fun getModuleInfo(): ModuleInfo {
        val moduleCode = ContentGroup.ONBOARDING.module
        val name = ""
        val packageId = ""
        val sectionIndex = -1
        val conversationMode = ConversationMode.CONVERSATION
        val questionType = QuestionType.NORMAL_QUESTION
        val courseVersion = ""
        val moduleProgress = 0
        val handlerExerciseProgress = 0
        val languageCode = ""
        return ModuleInfo(
            moduleCode,
            name,
            packageId,
            sectionIndex,
            conversationMode,
            questionType,
            courseVersion,
            null,
            moduleProgress,
            handlerExerciseProgress,
            languageCode
        )
    }

    override fun getTranscriptArpabet(): List<TranscriptArpabet?>? {
        return speakingContent?.transcriptionArpabet
    }

    /**
     * The screen holds a single sentence, so both the sentence index and the exercise index are
     * always 0.
     */
    override fun getSentenceIndex(): Int {
        return 0
    }

    override fun onInputChanged(isInput: Boolean) {
    }

    override fun getAudioLink(): String? {
        return speakingContent?.audioLink
    }

    override fun getExerciseIndex(): Int {
        return 0
    }

    override fun isGamePaused(): Boolean {
        return paused
    }

    override fun getPhonemes(): List<Phoneme>? {
        return speakingContent?.phonemes
    }

    override fun getActivity(): Activity {
        return this
    }

    override fun getStressMarkers(): List<WordStressMarker?>?  {
        return speakingContent?.stressMarkers
    }

    override fun onCancelled() {
    }

    private fun updateFeedbackViews() {
        renderSentenceText(
            answerText,
            speakingContent,
            lastResult?.wordFeedbackResults,
            evaluation?.getPhonemeResults(),
            evaluation?.isStressOnly() ?: false,
            evaluation?.getLinkages(),
            evaluation?.getDroppages(),
            evaluation?.getIgnoredDroppages()
        )
    }

    private fun renderSentenceText(
        tv: TextView?, c: SpeakingContent?,
        fb: List<WordFeedbackResult>?, phonemes: List<Phoneme>?,
        justStress: Boolean, extra: List<Linkage>?,
        links: List<Droppage>?, ignore: List<Droppage>?
    ) = feedbackRenderer?.renderFeedback(tv, c, fb, phonemes, justStress, false, extra, links, ignore)

    private fun getScoreColorRes(feedbackType: ScoreLevel?): Int {
        return when (feedbackType) {
            ScoreLevel.CORRECT -> R.color.convo_v2_feedback_green_color
            ScoreLevel.INCORRECT -> R.color.convo_v2_feedback_red_color
            ScoreLevel.ALMOST_CORRECT -> R.color.convo_v2_feedback_yellow_color
            else -> R.color.convo_v2_normal_text_color
        }
    }

    private fun getScoreArrowRes(feedbackType: ScoreLevel?): Int {
        return when (feedbackType) {
            ScoreLevel.CORRECT -> R.drawable.convo_score_green_arrow
            ScoreLevel.INCORRECT -> R.drawable.convo_score_red_arrow
            ScoreLevel.ALMOST_CORRECT -> R.drawable.convo_score_orange_arrow
            else -> R.drawable.convo_score_black_arrow
        }
    }

    private fun getScoreFeedbackText(feedbackType: ScoreLevel?): String? {

        val conversationHelper = conversationHelper

        // Only CORRECT gets the correct phrase. INCORRECT and ALMOST_CORRECT share the incorrect
        // phrase, and any other level, including null, gives null, which selects the sound path.
        return when (feedbackType) {
            ScoreLevel.CORRECT -> conversationHelper?.getCorrectPhrase()
            ScoreLevel.INCORRECT, ScoreLevel.ALMOST_CORRECT
            -> conversationHelper?.getIncorrectPhrase()

            else -> null
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun getNativePercentageText(): String {
        // The string receives the value already converted by PercentFormat.toProgress, formatted
        // with toString.
        val percent = PercentFormat.toProgress(evaluation?.getNativePercentage() ?: 0.0f)
        return getString(R.string.advanced_native_percentage, percent.toString())
    }

    private fun trackEvent(screenName: Map<String, Any>?) {
        analytics?.let { tracker ->
            val hashMap = HashMap<String, Any>()
            // The screen ID is set first and the caller's map is merged over it. For example,
            // trackEvent(mapOf("Action" to "skip")) records {"Screen ID": "activation_sentence",
            // "Action": "skip"}. A caller key named "Screen ID" would replace the default.
            hashMap["Screen ID"] = "activation_sentence"
            screenName?.let {
                hashMap.putAll(it)
            }
            tracker.recordEvent(AnalyticsEvent.ONBOARDING_SCREEN_SHOWN, hashMap)
        }
    }

    private fun setChatEnabled(enabled: Boolean) {
        // The translation and ear buttons are toggled only while visible, so hidden ones are not
        // left enabled. The speaker buttons are toggled in every bubble.
        for (i in 0 until (chatContainer?.childCount ?: 0)) {
            val c = chatContainer?.getChildAt(i)

            // any translation helpers
            c?.findViewById<TextView>(R.id.translation_button)?.apply {
                if (visibility == View.VISIBLE) isEnabled = enabled
            }
            c?.findViewById<ImageView>(R.id.question_speaker_button)?.isEnabled = enabled
            c?.findViewById<ImageView>(R.id.answer_speaker_button)?.apply { isEnabled = enabled }
            c?.findViewById<ImageView>(R.id.answer_ear_button)?.apply {
                if (visibility == View.VISIBLE) isEnabled = enabled
            }
        }
    }

    /**
     * The path key is the audio directory, which ends with a separator, followed by the content's
     * relative audio path.
     */
    private fun audioPathKey(): String = audioDir + speakingContent?.audioPath

    private fun getRecordingFilePath(): String = AudioPaths.RECORDING_FILE

    private fun findFeedbackText(
        list: List<Feedback?>,
        requestedLang: String?,
        wantedType: String
    ): String? {
        // An empty list gives "" rather than null, so callers see no subtitle either way.
        if (ListUtils.isNullOrEmpty(list)) return ""

        /* resolve which language to treat as the user's choice */
        val langPref =
            if (requestedLang.isNullOrEmpty())
                Language.getDefaultLanguage().languageCode
            else
                requestedLang

        var fallbackText = ""   // fallback

        for (f in list) {
            // Only entries of the wanted type with a language, a type and a text all present
            // count. Null items and blank fields are skipped.
            if (f == null || f.language.isNullOrBlank() ||
                f.type.isNullOrBlank() || f.text.isNullOrBlank() ||
                f.type != wantedType
            ) continue

            // An entry in the default language returns at once and wins over every other entry. An
            // entry in the requested language is only kept as a fallback, and the last such match
            // in the list wins.
            if (f.language == defaultLanguageCode) return f.text // early exit
            if (f.language.equals(langPref, true)) fallbackText = f.text
        }

        return fallbackText
    }
    /**
     * This treats a null recorder state as not busy, so the first tap takes the start branch.
     */
    private fun isRecorderBusy(): Boolean =
        recorderState?.isRecording() == true || recorderState?.isProcessing() == true

    private fun resetSentenceText() {
        feedbackRenderer?.resetSentence(0, speakingContent, false, answerText, ArrayList(), ArrayList())
    }

    private fun handleBackAction() {
        // Back first closes an open score popup. Only a second press stops recording and audio and
        // leaves the screen.
        if (drawerLayout?.visibility == View.VISIBLE) hideScorePopup()
        else {
            recordingController?.stopAll(true)
            audioPlayer?.stop()
            finishWithResult()
        }
    }

}
