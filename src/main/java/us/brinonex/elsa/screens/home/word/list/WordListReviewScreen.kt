package us.brinonex.elsa.screens.home.word.list

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.common.analytics.Analytics
import app.core.common.analytics.AnalyticsEvent
import app.core.common.stream.StreamResults
import app.core.common.prefs.PreferenceManager
import app.core.common.prefs.storage.ReviewStorage
import app.core.common.prefs.model.WordReviewItem

import us.brinonex.elsa.R
import us.brinonex.elsa.global.ServiceLocator
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.home.word.list.adapter.WordListAdapter2

class WordListReviewScreen : ScreenBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.word_list_review)
        val title = findViewById<TextView>(R.id.review_title)
        title.text = intent.getStringExtra("word.list.review.title")
        val button = findViewById<Button>(R.id.review_button)
        button.text = intent.getStringExtra("word.list.review.button.text")
        button.setOnClickListener { finish() }

        val streamResults : StreamResults? = ServiceLocator.get(ServiceLocator.STREAM_RESULTS)
        val prefManager : PreferenceManager? = ServiceLocator.get(ServiceLocator.PREFERENCE_MANAGER)
        var reviewStorage = prefManager?.getReviewStorage()
        if (reviewStorage == null) {
            // If no preference manager is registered or it has no review storage, a storage over
            // the secure preferences is built instead, so reviewStorage is never null below.
            reviewStorage = ReviewStorage(PreferenceManager.getSecurePreferences(this))
        }

        val items = mutableListOf<WordReviewItem>()

        streamResults?.let {
            if (it.getEntries().isNotEmpty()) {
                streamResults.getEntries().forEach {
                    items.add(WordReviewItem(it.getStreamId(), it.getScore(), it.getStreamSentence(), it.getResultPhonemes(), it.getOverallScore()))
                }
            }
        }

        // The stored items are read here, before any fallback, so totalQuestions is always the
        // stored count, even when the stream supplies the list.
        val reviewItems = reviewStorage.getReviewItems()

        // Stored review items are used only when the stream results are missing or empty; the two
        // sources are never merged.
        if (items.isEmpty()) {
            items.addAll(reviewStorage.getReviewItems())
        }

        val wordListReview = findViewById<RecyclerView>(R.id.rv_wordlist_review)
        val wordListAdapter = WordListAdapter2(this, items)
        wordListReview.layoutManager = LinearLayoutManager(this)
        wordListReview.adapter = wordListAdapter

        // The first count is what the list shows (stream entries, or stored items when there are
        // none); the second is always the stored count. When the fallback is used, the two are
        // equal.
        trackResultScreenShown(items.size, reviewItems.size)
    }

    private fun trackResultScreenShown(questionPlayed: Int, totalQuestions: Int) {
        val analytics: Analytics? = ServiceLocator.get(ServiceLocator.ONBOARD_ANALYTICS)
        analytics?.let {
            val map = HashMap<String, Any>()
            map["Total Questions Played"] = totalQuestions
            map["Questions Played"] = questionPlayed
            analytics.logEvent(AnalyticsEvent.WORD_LIST_RESULT_SCREEN_SHOWN, map)
        }
    }

    override fun getScreenName(): String {
        return "Event Word List Review Screen"
    }
}
