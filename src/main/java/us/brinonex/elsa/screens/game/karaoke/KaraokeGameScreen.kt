package us.brinonex.elsa.screens.game.karaoke

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.FileDataSource

import us.brinonex.elsa.utils.CustomProgressDialog
import us.brinonex.elsa.utils.DateUtils
import us.brinonex.elsa.utils.TimeConvertor

import us.brinonex.elsa.firebase.model.CovidKaraokeJsonModel
import us.brinonex.elsa.firebase.model.SongMetaData

import us.brinonex.elsa.game.Game
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.game.QuestionType

import java.io.File

import us.brinonex.elsa.screens.game.assessment.AssessmentGameHandler

import us.brinonex.elsa.screens.game.base.KaraokeGameInterface

import us.brinonex.elsa.global.GlobalContext

import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.screens.game.helper.GameScreenHelper
import us.brinonex.elsa.screens.game.helper.GameSummaryTracker
import us.brinonex.elsa.screens.game.helper.RecorderHelper
import us.brinonex.elsa.screens.game.helper.UIHelper

import us.brinonex.elsa.sound.SoundPlayer

import us.brinonex.elsa.R
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.content.holder.LessonModule
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.DotProgressBar

class KaraokeGameScreen : ScreenBase(), KaraokeGameInterface {
    //Intent Params
    private var karaokeId: String? = ""
    private var mediaPath: String? = ""
    private var mediaUrl: String? = ""
    private var jsonKey: String? = ""

    private var progressBar: ProgressBar? = null
    private var topLayout: FrameLayout? = null
    private var centerLayout: LinearLayout? = null
    private var progressAnimation: KaraokeProgressAnimation? = null
    private var progressText: TextView? =  null
    private var happyEmojiView: LottieAnimationView? = null
    private var sadEmojiView : LottieAnimationView? = null

    //Lyrics View
    private var lyricsListView: ListView? = null
    private var lyricsAdapter: KaraokeListAdapter? = null
    private var lyrics: List<SongMetaData>? = null

    private var currentLine: SongMetaData? = null

    //IntentData
    private var karaokeData: CovidKaraokeJsonModel? = null

    //Common Helpers
    private var sessionHelper: RecorderHelper? = null
    private var exerciseHelper: GameSummaryTracker? = null
    private var sessionManager: GameScreenHelper? = null
    private var contentViewHelper: UIHelper? = null
    private var scores: MutableList<ScoreEntry> = mutableListOf()

    private var halfwayReached = false
    private var paused = false
    private var lineHighlighted = false
    private   var cameraMode = false
    private   var progressChanged=false
    private   var progress=0
    private  var player: Player? = null

    // Views
    private var scoreLevelView: TextView? = null
    private var pauseIcon: ImageView? = null
    private var timerView: TextView? = null
    private var loadingStarted = false

    private var dotProgressBar: DotProgressBar? = null
    //Intro Animation variables
    internal var darkLayout: RelativeLayout? = null
    private var lottieView: LottieAnimationView? = null

    private var heartMoreView : LottieAnimationView? = null
    private var heartLessView : LottieAnimationView? = null

    private val handler: Handler = Handler(Looper.getMainLooper())

    private var scoreLevelText: String? = ""

    // The line index is accepted but not kept
    private class ScoreEntry(lineIndex: Int, private val score: Float, private val textLength: Int) {
        fun getTextLength() = textLength
        fun getScore() = score
    }
    /**
     * State is reset and playback requested only when the player's B() check is not already true.
     * The 0% event is logged only at position 0.
     */
    internal fun startPlayback() {
        if (player?.isPlaying != true) {
            // Reset lesson state only when actually starting
            currentLine = null
            scores = mutableListOf()
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            player?.let {
                it.playWhenReady = true
                if (it.currentPosition == 0L) {
                    logEvent(AnalyticsEvent.KARAOKE_PLAY_PROGRRESS, 0)
                }
            }
        }
    }



