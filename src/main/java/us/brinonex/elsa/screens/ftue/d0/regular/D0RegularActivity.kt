package us.brinonex.elsa.screens.ftue.d0.regular

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.R
import us.brinonex.elsa.content.holder.LocalLesson
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.ftue.d0.FTUED0Helper
import us.brinonex.elsa.screens.helper.LessonSessionHandler
import us.brinonex.elsa.utils.LocaleHelper
import us.brinonex.elsa.global.GlobalContext

/**
 * Day-zero lesson list: it highlights the next unplayed lesson, shows a progress bar and a
 * matching message, and shows a one-time finished screen on return.
 */
class D0RegularActivity : ScreenBase() {

    var lessonSession: LessonSessionHandler? = null
    lateinit var selectedDisplayLanguageCode: String
    private var lessonRepository: FTUED0Helper? = null
    private var recyclerView: RecyclerView? = null
    private var lessons: MutableList<RegularListData>? = null
    private var gameType = GameType.PRONUNCIATION
    /**
     * Remembers whether the list was already complete, so the finished screen shows only on a
     * change to complete and not on every restart.
     */
    private var finishedShown = false

    companion object {
        // Lets the delayed hide task refresh the list
        fun refreshScreen(activity: D0RegularActivity) {
            activity.refreshContent()
        }
    }

    override fun getScreenName(): String {
        return "FTUE D0 Version A Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.d0_v_regular_screen_activity)
        lessonSession = GlobalContext.get(GlobalContext.LESSON_SESSION_HANDLER)
        selectedDisplayLanguageCode = LocaleHelper.getSelectedDisplayLanguageCode(this)
        lessonRepository = FTUED0Helper(GlobalContext.get(GlobalContext.PREFS))
        recyclerView = findViewById(R.id.rv_d0_game)
        val scrollView = findViewById<NestedScrollView>(R.id.ns_do)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        refreshLessons(false)
        scrollView.post {
            scrollView.fling(0)
            scrollView.smoothScrollTo(0, 0)
        }
    }

