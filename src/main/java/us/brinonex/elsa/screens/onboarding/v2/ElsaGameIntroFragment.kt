package us.brinonex.elsa.screens.onboarding.v2

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import retrofit2.Call
import retrofit2.Response

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.GenericContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig
import us.brinonex.elsa.api.user.server.model.post.AccountUpgradeBody
import us.brinonex.elsa.api.user.server.model.receive.AccountUpgradeResult
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.content.holder.LessonModule
import us.brinonex.elsa.firebase.model.OnBoardingContent
import us.brinonex.elsa.game.Game
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.game.QuestionType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.retrofit.CustomCallback
import us.brinonex.elsa.score.GameScoreCalculator
import us.brinonex.elsa.score.ScoreFormatter
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.base.GameInterface
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker
import us.brinonex.elsa.screens.game.helper.RecorderHelper
import us.brinonex.elsa.screens.game.helper.SearchScreenUIHelper
import us.brinonex.elsa.screens.onboarding.OnBoardingHandler
import us.brinonex.elsa.screens.widget.WaveVisualizer.RecordButton
import us.brinonex.elsa.sound.MusicHolder
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DotProgressBar
import us.brinonex.elsa.utils.FileUtils
import us.brinonex.elsa.utils.StringUtils

class ElsaGameIntroFragment : Fragment(), GameInterface {
    private var soundPlayer: SoundPlayer? = null
    private var recorderHelper: RecorderHelper? = null
    private var summaryTracker: GameSummaryTracker? = null
    private var screenHelper: GameScreenHelper? = null
    private var searchUiHelper: SearchScreenUIHelper? = null
    private var elsaCommentView: TextView? = null
    private var feedbackLayout: RelativeLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var circularProgressBar: ProgressBar? = null
    private var dotProgressLayout: LinearLayout? = null
    private var dotProgressBar: us.brinonex.elsa.utils.DotProgressBar? = null
    private var recordButton: RecordButton? = null
    private var gamePercentageView: TextView? = null
    private var questionView: TextView? = null
    private var satellite: ImageView? = null
    private var alienShip: ImageView? = null
    private var screenStopped = false

    private var recorderResult: SpeechRecorderResult? = null
    private var scoreCalculator: GameScoreCalculator? = null
    private var onBoardingContent: OnBoardingContent? = null
    private var questionText: String? = ""
    private var attemptCount = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_elsa_game_intro_v3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun onResume() {
        super.onResume()
        // Clearing the stop flag first lets updateButtonVisibility and refreshCommentView run;
        // both return early while the screen counts as stopped.
        screenStopped = false
        updateButtonVisibility()
        screenHelper?.onActivityResume()
    }

    private fun initViews(view: View) {
        val analyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)

        onBoardingContent = OnBoardingHandler.getOnBoardingContent()
        val defaultQuestion = "Hello Elsa,\nvery nice to meet you."
        questionText = if (!StringUtils.isNullOrEmpty(onBoardingContent?.screen3Question)) {
            onBoardingContent?.screen3Question
        } else {
            defaultQuestion
        }

        soundPlayer = SoundPlayer(activity)
        recorderHelper = RecorderHelper()
        satellite = view.findViewById(R.id.satellite)

        alienShip = view.findViewById(R.id.alien_ship)
        dotProgressLayout = view.findViewById(R.id.dot_progress_layout)

        dotProgressBar = view.findViewById(R.id.dot_progress_bar)
        dotProgressBar?.setDotColor(R.color.black)

        val layout = view.findViewById<LinearLayout>(R.id.elsa_comment_layout)

        searchUiHelper = SearchScreenUIHelper(this, view)

        dotProgressLayout?.visibility = View.GONE
        dotProgressBar?.visibility = View.GONE

        summaryTracker = GameSummaryTracker(currentGame())
        // Feedback mode is switched off because this intro screen shows its own score and
        // colouring instead of the game feedback flow.
        summaryTracker!!.switchFeedbackMode(false)

        screenHelper = GameScreenHelper(this, summaryTracker, soundPlayer, recorderHelper, searchUiHelper)

        // Recordings left from an earlier practice are removed before a new attempt writes to the
        // same directory.
        clearSpeechPracticeDirectory()
        feedbackLayout = view.findViewById(R.id.feedback_layout)
        feedbackLayout?.visibility = View.INVISIBLE

        bottomLayout = view.findViewById(R.id.bottom_layout)
        bottomLayout?.visibility = View.INVISIBLE