    private fun updateCurrentLine(position: Long) {
        val newLine = findLineAtTime(position)

        // The highlight toggles over two polls. A change of line (including into a gap, where
        // newLine is null) only clears the old highlight. The next poll then highlights the new
        // line, so a switch lags one polling interval.
        when {
            // New line detected → highlight
            !lineHighlighted && newLine != null -> {
                currentLine = newLine
                val lineIndex = indexOfLine(currentLine)
                if (player?.isPlaying == true) {
                    // The sentence is only started while the player's B() check is true, so a
                    // highlight made while stopped records nothing.
                    sessionManager?.getStreamIdAndStartRecording(currentLine!!.sentence, lineIndex)
                }
                lineHighlighted = true
            }

            // Line changed → remove highlight from old line
            lineHighlighted && currentLine != newLine -> {
                val lineIndex = indexOfLine(currentLine)
                sessionManager?.onUserStoppedRecordingKaraokeMode(lineIndex, false)
                lineHighlighted = false
            }
        }
    }

    /**
     * loadingStarted makes the end-of-playback work run once, even if STATE_ENDED is reported
     * again.
     */
    private fun onPlaybackEnded() {
        if (!loadingStarted) {
                loadingStarted=true
            logEvent(AnalyticsEvent.KARAOKE_PLAY_PROGRRESS, 100)
            val pd = AlertUtils.getCustomProgressDialog(this, getString(R.string.loading))
                pd.show()
            pausePlaybackUi()
            scheduleFinish(pd)
        }
    }

    /**
     * Returns the mean score weighted by line text length, in whole percent, using integer
     * division. For example, scores 80 on a 10-character line and 60 on a 30-character line give
     * (800 + 1800) / 40 = 65. With no entries both sums stay 0, so the result is 0.
     */
    private fun calculateAverageScore(): Int {
        var totalPercentage = 0
        var totalLength = 0
        for (entry in scores) {
            totalPercentage += Math.round(entry.getScore()) * entry.getTextLength()
            totalLength += entry.getTextLength()
        }
        // This branch guards against dividing by zero. totalPercentage is still 0 here whenever no
        // entry was added.
        return if (scores.size == 0 || totalLength == 0) {
            totalPercentage
        } else {
            totalPercentage / totalLength
        }
    }

    override fun isScreenStopped(): Boolean {
        return paused
    }

    override fun currentTranscript(): MutableList<TranscriptArpabet>? {
        return null
    }

    override fun getExerciseId(): Int {
        return 0
    }

    override fun getRefAudioUrl(): String {
        return ""
    }

    override fun restartLevel() {
    }

    override fun onStartShowingDotProgress() {
    }

    override fun quitLevel() {
    }

    override fun resumeLevel() {
    }

     private fun getLineByIndex(index: Int): SongMetaData? {
         lyrics?.forEachIndexed {
                 currentLyricsIndex, lyricsLine ->
             if (index == currentLyricsIndex) {
                 return lyricsLine
             }
         }
         return null
     }

    override fun onStreamFailed(micPermissionIssue: Boolean) {
    }

        /**
         * Only lines with text and a score above zero are kept. A zero-length line would add no
         * weight, and a zero score would drag the average down for lines that yielded no result.
         */
        override fun onStreamFinished(currentLyricsIndex: Int, speechData: SpeechRecorderResult) {
            val line = getLineByIndex(currentLyricsIndex)

            if (line != null &&
                line.sentence.length > 0 &&
                speechData.getNativenessScorePercentageUser() > 0.0f
            ) {
                scores.add(
                    ScoreEntry(
                        currentLyricsIndex,
                        speechData.getNativenessScorePercentageUser(),
                        line.sentence.length
                    )
                )
            }
        }
        override fun updateButtonVisibility() {
        }
        override fun getScreenName(): String {
            return "Karaoke Screen"
        }
        override fun currentGame(): Game {
            return Game(
                LessonModule.KARAOKE.module,
                "",
                "",
                -1,
                GameType.KARAOKE,
                QuestionType.NORMAL_QUESTION,
                "",
                null,
                0,
                0,
                ""
            )
        }
        override fun onTimeOut(micPermissionIssue: Boolean): Boolean {
            return true
        }
        override fun currentExerciseIndex(): Int {
            return indexOfLine(currentLine)
        }
        override fun onStreamFinished(speechData: SpeechRecorderResult) {}
        override fun getDefaultPhonemes(): List<Phoneme>?{
            return null
        }
        override fun getActivity(): Activity {
            return this
        }

