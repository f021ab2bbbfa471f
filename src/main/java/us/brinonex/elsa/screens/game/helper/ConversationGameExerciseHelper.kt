package us.brinonex.elsa.screens.game.helper

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.curriculum.model.Linkage
import us.brinonex.elsa.utils.ListUtils
import us.brinonex.elsa.utils.StringUtils

class ConversationGameExerciseHelper(activity: ScreenBase?, gameType: GameType?) {

    private var screen: ScreenBase? = activity
    private var gameType: GameType? = gameType

    /**
     * A null or unknown score type maps to black. Every branch needs screen to be non-null, which
     * the callers check before getting here.
     */
    private fun getScoreColor(type: PhonemeScoreType?): Int {
        return if (type == null) {
            ContextCompat.getColor(screen!!, R.color.black)
        } else {
            when (type) {
                PhonemeScoreType.NORMAL -> ContextCompat.getColor(screen!!, R.color.convo_v2_feedback_green_color)
                PhonemeScoreType.WARNING -> ContextCompat.getColor(screen!!, R.color.phrase_orange)
                PhonemeScoreType.ERROR -> ContextCompat.getColor(screen!!, R.color.convo_v2_feedback_red_color)
                else -> ContextCompat.getColor(screen!!, R.color.black)
            }
        }
    }

