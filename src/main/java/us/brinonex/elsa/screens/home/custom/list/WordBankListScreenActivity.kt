package us.brinonex.elsa.screens.home.custom.list

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout

import fi.AudioPlayer

import us.brinonex.elsa.analytics.AnalyticsEvent
import ic.AnalyticsService

import ji.DimensionUtils
import ji.GameIconMapper
import us.brinonex.elsa.utils.ListUtils
import ji.StringUtils

import me.PaywallLauncher
import me.PaywallMode

import us.brinonex.elsa.game.GameType

import us.brinonex.elsa.global.GlobalContext

import rd.WordBankData

import rg.PhraseAttemptLauncher
import rg.PhraseSelector

import sd.PhraseItem

import us.brinonex.elsa.R
import us.brinonex.elsa.api.speech.server.model.receiver.DecisionScoreType
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.utils.AppBarStateListener

class WordBankListScreenActivity : ScreenBase() {
    private val relativeSize: Float = 1.5f

    private var masterMode: Boolean = false
    private var phrases: List<PhraseItem> = arrayListOf()
    private var phrasesCountText: TextView? = null
    private var adapter: PhraseListAdapter? = null
    private var phraseRecyclerView: RecyclerView? = null
    private var phraseScoreLayout: LinearLayout? = null
    private var headerImage: ImageView? = null
    private var titleText: TextView? = null
    private var toolbarTitleText: TextView? = null
    private var backButton: ImageView? = null
    private var reviewButton: TextView? = null
    private var audioPlayer: AudioPlayer? = null
    private var descText: TextView? = null
    private var noListLayout: LinearLayout? = null
    private var noListText: TextView? = null
    private var loadingAnimation: View? = null
    private var appBar: AppBarLayout? = null

