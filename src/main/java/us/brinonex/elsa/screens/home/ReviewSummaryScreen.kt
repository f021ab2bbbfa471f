package us.brinonex.elsa.screens.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker

import helper.StringUtils

import us.brinonex.elsa.global.GlobalContext

import wordbank.WordBankData
import wordbank.WordBankData.WordBankStatus

import practice.PhraseAttemptLauncher
import practice.PhraseSelector

import phrase.PhraseItem

import review.ReviewItemType
import us.brinonex.elsa.screens.home.model.ReviewSummaryItem
import review.WordListItem

import us.brinonex.elsa.R
import us.brinonex.elsa.screens.base.ScreenBase

import us.brinonex.elsa.screens.home.adapters.ReviewSummaryAdapter

/**
 * Splits the last session's words into mastered and difficult lists, shows counts and lists, and
 * offers another round when phrases remain.
 */
class ReviewSummaryScreen : ScreenBase() {
    private var loadingAnimation: View? = null
    private var masteredText: TextView? = null
    private var difficultText: TextView? = null
    private var closeButton: ImageView? = null
    private var wordList: MutableList<WordListItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.review_summary_screen_layout)

        loadingAnimation = findViewById(R.id.content_loading_animation)
        masteredText = findViewById(R.id.tv_mastered)
        difficultText = findViewById(R.id.tv_difficult)
        closeButton = findViewById(R.id.close_button)

        val masteredCountText = findViewById<TextView>(R.id.mastered_words_count_text)
        val difficultyWordsCountText = findViewById<TextView>(R.id.difficult_words_count_text)
        val recyclerView = findViewById<RecyclerView>(R.id.learned_exercises_list_view)
        val reviewMoreButton = findViewById<TextView>(R.id.review_more_words)

        // set layout for recyclerview
        recyclerView.layoutManager = LinearLayoutManager(this)

        val phraseLauncher = GlobalContext.get<PhraseAttemptLauncher>(GlobalContext.PHRASE_ATTEMPT)
        val wordBank = GlobalContext.get<WordBankData>(GlobalContext.WORD_BANK)

        var additionalPracticePhrases: MutableList<PhraseItem>? = null
        // if no more phrases are left to practice, button text change to "done" else "review more words"
        if (wordBank != null) {
            // Review sessions offer mastered words again, while other sessions offer words that
            // need work; a null result becomes an empty list.
            additionalPracticePhrases = wordBank.phrasesByStatus(
                if (phraseLauncher != null && phraseLauncher.isReviewSession())
                    WordBankStatus.MASTERED else WordBankStatus.NEEDED_WORK
            ) ?: mutableListOf()

            // Without a launcher there is nothing to start, so the list is emptied and the button
            // shows "done".
            additionalPracticePhrases = if (phraseLauncher != null) {
                PhraseSelector(null).select(additionalPracticePhrases)
            } else {
                mutableListOf()
            }

            if (additionalPracticePhrases.isNullOrEmpty()) {
                reviewMoreButton.text = getString(R.string.done)
                reviewMoreButton.setOnClickListener { onDoneClicked(this) }
            } else {
                reviewMoreButton.text = getString(R.string.review_more_words)
                reviewMoreButton.setOnClickListener {
                    onReviewMoreClicked(
                        additionalPracticePhrases,
                        phraseLauncher,
                        this
                    )
                }
            }
        }

        // Without a launcher the summary is empty and both counts show 0.
        wordList = phraseLauncher?.wordItems ?: mutableListOf()
        val reviewList = mutableListOf<ReviewSummaryItem>()

        val masteredPhrases = mutableListOf<PhraseItem>()
        val difficultyPhrases = mutableListOf<PhraseItem>()

        wordList.forEach {
            // Only an explicit true counts as mastered; null or false go to difficult, and items
            // with no phrase are skipped.
            if (it.mastered == true) {
                it.phrase?.let { exercise -> masteredPhrases.add(exercise) }
            } else {
                it.phrase?.let { exercise -> difficultyPhrases.add(exercise) }
            }
        }
        // Reports the counts before the lists are built; session end comes from the launcher using
        // the mastered count.
        trackWordBankSummary(
            AnalyticsEvent.WORD_BANK_REVIEW_SUMMARY_SHOWN, phraseLauncher?.isReviewSession() ?: false, masteredPhrases.size,
            difficultyPhrases.size, phraseLauncher?.isSessionEnd(masteredPhrases.size) ?: false
        )

        val newWordsLearned = masteredPhrases.size

        if (newWordsLearned > 0) {
            masteredCountText.text = newWordsLearned.toString()
            masteredText?.text = StringUtils.withCount(newWordsLearned, getString(R.string.mastered_words))
            // add intro item
            val introItem = ReviewSummaryItem(
                ReviewItemType.HEADER_TITLE,
                header = if (difficultyPhrases.isNotEmpty()) getString(R.string.great_work) else getString(
                    R.string.amazing
                ),
                subTitle = if (difficultyPhrases.isNotEmpty()) {
                    StringUtils.withCount(
                        masteredPhrases.size,
                        getString(R.string.you_just_mastered_words, "${masteredPhrases.size}")
                    )
                } else {
                    getString(R.string.you_mastered_all_words)
                },
                headerImage = R.drawable.review_summary_header_image,
                phrase = null,
                isFirst = null,
            )
            reviewList.add(introItem)

            // add mastered words
            masteredPhrases.forEachIndexed { index, exercseItem ->
                reviewList.add(
                    ReviewSummaryItem(
                        ReviewItemType.LEARNED_EXERCISE,
                        header = null,
                        subTitle = null,
                        headerImage = null,
                        phrase = exercseItem,
                        isFirst = index == 0,
                    )
                )
            }
        } else {
            // With nothing mastered, the count is still shown but no mastered header or rows are
            // added.
            masteredCountText.text = 0.toString()
            masteredText?.text = StringUtils.withCount(0, getString(R.string.mastered_words))
        }

        val difficultyCount = difficultyPhrases.size

        if (difficultyCount > 0) {
            difficultyWordsCountText.text = difficultyCount.toString()
            difficultText?.text = StringUtils.withCount(difficultyCount, getString(R.string.difficult_words_remaining))

            val difficultWordsHeader = StringUtils.withCount(
                difficultyCount,
                getString(R.string.you_still_have_dufficult_words, "${difficultyPhrases.size}")
            )
            reviewList.add(
                ReviewSummaryItem(
                    ReviewItemType.HEADER_TITLE,
                    header = getString(R.string.keep_trying),
                    subTitle = difficultWordsHeader,
                    headerImage = null,
                    phrase = null,
                    isFirst = null,
                )
            )
            difficultyPhrases.forEachIndexed { index, exercseItem ->
                reviewList.add(
                    ReviewSummaryItem(
                        ReviewItemType.LEARNED_EXERCISE,
                        header = null,
                        subTitle = null,
                        headerImage = null,
                        phrase = exercseItem,
                        isFirst = index == 0,
                    )
                )
            }
        } else {
            difficultyWordsCountText.text = 0.toString()
            difficultText?.text = StringUtils.withCount(0, getString(R.string.difficult_words_remaining))
        }
        recyclerView.adapter = ReviewSummaryAdapter(this, reviewList)
        closeButton?.setOnClickListener { onCloseButtonClicked(this) }
    }

    private fun onDoneClicked(activity: ReviewSummaryScreen) {
        activity.finish()
    }

    private fun onReviewMoreClicked(
        additionalPracticePhrases: MutableList<PhraseItem>?, phraseLauncher: PhraseAttemptLauncher?,
        activity: ReviewSummaryScreen
    ) {
        // The list is passed through PhraseSelector again here, on top of the selection made in
        // onCreate.
        val practiceIds = PhraseSelector(additionalPracticePhrases).selectedPhrases
        // no additional practice phrases
        if (practiceIds.isNullOrEmpty()) {
            return
        }

        // A new launcher keeps the current session type and reuses this screen's loading
        // animation.
        val extraPhraseLauncher = PhraseAttemptLauncher(
            list = practiceIds, sortAvailable = true, isReviewSession = phraseLauncher?.isReviewSession() ?: false,
            animationView = activity.loadingAnimation
        )
        // Replaces the shared launcher so the next summary reads the new session's words.
        GlobalContext.bind(GlobalContext.PHRASE_ATTEMPT, extraPhraseLauncher)
        extraPhraseLauncher.show(activity, false)
        trackWordBankSummary(
            AnalyticsEvent.WORD_BANK_REVIEW_SUMMARY_SHOWN, phraseLauncher?.isReviewSession()
                ?: false, -1, -1, false
        )
    }

    private fun onCloseButtonClicked(activity: ReviewSummaryScreen) {
        activity.finish()
    }

    // track when data, available in this screen
    private fun trackWordBankSummary(
        analyticsEvent: AnalyticsEvent, isReviewSection: Boolean, masteredWords: Int,
        difficultWords: Int, isSessionEnd: Boolean
    ) {
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER)

        analyticsTracker?.let {
            val metrics = HashMap<String, Any>()
            // -1 means not known, so those keys are left out of the event rather than sent as -1.
            if (masteredWords != -1) {
                metrics["Words Mastered"] = masteredWords
                metrics["Review Session End"] = isSessionEnd
            }

            if (difficultWords != -1) {
                metrics["Difficult Words"] = difficultWords
            }

            metrics["Word Bank List"] = if (isReviewSection) "Words Mastered" else "Difficult Words"
            it.trackWithParams(analyticsEvent, metrics)
        }
    }

    override fun getScreenName(): String {
        return "Event Word List Review Screen"
    }
}
