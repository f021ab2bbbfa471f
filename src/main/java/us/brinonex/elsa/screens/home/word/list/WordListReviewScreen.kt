package us.brinonex.elsa.screens.home.word.list

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.game.FinishedGameData
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.prefs.helper.WordListDataPrefsHandler
import us.brinonex.elsa.prefs.model.WordListExerciseEntry

import us.brinonex.elsa.R
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.word.list.adapter.WordListReviewAdapter

class WordListReviewScreen : ScreenBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_list_review)
        val title = findViewById<TextView>(R.id.review_title)
        title.text = intent.getStringExtra("word.list.review.title")
        val button = findViewById<Button>(R.id.review_button)
        button.text = intent.getStringExtra("word.list.review.button.text")
        button.setOnClickListener { finish() }

        val streamResults : FinishedGameData? = GlobalContext.get(GlobalContext.FINISHED_GAME_DATA)
        val prefManager : Preference? = GlobalContext.get(GlobalContext.PREFS)
        var reviewStorage = prefManager?.getWordListDataPrefsHandler()
        if (reviewStorage == null) {
            // If no preference manager is registered or it has no review storage, a storage over
            // the secure preferences is built instead, so reviewStorage is never null below.
            reviewStorage = WordListDataPrefsHandler(Preference.getSecurePrefernces(this))
        }

        val items = mutableListOf<WordListExerciseEntry>()

        streamResults?.let {
            if (it.getResultEntries().isNotEmpty()) {
                streamResults.getResultEntries().forEach {
                    items.add(WordListExerciseEntry(it.getStreamId(), it.getExerciseId(), it.getStreamSentence(), it.getResultPhonemes(), it.getOverallNativeScorePercentage()))
                }
            }
        }

        // The stored items are read here, before any fallback, so totalQuestions is always the
        // stored count, even when the stream supplies the list.
        val reviewItems = reviewStorage.getEntries()

        // Stored review items are used only when the stream results are missing or empty; the two
        // sources are never merged.
        if (items.isEmpty()) {
            items.addAll(reviewStorage.getEntries())
        }

        val wordListReview = findViewById<RecyclerView>(R.id.rv_wordlist_review)
        val wordListAdapter = WordListReviewAdapter(this, items)
        wordListReview.layoutManager = LinearLayoutManager(this)
        wordListReview.adapter = wordListAdapter

        // The first count is what the list shows (stream entries, or stored items when there are
        // none); the second is always the stored count. When the fallback is used, the two are
        // equal.
        trackResultScreenShown(items.size, reviewItems.size)
    }

    private fun trackResultScreenShown(questionPlayed: Int, totalQuestions: Int) {
        val analytics: AnalyticsTracker? = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER)
        analytics?.let {
            val map = HashMap<String, Any>()
            map["Total Questions Played"] = totalQuestions
            map["Questions Played"] = questionPlayed
            analytics.recordEventWithParams(AnalyticsEvent.WORD_LIST_RESULT_SCREEN_SHOWN, map)
        }
    }

    override fun getScreenName(): String {
        return "Event Word List Review Screen"
    }
}
