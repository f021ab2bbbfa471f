/*
 * Holds the list's phrases, a current index, and one GameScreenHelper that records and streams the
 * phrase shown now, with this screen as its callback. The record button starts a recording or
 * stops it. The speech result returns in onStreamFinished, which builds per-phoneme results,
 * writes them onto the phrase's model, sends them to CustomListFirestoreHelper and shows the
 * score. updateButtonVisibility bases the button's enabled state on the dot progress, so the order
 * of hiding the progress and refreshing matters. onStop and onResume pause and resume the helper
 * through the stopped flag.
 */
package us.brinonex.elsa.screens.game.custom.list

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import us.brinonex.elsa.R
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.content.holder.LessonModule
import us.brinonex.elsa.firestore.CustomListFirestoreHelper
import us.brinonex.elsa.firestore.model.CLUserPhrase
import us.brinonex.elsa.firestore.model.CLUserPhraseResult
import us.brinonex.elsa.game.Game
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.game.QuestionType
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.base.GameInterface
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker
import us.brinonex.elsa.screens.game.helper.RecorderHelper
import us.brinonex.elsa.screens.game.helper.SearchScreenUIHelper
import us.brinonex.elsa.screens.home.custom.list.model.UserCLModel
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker

/**
 * Studies a custom list: shows its phrases one at a time, from the first unplayed one; each phrase
 * is recorded and scored by the speech server, and its score is kept on the list's phrase (which
 * the list's rows show) and stored for the user in Firestore. Returns to the list when the last
 * phrase is done.
 */
class PracticeCutomListScreen : ScreenBase(), GameInterface {

    private var phrases: List<UserCLModel> = emptyList()
    private var index = 0
    private var listId: String? = null
    private var phraseText: TextView? = null
    private var progressText: TextView? = null
    private var scoreText: TextView? = null
    private var recordButton: View? = null
    private val recorderHelper = RecorderHelper()
    private var uiHelper: SearchScreenUIHelper? = null
    private var speechHelper: GameScreenHelper? = null
    private var game: Game? = null
    private var stopped = false

    override fun getScreenName(): String = "Practice Custom List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_custom_list_screen)

        // Phrases without clPhrase are dropped first, so the incoming index counts positions in
        // the filtered list.
        phrases = (GlobalContext.get<List<UserCLModel>>(GlobalContext.USER_CREATED_CUSTOM_LIST) ?: emptyList())
                .filter { it.clPhrase != null }
        // Clamped to the list. With 3 phrases, an index of 7 becomes 2. With no phrases the range
        // is 0..0, and the empty check below finishes the screen.
        index = intent.getIntExtra("custom.list.unplayed.phrase.index", 0).coerceIn(0, maxOf(phrases.size - 1, 0))
        listId = intent.getStringExtra("custom.list.id")

        phraseText = findViewById(R.id.tv_practice_phrase)
        progressText = findViewById(R.id.tv_practice_progress)
        scoreText = findViewById(R.id.tv_practice_score)
        findViewById<TextView>(R.id.tv_practice_next).setOnClickListener { showNext() }
        findViewById<TextView>(R.id.tv_practice_close).setOnClickListener { finish() }

        // Returns before game and the helpers exist, which is why they are nullable and every
        // later use is null-safe.
        if (phrases.isEmpty()) {
            finish()
            return
        }

