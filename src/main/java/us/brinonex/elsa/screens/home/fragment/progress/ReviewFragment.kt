package us.brinonex.elsa.screens.home.fragment.progress

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList
import java.util.HashMap

import us.brinonex.elsa.R
import us.brinonex.elsa.analytics.AnalyticsEvent
import us.brinonex.elsa.analytics.AnalyticsTracker
import us.brinonex.elsa.global.GlobalContext
import us.brinonex.elsa.learning.LearningEngine
import us.brinonex.elsa.prefs.Preference
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.helper.PracticeLoopHelper
import us.brinonex.elsa.screens.helper.DayStatsHandler
import us.brinonex.elsa.screens.helper.SuccessFailureCallback
import us.brinonex.elsa.screens.home.custom.list.MyCustomListScreenActivity
import us.brinonex.elsa.utils.AlertUtils
import us.brinonex.elsa.utils.StringUtils

/**
 * Achievement tab showing the last seven days' streak and mastered and difficult word counts.
 */
class ReviewFragment : Fragment() {
    private var streakRecycler: RecyclerView? = null
    private var wordsMasteredCount: TextView? = null
    private var wordsImproveCount: TextView? = null
    private lateinit var streakAdapter: StreakAdapter
    private var completedStreakText: TextView? = null
    private var wordBankLayout: LinearLayout? = null
    private var masteredWordsText: TextView? = null
    private var difficultWordsText: TextView? = null
    private var viewCreated: Boolean = false
    private var refreshPending: Boolean = false

    /**
     * Passing -1 for a count leaves that key out of the event params, so clicks send the event
     * with no counts.
     */
    private fun trackAchievementEvent(event: AnalyticsEvent, wordsMastered: Int, difficultWords: Int) {
        // Get analytics tracker.
        val analyticsTracker = GlobalContext.get<AnalyticsTracker>(GlobalContext.ANALYTICS_TRACKER) ?: return

        val paramMap = HashMap<String, Int>()
        if (wordsMastered != -1) {
            paramMap["Words Mastered"] = wordsMastered
        }
        if (difficultWords != -1) {
            paramMap["Difficult Words"] = difficultWords
        }
        analyticsTracker.recordEventWithParams(event, paramMap)
    }