    /**
     * Both bounds are inclusive. If lines overlap, the earliest in the list wins. This relies on
     * startMs/endMs having been filled in setUpViews.
     */
    private fun findLineAtTime(position: Long): SongMetaData? {
        if (lyrics == null) return null
        lyrics?.forEachIndexed {
                lineIndex, line ->
            if (position >= lyrics!![lineIndex].startLong &&
                position <= lyrics!![lineIndex].endLong){
                return lyrics!![lineIndex]
            }
        }
        return null
    }

    /**
     * Returns 0 both for the first line and for a null or unknown line, so callers cannot tell
     * these apart.
     */
    private fun indexOfLine(target: SongMetaData?): Int {
        return if (lyrics != null && lyrics!!.contains(target) && lyrics?.contains(target) ?: false) {
            lyrics!!.indexOf(target)
        } else {
            0
        }
    }

    /**
     * This scans displayLines, not lines, and converts their times on every call. It returns -1
     * when the position falls in no display line.
     */
    private fun indexAtTime(position: Long): Int {
        if (karaokeData == null) return -1
        karaokeData?.singalong?.forEachIndexed { lineIndex, line ->
            val start = TimeConvertor().convertToMillis(line.startTime)
            val end = TimeConvertor().convertToMillis(line.endTime)
            if (position in start..end) {
                return lineIndex
            }
        }
        return -1
    }