    override fun onBackPressed() {
        // Playback is stopped before leaving so audio does not go on after the screen closes.
        audioPlayer?.stop()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_list_word_bank_screen_activity)
        // The flag picks the mastered list; without it the screen shows the words that still need
        // work.
        masterMode = intent.getBooleanExtra("word.bank.master", false)
        audioPlayer = AudioPlayer(this)
        phraseRecyclerView = findViewById(R.id.rv_phrase_word_list)
        phraseScoreLayout = findViewById(R.id.ll_phrase_score)
        phrasesCountText = findViewById(R.id.tv_phrases_count)
        headerImage = findViewById(R.id.iv_header)
        titleText = findViewById(R.id.tv_title)
        toolbarTitleText = findViewById(R.id.tv_title_toolbar)
        descText = findViewById(R.id.tv_desc)
        noListLayout = findViewById(R.id.ll_no_list)
        noListText = findViewById(R.id.tv_no_list)
        loadingAnimation = findViewById<View>(R.id.content_loading_animation)
        descText?.text = getString(
            if (masterMode) R.string.master_desc else R.string.improve_desc
        )
        headerImage?.setImageResource(
            if (masterMode) R.drawable.word_bank_master_green_ic else R.drawable.word_bank_improve_red_ic
        )
        titleText?.text = getString(
            if (masterMode) R.string.mastered_words else R.string.difficult_words
        )
        toolbarTitleText?.text = getString(
            if (masterMode) R.string.mastered_words else R.string.difficult_words
        )
        backButton = findViewById(R.id.iv_back)
        reviewButton = findViewById(R.id.review_button)
        appBar = findViewById(R.id.app_bar)
        // The app bar must sit in a CoordinatorLayout; this cast fails on any other parent or on a
        // missing view.
        val layoutParams = appBar?.layoutParams as CoordinatorLayout.LayoutParams
        // A default behavior is installed when the layout gives none, so the drag callback below
        // always has a behavior to attach to.
        if (layoutParams.behavior == null) {
            layoutParams.behavior = AppBarLayout.Behavior()
        }
        if (layoutParams.behavior != null) {
            val behavior = layoutParams.behavior as AppBarLayout.Behavior
            // Dragging is turned off so the bar only moves with the list scroll.
            behavior.setDragCallback(NoDragCallback())
        }
        appBar?.addOnOffsetChangedListener(object : AppBarStateListener() {
            // The toolbar title appears only when the bar is fully collapsed, since the large
            // title is covered then; in between states it is left as it was.
            override fun onStateChanged(appBarLayout: AppBarLayout, state: AppBarStateListener.AppBarState?) {
                when (state) {
                    AppBarState.COLLAPSED -> toolbarTitleText?.visibility = View.VISIBLE
                    AppBarState.EXPANDED -> toolbarTitleText?.visibility = View.GONE
                    else -> {
                        // NOP
                    }
                }
            }
        })
        backButton?.setOnClickListener { view -> this.finishOnClick(view) }
        // The list is filled after the app bar is set up and before the review button gets its
        // listener; with an empty list, refreshList hides that button.
        refreshList()
        reviewButton?.setOnClickListener { view -> this.reviewOnClick(view) }
    }

    override fun onRestart() {
        super.onRestart()
        // On returning to this screen the bar is expanded again and the list is reloaded, because
        // word bank statuses may have changed during an attempt.
        appBar?.setExpanded(true)
        refreshList()
    }

    override fun getScreenName(): String {
        return "Word Bank Word List"
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    private fun reviewOnClick(view: View) {
        // -1 means "no phrase count", so the Phrases key is left out of this event.
        trackEvent(AnalyticsEvent.WORD_BANK_REVIEW_BUTTON_SHOWN, -1)
        startReviewSession()
    }

    private fun refreshList() {
        val wordBankData = GlobalContext.get(GlobalContext.WORD_BANK) as WordBankData?
        phrases = if (masterMode) {
            wordBankData?.getPhrasesByStatus(WordBankData.WordBankStatus.MASTERED) ?: arrayListOf()
        } else {
            wordBankData?.getPhrasesByStatus(WordBankData.WordBankStatus.NEEDED_WORK) ?: arrayListOf()
        }
        if (phrases.isNotEmpty()) {
            phraseRecyclerView?.visibility = View.VISIBLE
            noListLayout?.visibility = View.GONE
            setupAdapter()
            reviewButton?.visibility = View.VISIBLE
            descText?.visibility = View.VISIBLE
        } else {
            phraseRecyclerView?.visibility = View.GONE
            noListLayout?.visibility = View.VISIBLE
            noListText?.text = if (masterMode) {
                getString(R.string.empty_master_words_desc)
            } else {
                getString(R.string.difficult_empty_words_desc)
            }
            // The score header is only hidden here; the non-empty branch never shows it again.
            phraseScoreLayout?.visibility = View.GONE
            reviewButton?.visibility = View.GONE
            descText?.visibility = View.GONE
        }
        // This event is sent on every refresh, including from onRestart, and the phrase count is
        // included even when it is 0.
        trackEvent(AnalyticsEvent.WORD_BANK_WORD_LIST_SHOWN, phrases.size)
    }

    private fun setupAdapter() {
        phrasesCountText?.text = "${getString(R.string.phrases)}: ${phrases.size}"
        adapter = PhraseListAdapter(phrases, object : PhraseClickListener {
            override fun onPhraseOpen(position: Int) {
                val selector = PhraseSelector(phrases)
                val selection = selector.select(position)
                // Nothing is launched when the selector yields no phrases for the tapped position.
                if (selection == null || selection.isEmpty()) return
                // The selection is asked for a second time here, so the attempt gets the
                // selector's result, not the value checked above.
                val attempt = PhraseAttemptLauncher(selector.select(position), false, masterMode, loadingAnimation)
                // The attempt is stored in AppServices before launching so the screen it starts
                // can reach it there.
                GlobalContext.bind(GlobalContext.PHRASE_ATTEMPT, attempt)
                attempt.launch(this@WordBankListScreenActivity)
            }

            override fun onLockedPhraseClick(position: Int) {
                PaywallLauncher(this@WordBankListScreenActivity, getScreenName(), PaywallMode.NORMAL).launch()
            }

            override fun onSpeakPhrase(action: String?) {
                audioPlayer?.play(action, true, null)
            }
        })
        phraseRecyclerView?.layoutManager = LinearLayoutManager(this)
        phraseRecyclerView?.adapter = adapter
    }

    private fun startReviewSession() {
        // A review covers every phrase the selector accepts from the whole list.
        val selector = PhraseSelector(phrases)
        val selection = selector.selectAll()
        if (selection != null && !selection.isEmpty()) {
            val attempt = PhraseAttemptLauncher(selector.selectAll(), true, masterMode, loadingAnimation)
            GlobalContext.bind(GlobalContext.PHRASE_ATTEMPT, attempt)
            attempt.launch(this)
            return
        }
        // When phrases exist but the selector accepts none of them, the review button leads to the
        // paywall instead.
        if (phrases.isNotEmpty()) {
            PaywallLauncher(this, getScreenName(), PaywallMode.NORMAL).launch()
        }
    }

    private fun trackEvent(eventName: AnalyticsEvent, phraseNum: Int) {
        val analyticsService = GlobalContext.get(GlobalContext.ANALYTICS_TRACKER) as AnalyticsService?
        if (analyticsService != null) {
            val map = HashMap<String, Any>()
            // Any count other than -1 is sent, including 0.
            if (phraseNum != -1) {
                map["Phrases"] = phraseNum
            }
            map["Word Bank List"] = if (masterMode) {
                "Words Mastered"
            } else {
                "Difficult Words"
            }
            analyticsService.track(eventName, map)
        }
    }

    interface PhraseClickListener {
        fun onPhraseOpen(position: Int)
        fun onLockedPhraseClick(position: Int)
        fun onSpeakPhrase(action: String?)
    }

    // Keeps the app bar from being dragged by touch.
    class NoDragCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return false
        }
    }

    /**
     * Holds the same list as the activity, so the rows match the positions handed to onPhraseOpen.
     */
    inner class PhraseListAdapter(private val phrases: List<PhraseItem?>?, private val clickListener: PhraseClickListener) :
        RecyclerView.Adapter<PhraseListAdapter.PhraseViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhraseViewHolder {
            val view = LayoutInflater.from(this@WordBankListScreenActivity)
                .inflate(R.layout.word_bank_phrases_list_item_layout, parent, false)
            return PhraseViewHolder(view)
        }

        override fun getItemCount(): Int {
            return phrases?.size ?: 0
        }

        override fun onBindViewHolder(holder: PhraseViewHolder, position: Int) {
            // Null entries bind nothing, so a reused holder keeps the views from its previous
            // item.
            val item = phrases?.get(position)
            if (item != null) {
                // Word stress items are styled by their stress markers; every other game type is
                // coloured by phoneme scores.
                val spannableString = if (item.gameType == GameType.WORD_STRESS.gameType) {
                    widthStressMarkerStyle(item.wordStressMarkers, item.text) ?: item.text
                } else {
                    colorPhonemes(item)
                }
                holder.phraseText?.text = spannableString
                holder.scorePercentage?.text = "${item.score}%"
                holder.firstTryValue?.text = "${item.firstTryScore}%"
                holder.latestTryValue?.text = "${item.score}%"
                holder.gameButton?.setImageResource(GameIconMapper().getIconRes(item.gameType ?: ""))
                holder.translationsText?.text = item.translations
                // Visibility is decided from the text the view now holds, so a null translation
                // hides the row just like an empty one.
                val translations = (holder.translationsText?.text ?: "").toString()
                holder.translationsText?.visibility = if (StringUtils.isEmpty(translations)) View.GONE else View.VISIBLE
                val tryCount = item.tryCount
                // A negative try count is shown as 0.
                holder.tryCountValue?.text = if (tryCount < 0) "0" else "${item.tryCount}"
                // Locked rows get less top padding and the lock icon, and their expand icon opens
                // the paywall instead of toggling the details.
                if (item.isUnlocked) {
                    holder.expandIcon?.setPadding(dpToPx(12f), dpToPx(12f), dpToPx(12f), dpToPx(12f))
                    holder.expandIcon?.setImageResource(
                        if (holder.tryLayout?.visibility == View.VISIBLE) R.drawable.black_up_arrow_ic else R.drawable.black_down_arrow_ic
                    )
                    // The listener is replaced on every bind, since holders are reused across
                    // rows.
                    holder.expandIcon?.setOnClickListener { toggleDetails(holder) }
                } else {
                    holder.expandIcon?.setPadding(dpToPx(12f), dpToPx(4f), dpToPx(12f), dpToPx(12f))
                    holder.expandIcon?.setImageResource(R.drawable.lesson_locked_icon_v2)
                    holder.expandIcon?.setOnClickListener { this.onLockedClick(position) }
                }
                holder.audioButton?.setImageResource(
                    if (StringUtils.isEmpty(item.audioText)) {
                        R.drawable.speak_icon_gray
                    } else {
                        R.drawable.custom_list_audio_button_icon
                    }
                )
                holder.audioButton?.setOnClickListener { this.onSpeakClick(item) }
                holder.phraseLayout?.setOnClickListener { this.onRowClick(item, position) }
            }
        }

        private fun onSpeakClick(phrase: PhraseItem?) {
            // A tap is ignored when the phrase has no audio text; such rows show the gray speaker
            // icon.
            if (phrase != null && !StringUtils.isEmpty(phrase.audioText)) {
                clickListener.onSpeakPhrase(phrase.audioText)
            }
        }

        private fun onRowClick(phrase: PhraseItem?, position: Int) {
            // An item with no lock status is treated as locked and sent to the paywall.
            if (phrase?.isUnlocked == true) {
                clickListener.onPhraseOpen(position)
            } else {
                clickListener.onLockedPhraseClick(position)
            }
        }

        private fun onLockedClick(position: Int) {
            clickListener.onLockedPhraseClick(position)
        }

        private fun toggleDetails(holder: PhraseViewHolder) {
            // The up arrow and tinted background mark an expanded row; the down arrow and white
            // background mark a collapsed one.
            if (holder.tryLayout?.visibility == View.VISIBLE) {
                holder.expandIcon.setImageResource(R.drawable.black_down_arrow_ic)
                holder.itemView.setBackgroundColor(ContextCompat.getColor(this@WordBankListScreenActivity, R.color.white))
                holder.tryLayout.visibility = View.GONE
            } else {
                holder.expandIcon.setImageResource(R.drawable.black_up_arrow_ic)
                holder.itemView.setBackgroundColor(ContextCompat.getColor(this@WordBankListScreenActivity, R.color.custom_list_lists_bg_color))
                holder.tryLayout?.visibility = View.VISIBLE
            }
        }

        private fun colorPhonemes(phraseItem: PhraseItem): Spannable {
            val text = phraseItem.text ?: ""
            if (StringUtils.isEmpty(text)) {
                return SpannableString("")
            }
            val spannableString = SpannableString(text)
            if (ListUtils.isEmpty(phraseItem.phonemes)) {
                return spannableString
            }
            val colorIterator = (phraseItem.phonemes ?: ArrayList()).iterator()
            while (colorIterator.hasNext()) {
                val phoneme = colorIterator.next()
                // Phonemes scored NO_SCORE keep the default text colour; NORMAL is green, WARNING
                // is the "almost" colour, and every other score type is red.
                if (!StringUtils.isEqual(phoneme.scoreType.getName(), PhonemeScoreType.NO_SCORE.name)) {
                    val color = if (StringUtils.isEqual(phoneme.scoreType.getName(), PhonemeScoreType.NORMAL.name)) {
                        ContextCompat.getColor(this@WordBankListScreenActivity, R.color.darker_green)
                    } else if (StringUtils.isEqual(phoneme.scoreType.getName(), PhonemeScoreType.WARNING.name)) {
                        ContextCompat.getColor(this@WordBankListScreenActivity, R.color.color_speak_almost_dark)
                    } else {
                        ContextCompat.getColor(this@WordBankListScreenActivity, R.color.red)
                    }
                    // Phoneme end indices are inclusive, so one is added to get the exclusive end
                    // a span needs; for a phoneme at 2..4 the span covers 2 until 5. The end is
                    // clamped to the text length so a marker past the text cannot throw.
                    var endIndex = phoneme.endIndex + 1
                    if (endIndex > text.length) {
                        endIndex = text.length
                    }
                    // A span is set only when it would cover at least one character; an empty or
                    // reversed range is skipped.
                    if (phoneme.startIndex < endIndex) {
                        // 33 is the flag value of Spannable.SPAN_EXCLUSIVE_INCLUSIVE.
                        spannableString.setSpan(ForegroundColorSpan(color), phoneme.startIndex, endIndex, 33)
                    }
                }
            }
            return spannableString
        }

        private fun widthStressMarkerStyle(markers: List<WordStressMarker>?, phrase: String?): SpannableString? {
            // Returning null lets the caller fall back to the plain phrase text when there are no
            // markers.
            if (markers == null || markers.isEmpty()) {
                return null
            }
            val spannableString = SpannableString(phrase)
            for (wordStressMarker in markers) {
                var startIndex = 0
                val endIndex = try {
                    startIndex = wordStressMarker.startIndex
                    // Stress marker end indices are inclusive as well, so one is added for the
                    // exclusive span end.
                    wordStressMarker.endIndex + 1
                } catch (e: Exception) {
                    e.printStackTrace()
                    0
                }
                // Markers that run past the phrase are skipped, not clamped, so no style is
                // applied for them at all.
                if (endIndex > spannableString.length) continue
                spannableString.setSpan(RelativeSizeSpan(relativeSize), startIndex, endIndex, 0)
                // A marker without a decision score is still enlarged and bolded but keeps the
                // default colour.
                wordStressMarker.decisionScoreType?.let { scoreType ->
                    val color = when (scoreType) {
                        DecisionScoreType.CORRECT -> ContextCompat.getColor(this@WordBankListScreenActivity, R.color.darker_green)
                        DecisionScoreType.WARNING -> ContextCompat.getColor(this@WordBankListScreenActivity, R.color.color_speak_almost_dark)
                        else -> ContextCompat.getColor(this@WordBankListScreenActivity, R.color.red)
                    }
                    spannableString.setSpan(ForegroundColorSpan(color), startIndex, endIndex, 0)
                }
                spannableString.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 33)
            }
            return spannableString
        }

        private fun dpToPx(dimen: Float): Int {
            // The density-based pixel value is truncated, not rounded.
            return DimensionUtils.toPx(dimen.toDouble(), this@WordBankListScreenActivity).toInt()
        }

        inner class PhraseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val audioButton = itemView.findViewById<ImageView>(R.id.audio_button)
            val gameButton = itemView.findViewById<ImageView>(R.id.game_button)
            val phraseText = itemView.findViewById<TextView>(R.id.phrase_text)
            val scorePercentage = itemView.findViewById<TextView>(R.id.score_percentage)
            val tryLayout = itemView.findViewById<LinearLayout>(R.id.ll_try)
            val expandIcon = itemView.findViewById<ImageView>(R.id.iv_expand)
            val firstTryValue = itemView.findViewById<TextView>(R.id.tv_first_try_value)
            val latestTryValue = itemView.findViewById<TextView>(R.id.tv_latest_try_value)
            val translationsText = itemView.findViewById<TextView>(R.id.tv_translations)
            val phraseLayout = itemView.findViewById<LinearLayout>(R.id.ll_phrase)
            val tryCountValue = itemView.findViewById<TextView>(R.id.tv_number_of_try_value)
        }
    }
}