    private fun setupWordBankClick() {
        wordBankLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.let {
                    // Track analytics event.
                    trackAchievementEvent(AnalyticsEvent.ACHEIVEMENTS_SCREEN_WORD_BANK_PRESS, -1, -1)
                    val intent = Intent(activity, MyCustomListScreenActivity::class.java)
                    activity?.startActivity(intent)
                }
            }
        })
    }

    private fun setupStreakView() {
        val streakDetailList: MutableList<Streak> = ArrayList()
        // Only the first seven entries are kept, in the map's iteration order; the streak count
        // expects the current day last.
        val dayStats = DayStatsHandler().getLessonCountForLastSevenDays()
        val dailyProgress = PracticeLoopHelper.getDailyLimitRoundValue()
        var count = 0

        if (!dayStats.isNullOrEmpty()) {
            var determines = 1
            dayStats.forEach({
                val day = it.key
                val userPractice = it.value
                // A null or empty day name falls back to the letter "s".
                val firstLetter = if (!StringUtils.isNullOrEmpty(day)) day.get(0).toString() else "s"
                // A day counts as active when progress is at least 1, so any practiced lesson with
                // a positive round value lights it.
                val progress = userPractice * dailyProgress
                if (determines in 1..7) {
                    streakDetailList.add(
                            Streak(firstLetter, progress)
                    )
                }
                determines++
            })
        }

        // The streak count stays 0 unless exactly seven days were collected.
        completedStreakText?.text = StreakCountGenerator().getStreakCount(streakDetailList).toString()

        streakRecycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // A new adapter is built on every refresh, replacing the old list.
        streakAdapter = StreakAdapter(streakDetailList)
        streakRecycler?.adapter = streakAdapter
    }

    private fun setupWordCounts() {
        val engine = GlobalContext.get<LearningEngine>(GlobalContext.LEARNING_ENGINE)
        // Without a learning engine both counts show 0.
        val masteredWords = engine?.getExercises(LearningEngine.LearnedCategory.MASTERED)?.size ?: 0
        val neededWork = engine?.getExercises(LearningEngine.LearnedCategory.NEEDED_WORK)?.size ?: 0

        masteredWordsText?.text = StringUtils.changeWordString(masteredWords, getString(R.string.mastered_words))
        difficultWordsText?.text = StringUtils.changeWordString(neededWork, getString(R.string.difficult_words))
        wordsMasteredCount?.text = masteredWords.toString()
        wordsImproveCount?.text = neededWork.toString()

        // Fires on every refresh, so one selection can record this event twice: once at once and
        // once after the fetch.
        trackAchievementEvent(AnalyticsEvent.ACHEIVEMENTS_SCREEN_SHOWN, masteredWords, neededWork)
    }

    private fun refreshIfReady() {
        // Views are bound only once the view exists; selection can arrive before that, and the
        // refresh then runs once the view is created.
        if (!viewCreated) {
            refreshPending = true
            return
        }
        setupStreakView()
        setupWordCounts()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_review, container, false)
        bindViews(view)
        setupWordBankClick()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set back to false in onDestroyView, so no refresh runs against the old view refs.
        viewCreated = true
        if (refreshPending) {
            refreshPending = false
            refreshIfReady()
        }
    }

    override fun onDestroyView() {
        viewCreated = false
        super.onDestroyView()
    }

    fun onAchievementSelected(screenBase: ScreenBase?) {
        // Shows cached data first; a fetch follows only when the stored status is not fully
        // fetched.
        refreshIfReady()

        screenBase?.let { base ->
            val prefs = GlobalContext.get<Preference>(GlobalContext.PREFS) ?: return
            val status = prefs.status
            if (status == null || !status.isFullyFetched) {
                val progressDialog = AlertUtils.getCustomProgressDialog(base, base.getString(R.string.loading))
                // Not cancelable, so the user waits until the fetch reports success or failure.
                progressDialog.setCancelable(false)
                progressDialog.show()

                val wordBankFetcher = WordBankDataFetcher(base, status)
                wordBankFetcher.fetchAll(object : SuccessFailureCallback {
                    override fun onSuccess() {
                        // Callbacks may come off the UI thread, so the dialog and views are
                        // touched only via runOnUiThread, and nothing runs once the activity is
                        // closed.
                        if (base.isActivityClosed()) return
                        base.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (progressDialog.isShowing) {
                                    progressDialog.cancel()
                                }
                                refreshIfReady()
                            }
                        })
                    }

                    override fun onFailure() {
                        if (base.isActivityClosed()) return
                        base.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (progressDialog.isShowing) {
                                    progressDialog.cancel()
                                }
                                // Failure still refreshes, showing whatever data is held locally.
                                refreshIfReady()
                            }
                        })
                    }
                })
            }
        }
    }

    private fun bindViews(view: View) {
        streakRecycler = view.findViewById(R.id.rv_streaks)
        completedStreakText = view.findViewById(R.id.tv_completed_streak)
        wordsMasteredCount = view.findViewById(R.id.tv_words_mastered_count)
        wordsImproveCount = view.findViewById(R.id.tv_words_improve_count)
        wordBankLayout = view.findViewById(R.id.ll_word_bank)
        masteredWordsText = view.findViewById(R.id.tv_words_master)
        difficultWordsText = view.findViewById(R.id.tv_word_difficult)
    }


    data class Streak(var dayLetter: String, var progress: Int)

    class StreakAdapter(streakList: List<Streak>) : RecyclerView.Adapter<StreakAdapter.ViewHolder>() {
        private var streaks = streakList

        /**
         * Each position gets its own view type, so view holders are not recycled between
         * positions.
         */
        override fun getItemViewType(position: Int) = position

        override fun getItemCount() = streaks.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_streak, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val streakDetail = streaks[position]

            holder.tvDay.text = if (!StringUtils.isNullOrEmpty(streakDetail.dayLetter)) streakDetail.dayLetter else ""
            holder.ivStreak.setImageResource(
                    if (streakDetail.progress >= 1) R.drawable.ic_streak_active else R.drawable.ic_streak_round_inactive
            )
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var ivStreak: ImageView = itemView.findViewById(R.id.iv_streak)
            var tvDay: TextView = itemView.findViewById(R.id.tv_day)
        }
    }
}