    /**
     * Assessment rows are skipped, so an unfinished assessment never blocks completion; an empty
     * or null list counts as not finished.
     */
    private fun allLessonsFinished(): Boolean {
        if (!lessons.isNullOrEmpty()) {
            lessons?.forEach {
                if (!(it.gameType == GameType.ASSESSMENT) && !it.isPlayed) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Only the first unplayed lesson is highlighted, and its game type drives the message; a null
     * isPlayed counts as unplayed.
     */
    private fun buildLessonList(): MutableList<RegularListData> {
        val allLessons: List<LocalLesson> = lessonRepository?.getAllLessons() ?: listOf()
        val regularLessonList = mutableListOf<RegularListData>()
        var isAnyPlayable = false
        allLessons.forEach { lesson ->
            var isPlayable = false
            if (lesson.isPlayed != true && !isAnyPlayable) {
                gameType = lesson.gameType
                isAnyPlayable = true
                isPlayable = true
            }
            regularLessonList.add(
                RegularListData(
                    gameType = lesson.gameType,
                    lessonId = lesson.lessonId,
                    moduleId = lesson.moduleId,
                    isPlayed = lesson.isPlayed,
                    highlight = isPlayable,
                    lessonTitle = lesson.titleI18n?.get(selectedDisplayLanguageCode)
                )
            )
        }
        // With every lesson played, the message switches to the assessment text even when no
        // assessment row is added.
        if (!isAnyPlayable) {
            gameType = GameType.ASSESSMENT
        }
        lessonRepository?.let {
            // The assessment row is appended last and highlighted only when no lesson is still
            // playable.
            if (!it.isAssessmentTestPlayed()) {
                regularLessonList.add(
                    RegularListData(
                        gameType = GameType.ASSESSMENT,
                        lessonId = "assessment",
                        moduleId = "assessment",
                        isPlayed = false,
                        highlight = !isAnyPlayable,
                        lessonTitle = getString(R.string.d0_find_your_pronunciation)
                    )
                )
            }
        }
        return regularLessonList
    }

    private fun refreshContent() {
        // Recomputed on each refresh, so a later return shows the finished screen only if the list
        // went from incomplete to complete.
        finishedShown = allLessonsFinished()
        val adapter = D0RegularListAdapter(this, lessonRepository, lessons)
        recyclerView?.adapter = adapter
        updateProgressBar(lessons)
        updateMessage()
    }

    /**
     * The image follows the position of the highlighted row; a three-row list uses the three-slot
     * images. With no highlighted row, or one past index 3, the image stays as it was.
     */
    private fun updateProgressBar(lessons: MutableList<RegularListData>?) {
        val progressBar = findViewById<ImageView>(R.id.iv_bar)
        if (lessons != null) {
            val count = lessons.size
            for (index in 0 until lessons.size) {
                if (lessons[index].highlight) {
                    when (index) {
                        0 -> {
                            when (count) {
                                3 -> progressBar.setImageResource(R.drawable.d0_d7_3_slots_bar_1)
                                else -> progressBar.setImageResource(R.drawable.d0_va_cta_1_bar)
                            }
                        }

                        1 -> {
                            when (count) {
                                3 -> progressBar.setImageResource(R.drawable.d0_d7_3_slots_bar_2)
                                else -> progressBar.setImageResource(R.drawable.d0_va_cta_2_bar)
                            }
                        }

                        2 -> {
                            when (count) {
                                3 -> progressBar.setImageResource(R.drawable.d0_d7_3_slots_bar_3)
                                else -> progressBar.setImageResource(R.drawable.d0_va_cta_3_bar)
                            }
                        }

                        3 -> progressBar.setImageResource(R.drawable.d0_va_cta_4_bar)
                    }
                }
            }
        }
    }

    private fun updateMessage() {
        val messageView = findViewById<TextView>(R.id.chat_message)
        // gameType must already be set by buildLessonList, because this reads the field and not
        // the list.
        when (gameType) {
            GameType.PRONUNCIATION, GameType.PRONUNCIATION_LINKAGE, GameType.PRONUNCIATION_DROPPAGE ->
                messageView.text = getString(R.string.d0_version_a_pronunciation_message)

            GameType.WORD_STRESS ->
                messageView.text = getString(R.string.d0_version_a_stress_message)

            GameType.SENTENCE_STRESS ->
                messageView.text = getString(R.string.d0_version_a_intonation_message)

            GameType.LISTEN_AUDIO2TEXT, GameType.LISTEN_TEXT2AUDIO ->
                messageView.text = getString(R.string.d0_version_a_listening_message)

            GameType.CONVERSATION, GameType.VIDEO_CONVERSATION, GameType.CONVERSATION_LINKAGE, GameType.CONVERSATION_DROPPAGE ->
                messageView.text = getString(R.string.d0_version_a_conversation_message)

            GameType.ASSESSMENT ->
                messageView.text = getString(R.string.d0_version_a_assessment_message)

            // These game types show an empty message, while unlisted types fall back to the
            // pronunciation text.
            GameType.VIDEO_ONLY, GameType.UNSCRAMBLE_WORD,
            GameType.MISSING_CHARACTER ->
                messageView.text = ""

            else ->
                messageView.text = getString(R.string.d0_version_a_pronunciation_message)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun refreshLessons(showFinishedScreen: Boolean) {
        // The list is rebuilt first, so the finished check below sees lessons played since the
        // screen was last shown.
        lessons = buildLessonList()
        //Check if all lessons finished.
        if (showFinishedScreen) {
            // The finished check runs only on return from another screen, so the first load never
            // shows the overlay.
            if (!finishedShown && allLessonsFinished()) {
                val allTaskFinishedView = findViewById<LinearLayout>(R.id.lessons_finished_screen)
                //Consume any touch event while the finished screen is shown
                allTaskFinishedView.setOnTouchListener { _, _ -> true }
                allTaskFinishedView.visibility = View.VISIBLE
                finishedShown = true
                // The finished flags are cleared and the screen is marked shown right away, before
                // the delayed hide runs.
                with(lessonRepository) {
                    this?.updateTodaysLessonsCompletedFlag(true)
                }
                //With assessment results the screen closes after the finished screen, otherwise the list refreshes.
                val hasResults = hasAssessmentResults()
                // The overlay stays up for 2300 ms. The destroyed check keeps the hide task from
                // touching views or finishing an activity that has already gone.
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (!isActivityClosed()) {
                            runOnUiThread(
                                HideFinishedScreen(
                                    allTaskFinishedView, hasResults, this@D0RegularActivity
                                )
                            )
                        }
                    }, 2300
                )
            } else {
                // Content is refreshed at once only when no overlay is shown; with the overlay,
                // the list refreshes after it hides, or the screen closes.
                refreshContent()
            }
        } else {
            refreshContent()
        }
    }

    override fun onRestart() {
        super.onRestart()
        refreshLessons(true)
    }

    // False only when the profile reports an empty list of assessment tests
    fun hasAssessmentResults(): Boolean {
        val assessmentState =
            GlobalContext.get(GlobalContext.PREFS)?.userState
        val tests =
            assessmentState?.assessmentTests
        // A missing profile, assessment state or test list counts as having results; only an empty
        // list returns false.
        return tests?.isEmpty() != true
    }

    data class RegularListData(
        val gameType: GameType?,
        val lessonId: String,
        val moduleId: String,
        val isPlayed: Boolean,
        val highlight: Boolean,
        val lessonTitle: String?
    )
}