        circularProgressBar = view.findViewById(R.id.circularProgressbar)

        // Max and secondary progress are both 100, so the ring reads directly as a percentage and
        // the secondary track draws as a full background circle.
        circularProgressBar!!.secondaryProgress = 100
        circularProgressBar!!.max = 100
        gamePercentageView = view.findViewById(R.id.game_percentage)
        elsaCommentView = view.findViewById(R.id.elsa_comment_text)
        questionView = view.findViewById(R.id.question_text)
        // The prompt comes from onboarding content with no fallback, so it may be empty when that
        // content lacks a prompt.
        elsaCommentView!!.text = onBoardingContent?.screen3Prompt
        // This shows the configured question, which may be null even when questionText fell back
        // to the default; showQuestionText later replaces it with questionText.
        questionView?.text = onBoardingContent?.screen3Question
        recordButton = view.findViewById(R.id.record_button)
        recordButton?.visibility = View.VISIBLE

        recordButton!!.setImageResId(R.drawable.game_mic_selector)
        recordButton!!.setRecorderWavColor(R.color.assessment_recorder_wav_color)

        recordButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                toggleRecording()
            }
        })

        recordButton!!.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                toggleRecording()
                return true
            }
        })

        // The upgrade request is sent and the next page opened at once, without waiting for the
        // server's reply.
        view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            callAccountUpgrade()
            (activity as ElsaOnBoardingV2BaseScreenActivity).showNextPage()
        }

    }

    override fun onStartShowingDotProgress() {
        elsaCommentView?.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        soundPlayer?.onStop()
        // This flag keeps the helper's stop handling to a single run until onResume clears it
        // again.
        if (screenStopped) {
            return
        } else {
            screenStopped = true
            screenHelper?.onActivityStop()
        }
    }

    override fun onTimeOut(showFakeResponse: Boolean): Boolean {
        updateButtonVisibility()
        return false
    }

    private fun clearSpeechPracticeDirectory() {
        FileUtils.clearDirectory(AppDirectoryPath.SPEECH_PRACTICE_DIRECTORY)
    }

    override fun currentGame(): Game {
        // This builds a fixed placeholder game for the onboarding module, used only for tracking
        // and stream setup.
        return Game(LessonModule.ASK_ELSA.module, "", "", -1, GameType.PRONUNCIATION, QuestionType.ONBOARDING, "", null, 0, 0, "")
    }

    override fun getDefaultPhonemes(): MutableList<Phoneme>? {
        return null
    }

    override fun getDefaultStressMarkers(): MutableList<WordStressMarker> {
        return ArrayList<WordStressMarker>()
    }

    override fun getExerciseId(): Int {
        return 0
    }

    override fun getRefAudioUrl(): String {
        return ""
    }

    override fun isScreenStopped(): Boolean {
        return screenStopped
    }

    override fun onStreamFinished(speechRecorderResult: SpeechRecorderResult?) {

        recorderResult = speechRecorderResult
        // The calculator scores the phonemes returned by the recognizer against the current
        // question text; the result is required to be non-null here.
        scoreCalculator = GameScoreCalculator(
            GenericContent(
                questionText, ArrayList(), speechRecorderResult!!.phonemes
            ),
            GameType.PRONUNCIATION, speechRecorderResult
        )
        applyFeedbackSpans()
        // The attempt counter is only increased and is never read elsewhere in this class.
        attemptCount++
        screenHelper?.stopRecording(false)
        searchUiHelper?.hideDotProgress()

        soundPlayer?.playSound(MusicHolder.getRandomScoreMusic(scoreCalculator?.scoreType), SoundPlayer.SoundType.SYSTEM_SOUND, object : SoundPlayer.SoundPlayerCallback {
            override fun onUpdate() {
            }

            override fun onStart() {
            }

            // The sound callback can arrive after the fragment has stopped, so the feedback state
            // is not applied to a screen the user has left.
            override fun onFinished() {
                if (screenStopped) {
                    return
                }

                showScorePercent()
                elsaCommentView?.visibility = View.VISIBLE
                recordButton?.visibility = View.GONE
                feedbackLayout?.visibility = View.VISIBLE
                bottomLayout?.visibility = View.VISIBLE
                satellite?.visibility = View.INVISIBLE
                alienShip?.visibility = View.VISIBLE
                val mainActivity = activity
                if (mainActivity is ElsaOnBoardingV2BaseScreenActivity) {
                    mainActivity.showSkipButton(false)
                }
                updateButtonVisibility()
                // speechRecorderResult was already checked non-null above, so it is read here
                // without a safe call; any lost packet triggers the network warning toast.
                if (speechRecorderResult.lostPackets >= 1) {
                    AlertUtils.showShortToast(getString(R.string.network_connection_alert))
                }
            }
        })

        // The tracker gets any error code passed in the host activity's intent, and an upload
        // speed of 0 when the helper reports none.
        summaryTracker?.onStreamFinished(screenHelper!!.getStreamInitInfo(questionText), questionText, scoreCalculator, speechRecorderResult, (activity as? ElsaOnBoardingV2BaseScreenActivity)?.intent?.getStringExtra("error.code"), screenHelper?.averageUploadSpeed ?: 0)
    }

    private fun callAccountUpgrade() {
        val userService = UserServerClientConfig.getUserServerInterface()
        val accountUpgradeCall =
            userService.accountUpgradeCall(AccountUpgradeBody(recorderResult?.nativeScorePercentage))
        // Both callbacks are empty, so neither a failed nor a successful upgrade changes this
        // screen.
        accountUpgradeCall.enqueue(object : CustomCallback<AccountUpgradeResult?>() {
            override fun response(
                call: Call<AccountUpgradeResult?>, response: Response<AccountUpgradeResult?>
            ) {

            }

            override fun failure(call: Call<AccountUpgradeResult?>, t: Throwable) {

            }
        })
    }

    private fun isRecordingOrChecking(): Boolean {
        return recorderHelper?.isRecording() == true || recorderHelper?.isRecorderChecking() == true
    }

    private fun toggleRecording() {
        val isRecordingOrChecking = isRecordingOrChecking()

        // Starting a new recording first stops any sound still playing, so the score music does
        // not end up in the microphone input.
        if (!isRecordingOrChecking) {
            // Stop the sound player.
            if (soundPlayer?.isPlaying!!) {
                soundPlayer?.onStop()
            }
            questionText?.let {
                GlobalContext.get(GlobalContext.ANALYTICS_TRACKER).recordAskElsaPracticeScreenEvent(it)
            }
            showListeningState()
            screenHelper?.getStreamIdAndStartRecording(questionText, object : ElsaGameIntroFragment.PermissionListener {
                override fun onRecordingPermissionGranted() {
                    elsaCommentView?.text = resources.getString(R.string.i_am_listening)
                }

                override fun onRecordingPermissionDenied() {
                    elsaCommentView?.text = onBoardingContent?.screen3Prompt
                }
            })
        } else {
            // A tap while the recorder is checking, or just after recording began, is ignored;
            // this keeps a double tap from stopping a recording that has barely started.
            if (!recorderHelper?.isRecorderChecking()!!) {
                if (!recorderHelper?.isRecordingJustStarted()!!) {
                    screenHelper?.onUserStoppedRecording(questionText)
                    // The button stays disabled after a manual stop until updateButtonVisibility
                    // turns it back on.
                    recordButton?.isEnabled = false
                }
            }
        }
    }

    private fun showListeningState() {
        // Clearing the previous score and result makes refreshCommentView show the listening
        // prompt instead of the old percentage.
        scoreCalculator = null
        recorderResult = null
        elsaCommentView?.text = resources.getString(R.string.i_am_listening)
        showQuestionText()
    }

    private fun showQuestionText() {
        questionView?.text = questionText
    }

    private fun applyFeedbackSpans() {
        // With no question text or no score there is nothing to colour, so the question view keeps
        // its plain text.
        if (StringUtils.isNullOrEmpty(questionText) || scoreCalculator == null) {
            return
        }

        val length = questionText?.length
        val spannableString = SpannableString(questionText)

        recorderResult?.let { result ->
            result.wordFeedbackResults.forEach {
                if (it.isDecoded) {
                    // A word range may end at or past the last character of the question, so the
                    // underline is clamped to the text length; otherwise setSpan would throw for
                    // an end beyond the string.
                    if (it.endIndex >= length!!) {
                        spannableString.setSpan(UnderlineSpan(), it.startIndex, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        // endIndex is inclusive, so one is added to make the span's exclusive end
                        // cover the last character of the word.
                        spannableString.setSpan(UnderlineSpan(), it.startIndex, it.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        scoreCalculator!!.fullPhonemesWithResult.forEach { phoneme ->
            if (phoneme.startIndex >= 0 && phoneme.startIndex < length!! && phoneme.endIndex >= 0 && phoneme.endIndex < length && phoneme.scoreType != PhonemeScoreType.NO_SCORE) {
                val colorResId = when {
                    phoneme.scoreType == PhonemeScoreType.NORMAL -> R.color.darker_green
                    phoneme.scoreType == PhonemeScoreType.WARNING -> R.color.color_speak_almost
                    else -> R.color.red
                }
                val color = ContextCompat.getColor(activity!!.applicationContext, colorResId)
                // For example, startIndex 0 and endIndex 4 colour characters 0 through 4, because
                // the span end is exclusive.
                spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        questionView?.text = spannableString
    }

    private fun refreshCommentView() {
        if (screenStopped) {
            return
        }

        // While recording or checking, the comment shows the listening text; otherwise it shows
        // the last score or the default prompt.
        if (!isRecordingOrChecking()) {
            dotProgressLayout?.visibility = View.GONE

            if (recorderResult != null) {
                showScorePercent()
            } else {
                elsaCommentView?.text = onBoardingContent?.screen3Prompt
            }
        } else {
            elsaCommentView?.text = resources.getString(R.string.i_am_listening)
        }
    }

    private fun showScorePercent() {
        // Without a result there is no score to show, so the views are left as they are.
        val nativeScorePercentage = recorderResult?.nativeScorePercentage ?: return
        // The formatted percentage is parsed back to an integer; if it does not parse, nothing is
        // updated.
        val roundedScore = ScoreFormatter.getRoundedStringPercent(nativeScorePercentage, false).toIntOrNull()

        roundedScore?.let {
            circularProgressBar?.progress = roundedScore
            val gamePercentageText = TextUtils.concat("$roundedScore%")
            gamePercentageView?.text = gamePercentageText
            // A positive score is placed into the onboarding result template; a zero score shows
            // only the percentage, since the template's placeholder would expect a score worth
            // describing.
            if (roundedScore > 0) {
                val inputStrings = onBoardingContent?.screen3Result ?: ""
                elsaCommentView?.text =
                    String.format(inputStrings, gamePercentageText)
            } else {
                elsaCommentView?.text = gamePercentageText
            }
        }
    }

    fun showMicPermission(mainActivity: ElsaOnBoardingV2BaseScreenActivity) {
        // Ask for permissions.
        mainActivity.showAllRecordingPermissions(object : ScreenBase.PermissionsListener {
            override fun onPermissionsGranted() {
                // onResume is called directly so the stop flag is cleared and the buttons are
                // refreshed after the permission dialog closes.
                onResume()
                summaryTracker?.trackPermissionsRequestedEvent("OK", null, mainActivity.isMicrophonePermissionGranted)
            }

            override fun onPermissionsRejected() {
                onResume()
                AlertUtils.showToast(mainActivity.resources.getString(R.string.no_permission_to_start_recording))
                screenHelper?.trackMicStartFailedEvent("Error", null, mainActivity.isMicrophonePermissionGranted, "Insufficient Permissions", null)
                summaryTracker?.trackPermissionsRequestedEvent("Error", null, mainActivity.isMicrophonePermissionGranted)
            }
        })
    }

    /**
     * Handler interface for the recording permission result.
     */
    interface PermissionListener {
        fun onRecordingPermissionGranted()
        fun onRecordingPermissionDenied()
    }

    override fun updateButtonVisibility() {
        if (screenStopped) {
            return
        }

        refreshCommentView()

        val isRecordingOrChecking = isRecordingOrChecking()
        val isPlayingSound = soundPlayer?.isPlaying

        recordButton?.setImageRes(if (isRecordingOrChecking) R.drawable.advanced_sound_game_mic_recording_selector else R.drawable.elsa_game_intro_mic_selector)
        // The microphone stays disabled while any sound plays, so a new recording cannot overlap
        // playback.
        recordButton?.isEnabled = !isPlayingSound!!
    }

    override fun currentExerciseIndex(): Int {
        return 0
    }

    override fun onStreamFailed(isSocketConnectionError: Boolean) {
    }

    override fun quitLevel() {
    }

    override fun resumeLevel() {
    }

    override fun restartLevel() {
    }

    override fun currentTranscript(): MutableList<TranscriptArpabet>? {
        return null
    }

    fun quit() {
        // Passing true asks the helper to stop as a quit; stopping the sound afterwards makes sure
        // no score music keeps playing once the user leaves.
        screenHelper?.stopRecording(true)
        summaryTracker?.trackQuestionPlayedEvent("Quit")
        soundPlayer?.onStop()
    }
}
