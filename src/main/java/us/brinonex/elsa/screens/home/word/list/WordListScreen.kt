package us.brinonex.elsa.screens.home.word.list

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.sound.SoundPlayer
import us.brinonex.elsa.config.AppDirectoryPath
import us.brinonex.elsa.screens.helper.WordListEventHelper
import us.brinonex.elsa.gson.GsonFactory
import us.brinonex.elsa.prefs.helper.WordListDataPrefsHandler
import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.LessonData
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3
import us.brinonex.elsa.screens.helper.HomeScreenHelper
import us.brinonex.elsa.screens.home.word.list.adapter.WordListCoreAdapterModel
import us.brinonex.elsa.screens.home.word.list.adapter.WordListCoreAdapter
import us.brinonex.elsa.utils.AlertUtils

class WordListScreen : ScreenBase() {

    private var soundPlayer: SoundPlayer? = null
    private var lessonData: LessonData? = null
    private var progress: WordListDataPrefsHandler? = null
    private var epsPercent: Int = 0
    private var finishedCount: Int = 0
    private var recyclerView: RecyclerView? = null
    private var audioBasePath: String = ""
    private var lastPlayedIndex: Int = -1
    private var progressText: String = ""

    override fun getScreenName(): String = "Event Word List Screen"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wordlist_event_core_screen)

        val json: String? = GlobalContext.get(GlobalContext.LESSON_DATA_HOLDER)

        // The parse result may be null or another type; the safe cast turns either into null, and
        // the check below then closes the screen.
        lessonData = GsonFactory.fromJson("", json, LessonData::class.java) as? LessonData
        val exercises = lessonData?.exercises

        return when {
            // Without exercises there is nothing to list or play, so the screen shows a toast and
            // closes before any views are wired.
            exercises.isNullOrEmpty() -> {
                AlertUtils.showToast(getString(R.string.game_fail_to_start_lesson))
                finish()
            }
            else -> {
                val lessonId = intent.getStringExtra("lesson.id.key")
                val moduleId = intent.getStringExtra("module.id.key")

                // Audio paths are built as the resources directory, then the module id, then the
                // lesson id. For module "m1" and lesson "l2" this gives "<dir>/m1/l2/".
                audioBasePath = "${AppDirectoryPath.APP_MODULES_DIRECTORY_PATH}/$moduleId/$lessonId/"

                soundPlayer = SoundPlayer(this)

                val wordListData = WordListEventHelper(this)
                progress = wordListData.getwordListDataPrefsHandler()
                // Stored results must be loaded before updateProgress and loadWordList read them.
                progress?.checkCurrentDataModel(moduleId, lessonId)

                val titleView = findViewById<TextView>(R.id.title)
                titleView.text = wordListData.getTitle()

                //Adjust title's text size
                if (wordListData.getTitle().contains("\n")) {
                    titleView.setTextSize(15f)
                }

                val texWordList = findViewById<TextView>(R.id.subtitle)
                texWordList.text = wordListData.getSubtitle()

                val sponsorIcon = findViewById<ImageView>(R.id.sponsor_icon)

                if (wordListData.getSponsorIconLink().isNullOrEmpty()) {
                    sponsorIcon.visibility = View.GONE
                } else {
                    Glide.with(this)
                            .load(wordListData.getSponsorIconLink())
                            .into(sponsorIcon)
                }

                val wordListIcon = findViewById<ImageView>(R.id.word_list_icon)

                if (!wordListData.getIconLink().isNullOrEmpty()) {
                    Glide.with(this)
                            .load(wordListData.getIconLink())
                            .into(wordListIcon)
                }

                // Progress runs before any click listener is set, so every logged event carries
                // the current EPS and count.
                updateProgress()

                findViewById<ImageView>(R.id.back_arrow).setOnClickListener {
                    logWordListEvent(epsPercent, finishedCount, "Back")
                    finish()
                }

                val buttonUrl = wordListData.getPrizeLink()
                val buttonLayout = findViewById<LinearLayout>(R.id.button_layout)

                buttonLayout.visibility = when {
                    buttonUrl.isNullOrEmpty() -> View.GONE
                    else -> View.VISIBLE
                }

                // This reads back the visibility set just above, so the link text and its listener
                // are set only when a button URL exists.
                if (buttonLayout.visibility == View.VISIBLE) {
                    val buttonText = findViewById<TextView>(R.id.button_text)
                    buttonText.text = wordListData.getPrizeLinkText()
                    // The existing paint flags are kept, and underline is added on top.
                    buttonText.paintFlags = buttonText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                    buttonText.setOnClickListener {
                        logWordListEvent(epsPercent, finishedCount, "Prize Link")
                        HomeScreenHelper(this).openUrl(buttonUrl)
                    }
                }

                recyclerView = findViewById(R.id.rv_word_list)
                val linearLayoutManager = LinearLayoutManager(this)
                recyclerView?.layoutManager = linearLayoutManager

                val playPhrases = findViewById<Button>(R.id.play_phrases)

                // The layout manager must be set before loadWordList attaches the adapter.
                loadWordList()

                playPhrases.setOnClickListener {
                    logWordListEvent(epsPercent, finishedCount, "Review")
                    // The lesson JSON is put back under the same key before the game screen
                    // starts, so that screen sees this lesson.
                    GlobalContext.bind(GlobalContext.LESSON_DATA_HOLDER, json)
                    val intent = Intent(this, CurriculumGameScreenV3::class.java)

                    intent.putExtra("module.id.key", moduleId)
                    intent.putExtra("lesson.id.key", lessonData?.lessonId)
                    intent.putExtra("order.id.key", lessonData?.order)
                    intent.putExtra("resource.path", "$moduleId/$lessonId")
                    intent.putExtra("lesson.difficulty.key", lessonData?.difficultyLevel)
                    intent.putExtra("is.from.word.list.event", true)
                    intent.putExtra("word.list.review.title", wordListData.getReviewTitle())
                    intent.putExtra("word.list.review.button.text", wordListData.getReviewButtonText())
                    // The extra is left out when no resume point was found, so the game screen
                    // sees no value rather than -1.
                    if (lastPlayedIndex != -1) {
                        intent.putExtra("last.played.index.word.list", lastPlayedIndex)
                    }
                    startActivity(intent)
                }

                val share = findViewById<LinearLayout>(R.id.ll_share)

                share.setOnClickListener {
                    logWordListEvent(epsPercent, finishedCount, "Share")

                    val intent = Intent(this, WordListShareScreen::class.java)
                    intent.putExtra("word.list.icon", wordListData.getIconLink())
                    intent.putExtra("word.list.share.title", wordListData.getShareTitle())
                    intent.putExtra("word.list.share.image.link", wordListData.getShareImageLink())
                    intent.putExtra("word.list.share.image.title", wordListData.getShareImageTitle())
                    intent.putExtra("word.list.share.message", wordListData.getShareMessage())
                    intent.putExtra("word.list.share.button.text", wordListData.getShareButtonText())
                    intent.putExtra("eps", "$epsPercent%")
                    intent.putExtra("word.list.share.finished.count", progressText)
                    intent.putExtra("word.list.share.sponsor.icon.link", wordListData.getSponsorIconLink())
                    intent.putExtra("word.list.share.email.subject", wordListData.getShareEmailSubject())
                    intent.putExtra("word.list.share.deep.link", wordListData.getShareDeepLink())
                    intent.putExtra("word.list.share.name", wordListData.getName())
                    intent.putExtra("word.list.share.facebook.only", wordListData.isFacebookShare())
                    intent.putExtra("word.list.share.facebook.sent.email", wordListData.sentEmailAfterFacebookShare())
                    intent.putExtra("word.list.share.facebook.email.subject", wordListData.getFacebookShareEmailSubject())
                    intent.putExtra("word.list.share.facebook.email.body", wordListData.getFacebookShareEmailBody())
                    startActivity(intent)
                }

                val bgImageUrl = wordListData.getImageLink()

                if (!bgImageUrl.isNullOrEmpty()) {
                    Glide.with(this)
                            .load(wordListData.getImageLink())
                            .into(findViewById<ImageView>(R.id.bg_image))
                }

                // The scroll view starts at the top after all content is bound.
                findViewById<ScrollView>(R.id.scroll_word_list).smoothScrollTo(0, 0)
            }
        }
    }

    private fun loadWordList() {
        // This is reset on every load, so returning from a game recomputes the resume point from
        // fresh stored results.
        lastPlayedIndex = -1
        val lessonContent = lessonData
        return when (lessonContent) {
            null -> {
            }
            else -> {
                val list = mutableListOf<WordListCoreAdapterModel>()
                // Counts only exercises that produce a row. Exercises without speaking content or
                // with an empty sentence are skipped and do not advance it.
                var id = 0
                lessonContent.exercises.forEach {
                    val speakingContent = it.speakingContent
                    if (speakingContent != null) {
                        if (!speakingContent.sentence.isNullOrEmpty()) {
                            val sentence = speakingContent.sentence
                            val scoreData = progress?.getWordEntry(it.id, sentence)
                            // The first word without a stored result becomes the resume point. The
                            // id counts only words added to the list, so it matches the adapter
                            // position rather than the exercise index.
                            if (scoreData == null && lastPlayedIndex == -1) {
                                lastPlayedIndex = id
                            }
                            // The row's audio path is the lesson directory followed by the
                            // exercise's relative audio path.
                            val absAudioFilePath = audioBasePath + speakingContent.audioPath
                            // Words without a stored result show a score of 0 and no phoneme
                            // errors.
                            val score = scoreData?.onsScore ?: 0F
                            val phoneticError = scoreData?.phonemes ?: listOf()
                            list.add(WordListCoreAdapterModel(sentence, absAudioFilePath, score, phoneticError))
                            id++
                        }
                    }
                }

                // The lesson counts as played only when the stored EPS score is above zero. A
                // missing storage object counts as zero.
                val played = (progress?.getScore() ?: 0) > 0

                // Every word already has a result but no score yet: resume at the last exercise
                when {
                    lastPlayedIndex == -1 && !played -> {
                        // If every word has a stored result and the stored EPS score is not
                        // positive, resume falls back to the exercise count minus one. For
                        // example, 6 exercises give index 5.
                        lastPlayedIndex = lessonContent.exercises.size - 1
                    }
                    else -> Unit
                }

                val adapter = WordListCoreAdapter(this, list, soundPlayer, audioBasePath)
                recyclerView?.adapter = adapter
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        logWordListEvent(epsPercent, finishedCount, "Back")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped only if it is still running when the screen is destroyed.
        if (soundPlayer?.isPlaying() == true) {
            soundPlayer?.onStop()
        }
    }

    /**
     * When the screen comes back from the game or share screen, progress and the list are rebuilt
     * from storage.
     */
    override fun onRestart() {
        super.onRestart()
        updateProgress()
        loadWordList()
    }

    private fun updateProgress() {
        // The finished count comes from stored played items, not from the rows in the list, so it
        // can differ from the number of words shown.
        finishedCount = progress?.getEntries()?.size ?: 0
        val allExerciseCount = lessonData?.exercises?.size ?: 0
        val allCompletedText = findViewById<TextView>(R.id.finished_lesson)
        allCompletedText.text = "$finishedCount/$allExerciseCount"

        // EPS is shown only once every exercise has been played. With 5 of 5 finished and a stored
        // score of 80 it shows "80%"; with 4 of 5 it shows "0%".
        epsPercent = when (allExerciseCount) {
            finishedCount -> progress?.getScore() ?: 0
            else -> 0
        }

        findViewById<TextView>(R.id.eps).text = "$epsPercent%"
        // This text is also passed to the share screen, so it must be computed before the share
        // button can be used.
        progressText = "$finishedCount/$allExerciseCount"
        allCompletedText.text = progressText
    }

    fun logWordListEvent(eps: Int, totalQuestions: Int, nextAction: String?) {
        // If no analytics service is registered, nothing is recorded.
        val analytics: AnalyticsTracker = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) ?: return
        val args = HashMap<String, Any?>()
        args["EPS"] = eps
        args["Total Questions Played"] = totalQuestions

        when {
            // The "Next Action" key is added only for a non-empty action.
            nextAction.isNullOrEmpty() -> Unit
            else -> {
                args["Next Action"] = nextAction
            }
        }

        analytics.recordEventWithParams(AnalyticsEvent.WORD_LIST_SHOWN, args)
    }
}