    private fun updateLayoutWeights() {
        topLayout = findViewById(R.id.top_layout)
        centerLayout = findViewById(R.id.center_layout)
        // The two weights always add to 1: 45/55 in camera mode, 30/70 otherwise.
        val topParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0 // Height set to 0 because we use weight
        )
        val centerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0 // Height set to 0 because we use weight
        )
        if (cameraMode) {
            topParams.weight = 0.45f   // 45% for top
            centerParams.weight = 0.55f // 55% for center
        } else {
            topParams.weight = 0.3f    // 30% for top
            centerParams.weight = 0.7f  // 70% for center
        }
        topLayout?.setLayoutParams(topParams)
        centerLayout?.setLayoutParams(centerParams)
    }

    private fun showEmojiAnimation(rawId: Int,isSad: Boolean) {
        if (isSad) {
            happyEmojiView?.visibility = View.GONE
            sadEmojiView?.visibility = View.VISIBLE
            sadEmojiView?.setAnimation(rawId)
            sadEmojiView?.playAnimation()
        }else {
                happyEmojiView?.visibility = View.VISIBLE
                sadEmojiView?.visibility = View.GONE
                happyEmojiView?.setAnimation(rawId)
                happyEmojiView?.playAnimation()
        }
    }

    private fun updateProgress(progressValue: Int) {
        if (progress!= progressValue) {
            progressChanged=true
            progress = progressValue
            progressText?.setText(TextUtils.concat(progress.toString() + "%"))
            progressAnimation?.applyAnimation(progress.toFloat(), progressValue.toFloat())
            progressAnimation?.setDuration(1000)
            progressBar?.startAnimation(progressAnimation)

            // Below 50 the "less" heart and sad emoji show. 50 and above get the "more" heart and
            // happy emoji.
            if (progress < 50) {
                heartLessView?.visibility = View.VISIBLE
                heartMoreView?.visibility = View.GONE
                heartMoreView?.pauseAnimation()
                heartLessView?.playAnimation()
                showEmojiAnimation(us.brinonex.elsa.R.raw.kiss_emoji_anim, true)
            } else {
                showEmojiAnimation(us.brinonex.elsa.R.raw.love_emoji_anim, false)
                heartLessView?.visibility = View.GONE
                heartMoreView?.visibility = View.VISIBLE
                heartMoreView?.playAnimation()
                heartLessView?.pauseAnimation()
            }
        }

        // Check if no results yet and currently playing
        if (scores.isEmpty() && player?.isPlaying!! && !progressChanged && currentLine != null) {
    dotProgressBar?.visibility = View.VISIBLE
            updateScoreLevelText(progressValue)
        return
        }

        // Otherwise hide dot progress
        dotProgressBar?.visibility = View.GONE
        updateScoreLevelText(progressValue)
    }

    /**
     * The level text is computed every time but only shown once at least one score exists.
     */
    private fun updateScoreLevelText(value: Int) {
        scoreLevelText = AssessmentGameHandler.getNativeScoreLevel(this, value.toFloat())
        if (scores.isNotEmpty()) {
            scoreLevelView?.text = scoreLevelText
        }
    }

    /**
     * Closes the screen after a 1 s delay. finishAfterLoading skips everything if the screen was
     * already closed meanwhile.
     */
    private fun scheduleFinish(pd: CustomProgressDialog) {
        Handler(Looper.getMainLooper()).postDelayed({
            finishAfterLoading(pd)
        }, 1000)
    }

    private fun finishAfterLoading(pd: CustomProgressDialog) {
        if (!isActivityClosed()) {
            if (pd.isShowing) {
                pd.dismiss()
            }
            finish()
        }
    }

    private fun playIntroAnimation() {
        lottieView?.playAnimation() // Start the Lottie animation
        lottieView?.addAnimatorListener(IntroEndListener(this))
    }

    /**
     * The loop re-posts itself every 700 ms only while the player's B() check holds. Once that
     * fails, polling stops until onPlaybackStarted runs again.
     */
    private fun startPositionPolling() {
        // 1. Define the Runnable as a standalone variable
        // so we can reference it both for starting and for repeating.
        val pollingRunnable = object : Runnable {
            override fun run() {
                val currentPlayer = player
                if (currentPlayer != null && currentPlayer.isPlaying) {
                    updatePosition(currentPlayer.currentPosition)
        // 2. Post itself again to keep polling
        // while playback goes on.
                    handler.postDelayed(this, 700)
                }
            }
        }
        // 3. Start the loop immediately with 0 delay.
        handler.postDelayed(pollingRunnable, 0)
    }
    
    
    private fun onPlaybackStarted() {
        startPositionPolling()
    }
    private fun hideEmojiViews() {
        heartLessView?.setVisibility(View.GONE)
        heartMoreView?.setVisibility(View.GONE)
    }

    private fun resetCurrentLine() {
        if (lineHighlighted) {
            sessionManager?.onUserStoppedRecordingKaraokeMode(indexOfLine(currentLine), true)
            lineHighlighted = false
        }
    }
    private fun pausePlaybackUi() {
        resetCurrentLine()
        hideEmojiViews()
    }

    /**
     * Without an analytics tracker nothing is logged. Empty ids and URLs are left out of the
     * params.
     */
    private fun logEvent(event: AnalyticsEvent, playbackProgress: Int?) {
            val logger: AnalyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) ?: return
            val params: MutableMap<String, Any?> = mutableMapOf()
            if (!mediaUrl.isNullOrEmpty()) {
                params["Video"] = mediaUrl
            }
            if (!karaokeId.isNullOrEmpty()) {
                // For example, an id "abc" is sent as "abc_hud".
                params["From"] = "${karaokeId}_hud"
            }
            params["Mode"] = if (cameraMode) "Camera" else "Music"
        when (event) {
            AnalyticsEvent.KARAOKE_PLAY_BUTTON_PRESS -> logger.recordEventWithParams(event, params)
            AnalyticsEvent.KARAOKE_PLAY_PROGRRESS ->{
                playbackProgress?.toString()?.run {
                    params["Progress"] = this.toInt()
                }
                logger.recordEventWithParams(event, params)
            }
            else->{}
        }
    }

    private fun updatePosition(currentPositionMs: Long) {
        // The halfway event fires at most once per screen, because halfwayReached is never
        // cleared.
        if (player != null && currentPositionMs > player!!.duration / 2 && !halfwayReached) {
            halfwayReached = true
            logEvent(AnalyticsEvent.KARAOKE_PLAY_PROGRRESS, 50)
        }
        updateCurrentLine(currentPositionMs)

        // Smooth scroll to current line
        indexAtTime(currentPositionMs).takeIf { it != -1 }?.let { targetPosition ->
            lyricsListView?.smoothScrollToPositionFromTop(
                targetPosition,
                0,
                350
            )
        }
        lyricsAdapter?.notifyTime(currentPositionMs)
        timerView?.text = player?.let { DateUtils.formatDuration(it.contentDuration - currentPositionMs, false) }
        // The score shown is recomputed from all entries on every poll.
        val progressValue = calculateAverageScore()
        updateProgress(progressValue)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the layout file for this screen
        setContentView(R.layout.activity_karaoke_game_screen)

        karaokeId = intent.getStringExtra("karaoke.id")
        mediaUrl = intent.getStringExtra("karaoke.media.url")
        jsonKey = intent.getStringExtra("karaoke.json.key")
        mediaPath = intent.getStringExtra("karaoke.media.path")

        karaokeData = GsonFactory.fromJson(jsonKey, CovidKaraokeJsonModel::class.java) as? CovidKaraokeJsonModel

        // Both lines and displayLines must be non-empty. Otherwise the screen closes before any
        // helper or view is set up.
        if (karaokeData == null || karaokeData?.exercises.isNullOrEmpty() || karaokeData?.singalong.isNullOrEmpty()) {
            AlertUtils.showToast(getString(R.string.failed_to_load_lesson))
            finish()
            return
        }
        // Initialize helpers only after successful data load
            exerciseHelper = GameSummaryTracker(currentGame())
            sessionHelper = RecorderHelper(true)
            contentViewHelper = UIHelper(this, findViewById(android.R.id.content))
            contentViewHelper?.setKaraokeGame()
            sessionManager = GameScreenHelper(this, exerciseHelper, SoundPlayer(this), sessionHelper, contentViewHelper)

            dotProgressBar = findViewById<DotProgressBar>(R.id.progress_dot_bar)
            dotProgressBar?.setDotsCount(3)
            dotProgressBar?.visibility =View.GONE
            darkLayout = findViewById(R.id.rl_dark)
            lottieView = findViewById(R.id.lottie)

            // Show the dark overlay until the intro animation ends
            darkLayout?.visibility = View.VISIBLE
            // The dark overlay stays up until the intro finishes. If the screen is not ready, a
            // cancel closes it instead of playing the intro.
            if (this.isRecordingPermissionsGranted()) {
                playIntroAnimation()
            } else {
                showAllRecordingPermissions(object : ScreenBase.PermissionsListener {
                    override fun onPermissionsGranted() {
                        playIntroAnimation()
                    }
                    override fun onPermissionsRejected() {
                        closeScreen()
                    }
                })
            }
    }

     /**
      * The sentence highlight is cleared before the player and session are released.
      */
     override fun onDestroy() {
        super.onDestroy()

            paused = true
          pausePlaybackUi()
            player?.release()
            sessionManager?.onActivityStop()
    }

    override fun onPause() {
        super.onPause()
        paused = true
         dotProgressBar?.visibility =View.GONE

        // Pausing goes through the pause icon's click handler, so the icon image, UI reset and
        // player state change together.
        if (player != null && player?.isPlaying == true) {
            pauseIcon?.callOnClick()
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    private fun createPlayer(playerView: PlayerView, file: File): SimpleExoPlayer {
        val trackSelector = DefaultTrackSelector()
        val loadControl: DefaultLoadControl = DefaultLoadControl()

        val renderersFactory: DefaultRenderersFactory = DefaultRenderersFactory(this)


        val dataSourceFactory: FileDataSource.Factory = FileDataSource.Factory()
        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.fromFile(file))

        val simpleExoPlayer = SimpleExoPlayer.Builder(this, renderersFactory)
            .setTrackSelector(trackSelector).setLoadControl(loadControl).build()
        simpleExoPlayer.prepare(mediaSource)

        simpleExoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                pausePlaybackUi()
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when(playbackState) {
                    Player.STATE_ENDED ->{
                        onPlaybackEnded()
                    }
                    Player.STATE_READY ->{
                        onPlaybackStarted()
                    }
                }
            }
        })

        playerView.setPlayer(simpleExoPlayer)

        return simpleExoPlayer
    }

    internal fun setUpViews() {
        val closeIcon: ImageView = findViewById(R.id.close_icon)
        closeIcon.setOnClickListener { onCloseClicked(it) }

        val primaryPlayer: PlayerView = findViewById(R.id.primary_player)
        primaryPlayer.setVisibility(if (cameraMode) View.GONE else View.VISIBLE)
        val secondPlayer: PlayerView = findViewById(R.id.secondary_player)
        secondPlayer.setVisibility(if (cameraMode) View.VISIBLE else View.GONE)

        val secondPlayerLayout: CardView = findViewById(R.id.secondary_player_layout)
        secondPlayerLayout.setVisibility(if (cameraMode) View.VISIBLE else View.GONE)

        updateLayoutWeights()
       // The player is bound to whichever view cameraMode made visible above.
       player = createPlayer(if (cameraMode) secondPlayer else primaryPlayer, File(mediaPath))
        pauseIcon = findViewById(R.id.pause_icon)
        val pauseLayOut: LinearLayout = findViewById(R.id.record_status_layout)

        pauseLayOut.setOnClickListener { onPauseIconClicked(pauseLayOut) }
        pauseIcon?.setOnClickListener { onPlayToggled(secondPlayer, primaryPlayer, it) }

        timerView = findViewById(R.id.timer_view)

        lyrics = karaokeData?.exercises
        // startMs/endMs must be set here before playback starts, because polling reads them
        // through findLineAtTime.
        lyrics?.forEachIndexed {
                lyricLineIndex, lyricLineData  ->
            lyricLineData.startLong = TimeConvertor().convertToMillis(lyricLineData.startTime)
            lyricLineData.endLong = TimeConvertor().convertToMillis(lyricLineData.endTime)
        }

        val secondaryLyrics = karaokeData?.singalong

        secondaryLyrics?.forEachIndexed {
                lyricLineIndex, lyricLineData  ->
            lyricLineData.startLong = TimeConvertor().convertToMillis(lyricLineData.startTime)
            lyricLineData.endLong = TimeConvertor().convertToMillis(lyricLineData.endTime)
        }
        lyricsListView=findViewById(R.id.rv_lyrics)
        lyricsAdapter = secondaryLyrics?.let {
            KaraokeListAdapter(
                this,
                secondaryLyrics,
                lyricsListView!!
            )
        }
        lyricsListView?.adapter = lyricsAdapter
        // The list is disabled so that scrolling only follows the playback position.
        lyricsListView?.isEnabled = false
        progressText =  findViewById(R.id.tv_progress)
        progressBar = findViewById(R.id.game_progress_bar)
        progressBar?.progress = 0
        progressBar?.max = 100
        progressAnimation =  KaraokeProgressAnimation(progressBar)

        heartMoreView = findViewById(R.id.lottie_heart_more)
        heartLessView = findViewById(R.id.lottie_heart_less)
        sadEmojiView =   findViewById(R.id.lottie_sad_imojie)
        happyEmojiView =  findViewById(R.id.lottie_happy_imojie)

        heartMoreView?.visibility = View.GONE
        heartLessView?.visibility = View.GONE
        val sadIndex = findViewById<ImageView>(R.id.sad_index)
        val happyIndex = findViewById<ImageView>(R.id.happy_index)
        scoreLevelView = findViewById<TextView>(R.id.score_level)
    }

    fun closeScreen() {
        finish()
    }

    private fun onCloseClicked(view: View) {
        closeScreen()
    }

    private fun onPauseIconClicked(view: View) {
        pauseIcon?.callOnClick()
    }

    private fun onPlayToggled(
        secondPlayer: PlayerView,
        primaryPlayer: PlayerView,
        pauseView: View
    ) {
        // The same camera-mode choice as in setUpViews picks the player being toggled.
        val videoPlayer = if (cameraMode) secondPlayer.getPlayer() else primaryPlayer.getPlayer()
        val isPlaying = videoPlayer!!.isPlaying
        videoPlayer.playWhenReady = !isPlaying
        if (isPlaying) {
            pausePlaybackUi()
        } else {
            onPlaybackStarted()
        }
        // Only presses that start playback are logged.
        if (!isPlaying) {
            logEvent(AnalyticsEvent.KARAOKE_PLAY_BUTTON_PRESS, null)
        }
        pauseIcon?.setImageResource(
            if (isPlaying) us.brinonex.elsa.R.drawable.karaoke_video_play
            else us.brinonex.elsa.R.drawable.karaoke_video_pause
        )
    }

}