        // A pronunciation game with -1 ids; its only identifier is listId, or an empty string when
        // there is none.
        game = Game(LessonModule.CUSTOM_LIST.module, listId ?: "", "", -1, GameType.PRONUNCIATION,
                QuestionType.NORMAL_QUESTION, "", null, -1, -1, "")
        uiHelper = SearchScreenUIHelper(this, findViewById(android.R.id.content))
        speechHelper = GameScreenHelper(this, GameSummaryTracker(game), SoundPlayer(this), recorderHelper, uiHelper)
        recordButton = findViewById(R.id.record_button)
        recordButton?.setOnClickListener {
            val sentence = currentSentence()
            // When nothing is recording, a tap starts a new recording and hides the previous
            // score.
            if (!recorderHelper.isRecording) {
                scoreText?.visibility = View.INVISIBLE
                speechHelper?.getStreamIdAndStartRecording(sentence)
            } else if (!recorderHelper.isRecorderChecking && !recorderHelper.isRecordingJustStarted) {
                speechHelper?.onUserStoppedRecording(sentence)
                // Stays disabled until the score is in, so a second tap cannot send a second stop.
                recordButton?.isEnabled = false
            }
        }
        showPhrase()
    }

    /**
     * Falls back to an empty string when the phrase is null, although the load filter keeps only
     * entries with clPhrase.
     */
    private fun currentSentence(): String = phrases[index].clPhrase?.phrase ?: ""

    private fun showPhrase() {
        phraseText?.text = phrases[index].clPhrase?.phrase
        progressText?.text = getString(R.string.practice_custom_list_progress, index + 1, phrases.size)
        scoreText?.visibility = View.INVISIBLE
    }

    private fun showNext() {
        if (recorderHelper.isRecording) {
            return
        }
        // Moves to the next phrase, or after the last one returns RESULT_OK and closes. With 4
        // phrases, a tap at index 3 finishes. Taps during a recording are ignored.
        if (index < phrases.size - 1) {
            index++
            showPhrase()
        } else {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onStreamFinished(speechRecorderResult: SpeechRecorderResult) {
        // Recording is stopped and the dot progress hidden before anything else, so the
        // updateButtonVisibility call at the end re-enables the button.
        speechHelper?.stopRecording(false)
        uiHelper?.hideDotProgress()

        val model = phrases[index]
        val phrase = model.clPhrase?.phrase ?: ""
        // toInt drops any fraction, so the stored and shown scores are whole percentages.
        val score = speechRecorderResult.nativeScorePercentage.toInt()
        val results = (speechRecorderResult.phonemes ?: emptyList()).map {
            // endIndex is inclusive, so one is added, and both ends are clamped to the phrase
            // length. Example: for "hello", a phoneme at 3..4 gives "lo", and one at 6..8 gives an
            // empty string instead of throwing.
            CLUserPhraseResult(phrase.substring(minOf(it.startIndex, phrase.length), minOf(it.endIndex + 1, phrase.length)),
                    it.nativenessScore.toDouble(), null, it.scoreType?.name, it.startIndex, it.endIndex)
        }
        // The list's rows read the phrase's user entry and results; the store keeps them for the next visit.
        model.clUserPhrase = CLUserPhrase(model.clPhrase?.phraseId, phrase, score)
        model.phraseResults = results
        CustomListFirestoreHelper.getFireStoreHelper().addResultsToPhrases(listId, model.clPhrase?.phraseId, phrase, score, results)

        // Shown as, for example, 87%, until the next recording or the next phrase hides it.
        scoreText?.text = "$score%"
        scoreText?.visibility = View.VISIBLE
        updateButtonVisibility()
    }

    override fun updateButtonVisibility() {
        if (stopped) {
            return
        }
        // While the answer is being scored the button waits.
        recordButton?.isEnabled = uiHelper?.isDotProgressShowing != true
    }

    /**
     * Timeouts and failures only refresh the button; the phrase and the score stay as they were.
     */
    override fun onTimeOut(evenIfStreamInProgress: Boolean): Boolean {
        updateButtonVisibility()
        return false
    }

    override fun onStartShowingDotProgress() {
        updateButtonVisibility()
    }

    override fun onStreamFailed(isDialogShowing: Boolean) {
        updateButtonVisibility()
    }

    override fun getActivity(): Activity = this

    override fun currentGame(): Game? = game

    override fun currentExerciseIndex(): Int = index

    override fun currentTranscript(): List<TranscriptArpabet>? = null

    /**
     * No reference phonemes, stress markers or audio are given for custom phrases, so the helper
     * gets null for each.
     */
    override fun getDefaultPhonemes(): List<Phoneme>? = null

    override fun getDefaultStressMarkers(): List<WordStressMarker>? = null

    override fun getRefAudioUrl(): String? = null

    override fun quitLevel() {
        finish()
    }

    override fun restartLevel() {
    }

    override fun resumeLevel() {
    }

    override fun isScreenStopped(): Boolean = stopped

    /**
     * The index in the filtered list is also returned as the exercise id.
     */
    override fun getExerciseId(): Int = index

    override fun onStop() {
        super.onStop()
        // The flag makes the helper stop once per stop, and updateButtonVisibility leaves the
        // button alone while the flag is set.
        if (!stopped) {
            stopped = true
            speechHelper?.onActivityStop()
        }
    }

    override fun onResume() {
        super.onResume()
        stopped = false
        // The flag is cleared before this call, so the refresh below can set the button again.
        speechHelper?.onActivityResume()
        updateButtonVisibility()
    }
}