    fun resetContentsView(
        currentQuestionIndex: Int?,
        content: SpeakingContent?,
        isRegularModeOn: Boolean,
        currentAnswerTextView: TextView?
    ) {
        // A null index is treated like any valid index. Only -1 clears the answer text.
        if (currentQuestionIndex == null || currentQuestionIndex != -1) {
            if (content != null && !StringUtils.isNullOrEmpty(content.sentence) && gameType != null) {
                val sentence = content.sentence
                val length = sentence!!.length
                var mSpannable = SpannableString(sentence)

                if (gameType == GameType.CONVERSATION) {
                    if (isRegularModeOn) {
                        for (phoneme in content.phonemes!!) {
                            // Phonemes whose start or end falls outside the sentence are skipped
                            // instead of clamped, so a bad index never makes setSpan throw.
                            if (!(phoneme.startIndex < 0 || length <= phoneme.startIndex)) {
                                if (phoneme.endIndex < 0 || length <= phoneme.endIndex) {
                                    continue
                                }
                                // Spans run from startIndex to endIndex + 1 because the phoneme
                                // indices are inclusive and a span end is exclusive. For example,
                                // indices 4..6 cover characters 4, 5 and 6 with span 4..7.
                                mSpannable.setSpan(
                                    UnderlineSpan(),
                                    phoneme.startIndex,
                                    phoneme.endIndex + 1,
                                    0
                                )
                            }
                        }
                    }
                } else if (gameType == GameType.CONVERSATION_LINKAGE) {
                    if (!content.linkageList.isNullOrEmpty()) {
                        // StringBuilder is used because Kotlin strings are immutable, and
                        // setCharAt needs a mutable copy.
                        val linkSpannable: StringBuilder = StringBuilder(sentence)
                        for (linkage in content.linkageList!!) {
                            // A linkage is only drawn when phraseIndex is inside the sentence and
                            // points at whitespace. Any other index is skipped silently, so the
                            // mark never overwrites a letter.
                            if (!(linkage.phraseIndex < 0
                                        || length <= linkage.phraseIndex
                                        || !(sentence[linkage.phraseIndex].isWhitespace()))
                            ) {
                                // The linking mark replaces the whitespace character one for one,
                                // so the string keeps its length. The start and end indices
                                // checked against the original sentence still line up with the new
                                // text.
                                linkSpannable.setCharAt(linkage.phraseIndex, '‿')
                            }
                        }
                        // This rebuild must happen before any span is added, because spans set on
                        // the earlier SpannableString would not carry over to the new one.
                        mSpannable = SpannableString(linkSpannable)
                    }

                    // This loop is reached even when linkageList is empty or null. Either way it
                    // does nothing.
                    for (linkage in content.linkageList ?: emptyList()) {
                        if (!(linkage.phraseIndex < 0
                                    || length <= linkage.phraseIndex
                                    || !(sentence[linkage.phraseIndex].isWhitespace()))
                        ) {
                            if (linkage.startIndex < 0 || length <= linkage.startIndex) {
                                continue
                            }
                            if (linkage.endIndex < 0 || length <= linkage.endIndex) {
                                continue
                            }
                            mSpannable.setSpan(
                                StyleSpan(Typeface.BOLD),
                                linkage.startIndex,
                                linkage.endIndex + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
                currentAnswerTextView?.text = mSpannable
            } else {
                currentAnswerTextView?.text = ""
            }
        } else {
            currentAnswerTextView?.text = ""
        }
    }

    fun updateContentsView(answerTextView: TextView?,
                           content: SpeakingContent?,
                           resultPhonemes: List<Phoneme>?,
                           showAllCorrect: Boolean,
                           linkages: List<Linkage>?) {

        // When content or its sentence is null, length is 0, so every index check below fails and
        // no span is added.
        val length: Int = content?.sentence?.length ?: 0
        val sentence = content?.sentence ?: ""
        var mSpannable = SpannableString(sentence)
        // Without content, a game type or a screen, the plain sentence is shown unstyled. The
        // screen is checked here because getScoreColor needs it as the context.
        if (content == null || gameType == null || screen == null) {
            answerTextView?.text = mSpannable
            return
        }

        if (gameType == GameType.CONVERSATION) {
            for (phoneme: Phoneme in resultPhonemes ?: emptyList<Phoneme>()) {
                if (phoneme.startIndex < 0 || length <= phoneme.startIndex
                    || phoneme.endIndex < 0 || phoneme.endIndex >= length) {
                    continue
                }
                if (showAllCorrect) {
                    val mColor = getScoreColor(PhonemeScoreType.NORMAL)
                    mSpannable.setSpan(ForegroundColorSpan(mColor),
                        phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (phoneme.scoreType != null && phoneme.scoreType != PhonemeScoreType.NO_SCORE) {
                    val mColor = getScoreColor(phoneme.scoreType)
                    mSpannable.setSpan(ForegroundColorSpan(mColor),
                        phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                // The underline is applied to every in-range phoneme, including NO_SCORE and null
                // scores, even though those get no colour.
                mSpannable.setSpan(UnderlineSpan(),
                    phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else if (gameType == GameType.CONVERSATION_LINKAGE) {
            if (!linkages.isNullOrEmpty() && !StringUtils.isNullOrEmpty(content.sentence)) {
                val linkageSentence = content.sentence
                val linkSentLength = linkageSentence!!.length
                val linkSpannable: StringBuilder = StringBuilder(linkageSentence)
                for (linkage in linkages) {
                    if (!(linkage.phraseIndex < 0 || linkSentLength <= linkage.phraseIndex || !(linkageSentence[linkage.phraseIndex].isWhitespace()))) {
                        linkSpannable.setCharAt(linkage.phraseIndex, '‿')
                    }
                }
                // The spannable is rebuilt from the linked text before styling. The loop below
                // relies on the indices being unchanged by the substitution.
                mSpannable = SpannableString(linkSpannable)

                for (linkage in linkages) {
                    // In all-correct mode every valid linkage is drawn dark green and bold,
                    // whatever its own score. The continue skips the scored branch below.
                    if (showAllCorrect) {
                        if (linkage.phraseIndex < 0
                            || linkSentLength <= linkage.phraseIndex
                            || !(linkageSentence[linkage.phraseIndex].isWhitespace())) {
                            continue
                        }
                        if (linkage.startIndex < 0 || linkSentLength <= linkage.startIndex) {
                            continue
                        }
                        if (linkage.endIndex < 0 || linkSentLength <= linkage.endIndex) {
                            continue
                        }
                        // The colour is looked up again for each linkage. screen was checked for
                        // null above, so the `!!` cannot fail here.
                        val color = ContextCompat.getColor(screen!!, R.color.darker_green)
                        mSpannable.setSpan(
                            ForegroundColorSpan(color),
                            linkage.startIndex,
                            linkage.endIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        mSpannable.setSpan(
                            StyleSpan(Typeface.BOLD),
                            linkage.startIndex,
                            linkage.endIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        continue
                    }

                    if (linkage.phraseIndex < 0 || linkSentLength <= linkage.phraseIndex || !(linkageSentence[linkage.phraseIndex].isWhitespace())) {
                        continue
                    }

                    if (linkage.startIndex < 0 || linkSentLength <= linkage.startIndex) {
                        continue
                    }

                    if (linkage.endIndex < 0 || linkSentLength <= linkage.endIndex) {
                        continue
                    }
                    // The check is on scoreType, but the colour is taken from score.
                    if (linkage.scoreType != null) {
                        val mColor = getScoreColor(linkage.score)
                        mSpannable.setSpan(
                            ForegroundColorSpan(mColor),
                            linkage.startIndex,
                            linkage.endIndex + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    mSpannable.setSpan(
                        StyleSpan(Typeface.BOLD),
                        linkage.startIndex,
                        linkage.endIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        answerTextView?.text = mSpannable
    }

    fun updateContentsViewAdvanced(
        answerTextView: TextView?,
        content: SpeakingContent?,
        wordFeedbackResults: List<WordFeedbackResult>?,
        fullPhonemeWithResults: List<Phoneme>?,
        isShowErrorNotice: Boolean,
        showAllCorrect: Boolean,
        linkages: List<Linkage>?
    ) {

        val length: Int = content?.sentence?.length ?: 0
        val sentence = content?.sentence ?: ""
        var mSpannable = SpannableString(sentence)
        if (content == null || gameType == null || screen == null) {
            answerTextView?.text = mSpannable
            return
        }

        // For linkage games the whitespace is swapped for the link mark first, so the all-correct,
        // phoneme and linkage spans below are all set on the linked text.
        if (gameType == GameType.CONVERSATION_LINKAGE) {
            if (!linkages.isNullOrEmpty() && !StringUtils.isNullOrEmpty(content.sentence)) {
                val linkageSentence = content.sentence
                val linkSentLength = linkageSentence!!.length
                val linkSpannable: StringBuilder = StringBuilder(linkageSentence)
                for (linkage in linkages) {
                    if (!(linkage.phraseIndex < 0
                                || linkSentLength <= linkage.phraseIndex
                                || !(linkageSentence[linkage.phraseIndex].isWhitespace()))) {
                        linkSpannable.setCharAt(linkage.phraseIndex, '‿')
                    }
                }
                mSpannable = SpannableString(linkSpannable)
            }
        }

        // get color for all-correct answers
        if (showAllCorrect) {
            val phonemes = content.phonemes
            for (phoneme: Phoneme in phonemes ?: emptyList<Phoneme>()) {
                if (phoneme.startIndex < 0 || length <= phoneme.startIndex
                    || phoneme.endIndex < 0 || phoneme.endIndex >= length) {
                    continue
                }
                val mColor = getScoreColor(PhonemeScoreType.NORMAL)
                mSpannable.setSpan(ForegroundColorSpan(mColor),
                    phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Only the conversation types underline phonemes here. Linkage games get colour
                // only in this mode.
                if (gameType == GameType.CONVERSATION || gameType == GameType.VIDEO_CONVERSATION) {
                    mSpannable.setSpan(UnderlineSpan(),
                        phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            answerTextView?.text = mSpannable
            return
        }

        // With no phoneme results the method returns without assigning text, so the view keeps
        // whatever it showed before.
        if (ListUtils.isNullOrEmpty(fullPhonemeWithResults)) {
            return
        }

        // Underline decoded words
        if (gameType == GameType.CONVERSATION || gameType == GameType.VIDEO_CONVERSATION) {
            // When the error notice is shown, the decoded-word underlines are left off.
            if (!isShowErrorNotice) {
                for (wordResult: WordFeedbackResult in wordFeedbackResults ?: emptyList<WordFeedbackResult>()) {
                    if (wordResult.isDecoded) {
                        // The word end is clamped to length, so an end index at or past the
                        // sentence end still gives a valid exclusive end. For example, with length
                        // 10 and endIndex 12, the span ends at 10. The start index is not checked.
                        val indx = if (wordResult.endIndex >= length) length else wordResult.endIndex + 1
                        mSpannable.setSpan(UnderlineSpan(),
                            wordResult.startIndex, indx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }

        // Get score color for each phoneme
        for (phoneme: Phoneme in fullPhonemeWithResults!!) {
            // Phonemes are coloured after the underlines, but the two spans are of different
            // kinds, so both show on the same characters.
            if (phoneme.startIndex < 0 || length <= phoneme.startIndex || phoneme.endIndex < 0
                || phoneme.endIndex >= length || phoneme.scoreType == null || phoneme.scoreType == PhonemeScoreType.NO_SCORE) {
                continue
            }
            val mColor = getScoreColor(phoneme.scoreType)
            mSpannable.setSpan(ForegroundColorSpan(mColor),
                phoneme.startIndex, phoneme.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE )
        }

        // Get Linkage phoneme score color
        if (gameType == GameType.CONVERSATION_LINKAGE) {
            if (!linkages.isNullOrEmpty() && !StringUtils.isNullOrEmpty(content.sentence)) {
                val linkageSentence1 = content.sentence
                val len = linkageSentence1!!.length
                for (linkage in linkages) {
                    // The linkage colour span covers the link mark at phraseIndex.
                    if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex
                        || !(linkageSentence1[linkage.phraseIndex].isWhitespace())) {
                        continue
                    }
                    if (linkage.scoreType != null) {
                        val mColor = getScoreColor(linkage.score)
                        mSpannable.setSpan(
                            ForegroundColorSpan(mColor), linkage.phraseIndex,
                            linkage.phraseIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    // Bold linkage phonemes
                    if (linkage.startIndex < 0 || length <= linkage.startIndex) {
                        continue
                    }
                    if (linkage.endIndex < 0 || length <= linkage.endIndex) {
                        continue
                    }
                    mSpannable.setSpan(
                        StyleSpan(Typeface.BOLD), linkage.startIndex,
                        linkage.endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        answerTextView?.text = mSpannable
    }

}
