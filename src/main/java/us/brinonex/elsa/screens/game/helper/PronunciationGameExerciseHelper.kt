package us.brinonex.elsa.screens.game.helper

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.widget.TextView

import androidx.core.content.ContextCompat

import us.brinonex.elsa.R
import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult
import us.brinonex.elsa.fonts.FontUtils
import us.brinonex.elsa.game.GameType
import us.brinonex.elsa.score.GameScoreCalculator
import us.brinonex.elsa.screens.base.ScreenBase
import us.brinonex.elsa.screens.game.curriculum.model.Linkage
import us.brinonex.elsa.utils.StringUtils

class PronunciationGameExerciseHelper(var activity: ScreenBase?, private val contentsView: TextView?, private val gameType: GameType?) {

    companion object

    /**
     * Maps sentence length to a dimen bucket: under 35, 55, 75 and 95 characters, and anything
     * longer. For example, a 60-character sentence uses the three-line size. Returns 0 when there
     * is no activity.
     */
    private fun getTextSizeForLength(length: Int): Float {
        return when {
            length < 35 -> {
                activity?.resources?.getDimension(R.dimen.advanced_curriculum_exercise_text_size) ?: 0f
            }
            length < 55 -> {
                activity?.resources?.getDimension(R.dimen.advanced_curriculum_exercise_text_size_2_line) ?: 0f
            }
            length < 75 -> {
                activity?.resources?.getDimension(R.dimen.advanced_curriculum_exercise_text_size_3_line) ?: 0f
            }
            length < 95 -> {
                activity?.resources?.getDimension(R.dimen.advanced_curriculum_exercise_text_size_4_line) ?: 0f
            }
            else -> {
                activity?.resources?.getDimension(R.dimen.advanced_curriculum_exercise_text_size_5_line) ?: 0f
            }
        }
    }

    /**
     * A null score type falls back to red, the same as ERROR. Calling this with a null activity
     * throws.
     */
    private fun getScoreColor(scoreType: PhonemeScoreType?): Int {
        when (scoreType ?: return ContextCompat.getColor(activity!!, R.color.red)) {
            PhonemeScoreType.NORMAL -> return ContextCompat.getColor(activity!!, R.color.darker_green)
            PhonemeScoreType.WARNING -> return ContextCompat.getColor(activity!!, R.color.phrase_orange)
            PhonemeScoreType.ERROR -> return ContextCompat.getColor(activity!!, R.color.red)
            PhonemeScoreType.NO_SCORE -> return ContextCompat.getColor(activity!!, R.color.black)
            else -> return ContextCompat.getColor(activity!!, R.color.red)
        }
    }

    /**
     * Draws the sentence before any score is known. Nothing is drawn if content, sentence,
     * activity or game type is missing, or if the sentence is empty.
     */
    fun resetContentView(speakingContent: SpeakingContent?, isRegularModeOn: Boolean) {
        val content = speakingContent ?: return
        if (content.sentence == null || content.sentence.isEmpty() || activity == null || gameType == null) return
        val sentence = content.sentence
        val sentenceLength = sentence?.length ?: 0
        var ssb = SpannableString(sentence)
        if (gameType == GameType.PRONUNCIATION) {
            if (isRegularModeOn) {
                val phonemeList = content.phonemes
                for (phoneme in phonemeList) {
                    if (phoneme.startIndex < 0 || sentenceLength <= phoneme.startIndex) continue
                    if (phoneme.endIndex < 0 || sentenceLength <= phoneme.endIndex) continue
                    // Phoneme end indexes are inclusive, hence the plus one; both ends must fall
                    // inside the sentence or the phoneme is skipped, so a partly out-of-range
                    // phoneme is never underlined.
                    ssb.setSpan(UnderlineSpan(), phoneme.startIndex, phoneme.endIndex + 1, 0)
                }
            }
        } else if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            val linkageList = content.linkageList
            if (!linkageList.isNullOrEmpty() && StringUtils.isNullOrEmpty(content.sentence).not()) {
                val originalSentence = content.sentence
                val len = originalSentence.length
                // Update offset-whitespace between two words with "UNDER TIE" when display content in default mode.
                val strBuffer = StringBuilder(originalSentence)
                for (linkage in linkageList) {
                    if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                    // Only a whitespace at phraseIndex is swapped for the tie character U+203F; a
                    // linkage pointing at a letter leaves the text untouched and is also skipped
                    // by the bolding pass below.
                    if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                        strBuffer?.setCharAt(linkage.phraseIndex, '\u203F')
                    }
                }
                // The tie swap replaces one character with one character, so the string length is
                // unchanged and every index computed against the original sentence stays valid for
                // spans on the new text.
                ssb = SpannableString(strBuffer)
                // Set bold for linkage part.
                for (linkage in linkageList) {
                    if (linkage.phraseIndex < 0 || sentenceLength <= linkage.phraseIndex) continue
                    // The check reads the unmodified sentence because strBuffer has already
                    // replaced these spaces with ties.
                    if (sentence!![linkage.phraseIndex].isWhitespace()) {
                        if (linkage.startIndex < 0 || sentenceLength <= linkage.startIndex) continue
                        if (linkage.endIndex < 0 || sentenceLength <= linkage.endIndex) continue
                        ssb.setSpan(StyleSpan(Typeface.BOLD), linkage.startIndex, linkage.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
        // Text size is picked from the sentence length; the Linkage branch keeps the same length,
        // so the bucket matches what is shown.
        contentsView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizeForLength(sentenceLength))
        if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextRegularTypeFace(activity!!)
        } else {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextBoldTypeFace(activity!!)
        }
        contentsView?.text = ssb
    }

    /**
     * Redraws the sentence with advanced-mode scoring: decoded words are underlined, phonemes are
     * colored by score, and linked spaces are tinted and their words bolded. It returns early
     * without a score calculator.
     */
    fun updateContentsViewInAdvancedMode(speakingContent: SpeakingContent?, gameIScoreCalc: GameScoreCalculator?, recorderResult: SpeechRecorderResult?) {
        val scoreCalc = gameIScoreCalc
        val content = speakingContent ?: return
        if (content.sentence == null || content.sentence.isEmpty() || activity == null || gameType == null || scoreCalc == null) return
        val originalSentence = content.sentence
        val len = originalSentence.length
        var ssb = SpannableString(originalSentence)
        // Decoded-word underlines are skipped while the calculator is showing an error notice.
        if (recorderResult != null && !scoreCalc.isShowErrorNotice) {
            // Underline the decoded words.
            val feedback = recorderResult.wordFeedbackResults
            for (result in feedback) {
                if (!result.isDecoded) continue
                // Word feedback end indexes are inclusive, so one is added; an end at or past the
                // sentence length is clamped to len, which keeps setSpan from throwing. For "hi
                // you" with len 6, an endIndex of 9 gives an exclusive end of 6.
                val endIndex = if ((result.endIndex >= len)) len else (result.endIndex + 1)
                // A start below zero or past the end is skipped, since setSpan would throw.
                if (result.startIndex < 0 || endIndex < result.startIndex) continue
                ssb.setSpan(UnderlineSpan(), result.startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            // Update offset-whitespace between two words with "UNDER TIE".
            val strBuffer: StringBuilder
            val linkageList = content.linkageList
            if (!linkageList.isNullOrEmpty()) {
                strBuffer = StringBuilder(originalSentence)
                for (linkage in linkageList) {
                    if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                    if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                        strBuffer.setCharAt(linkage.phraseIndex, '\u203F')
                    }
                }
                // Rebuilding the SpannableString drops any spans already set, so the decoded-word
                // underlines applied above are lost whenever linkage data is present; coloring and
                // bolding are applied after this point so they survive.
                ssb = SpannableString(strBuffer)
            }
        }
        // Update phonemes for advanced mode.
        if (!scoreCalc?.fullPhonemesWithResult.isNullOrEmpty()) {
            val phonemeList = scoreCalc?.fullPhonemesWithResult
            for (phoneme in phonemeList!!) {
                if (phoneme.startIndex < 0 || len <= phoneme.startIndex) continue
                if (phoneme.endIndex < 0 || len <= phoneme.endIndex) continue
                if (phoneme.scoreType == null || phoneme.scoreType == PhonemeScoreType.NO_SCORE) continue
                ssb.setSpan(ForegroundColorSpan(getScoreColor(phoneme.scoreType)), phoneme.startIndex,
                        phoneme.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            // Update linkages for advanced mode.
            if (!scoreCalc?.advancedLinkages.isNullOrEmpty()) {
                val advancedLinkages = scoreCalc?.advancedLinkages
                for (linkage in advancedLinkages!!) {
                    if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                    if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                        if (linkage.scoreType != null) {
                            val color = getScoreColor(linkage.score)
                            // Only the tie character at phraseIndex is colored here, using
                            // linkage.score even though the guard checks linkage.scoreType; the
                            // bold span below covers the wider startIndex to endIndex range.
                            ssb.setSpan(ForegroundColorSpan(color), linkage.phraseIndex, linkage.phraseIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // These range checks come after the tie coloring, so a linkage with a
                        // valid phraseIndex but out-of-range start or end still gets its tie
                        // colored and only skips the bold.
                        if (linkage.startIndex < 0 || len <= linkage.startIndex) continue
                        if (linkage.endIndex < 0 || len <= linkage.endIndex) continue
                        ssb.setSpan(StyleSpan(Typeface.BOLD), linkage.startIndex, linkage.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        }
        if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextRegularTypeFace(activity!!)
        } else {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextBoldTypeFace(activity!!)
        }
        contentsView?.text = ssb
    }

    /**
     * Redraws the sentence after a regular-mode attempt. When showAllCorrect is true, every
     * phoneme or linkage is drawn in green, whatever its score.
     */
    fun updateContentsViewInRegularMode(
            speakingContent: SpeakingContent?,
            userPhonemes: List<Phoneme>?,
            userLinkages: List<Linkage>?,
            showAllCorrect: Boolean
    ) {
        if (speakingContent == null) return
        if (speakingContent.sentence == null || speakingContent.sentence.isEmpty() || activity == null || gameType == null) return
        val originalSentence = speakingContent.sentence
        val len = originalSentence.length
        val sentence = speakingContent.sentence
        var ssb = SpannableString(sentence)
        if (gameType == GameType.PRONUNCIATION) {
            // Update phonemes for regular mode.
            if (!userPhonemes.isNullOrEmpty()) {
                for (phoneme in userPhonemes) {
                    if (phoneme.startIndex < 0 || len <= phoneme.startIndex) continue
                    if (phoneme.endIndex < 0 || len <= phoneme.endIndex) continue
                    ssb.setSpan(UnderlineSpan(), phoneme.startIndex, phoneme.endIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    if (showAllCorrect) {
                        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(
                                activity!!, R.color.darker_green)), phoneme.startIndex, phoneme.endIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        if (phoneme.scoreType != null && phoneme.scoreType != PhonemeScoreType.NO_SCORE) {
                            val color = getScoreColor(phoneme.scoreType)
                            ssb.setSpan(ForegroundColorSpan(color), phoneme.startIndex, phoneme.endIndex + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        } else if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            val linkageList = speakingContent.linkageList
            if (!linkageList.isNullOrEmpty()) {
                // Update offset-whitespace between two words with "UNDER TIE".
                val strBuffer = StringBuilder(originalSentence)
                // Ties come from userLinkages, but this runs only when the content has its own
                // linkage list. With a null userLinkages, the text and spans stay plain.
                for (linkage in userLinkages ?: emptyList()) {
                    if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                    if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                        strBuffer.setCharAt(linkage.phraseIndex, '\u203F')
                    }
                }
                ssb = SpannableString(strBuffer)
                // Update linkages for regular mode.
                for (linkage in userLinkages ?: emptyList()) {
                    // Both branches apply the same bounds and whitespace checks; they differ only
                    // in the color source, green versus the linkage score.
                    if (showAllCorrect) {
                        if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                        if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                            if (linkage.startIndex < 0 || len <= linkage.startIndex) continue
                            if (linkage.endIndex < 0 || len <= linkage.endIndex) continue
                            val color = ContextCompat.getColor(activity!!, R.color.darker_green)
                            ssb.setSpan(ForegroundColorSpan(color), linkage.startIndex, linkage.endIndex + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            ssb.setSpan(StyleSpan(Typeface.BOLD), linkage.startIndex, linkage.endIndex + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    } else {
                        if (linkage.phraseIndex < 0 || len <= linkage.phraseIndex) continue
                        if (originalSentence[linkage.phraseIndex].isWhitespace()) {
                            if (linkage.startIndex < 0 || len <= linkage.startIndex) continue
                            if (linkage.endIndex < 0 || len <= linkage.endIndex) continue
                            if (linkage.scoreType != null) {
                                val color = getScoreColor(linkage.score)
                                ssb.setSpan(ForegroundColorSpan(color), linkage.startIndex, linkage.endIndex + 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            ssb.setSpan(StyleSpan(Typeface.BOLD), linkage.startIndex, linkage.endIndex + 1,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        }
        if (gameType == GameType.PRONUNCIATION_LINKAGE) {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextRegularTypeFace(activity!!)
        } else {
            contentsView?.typeface = FontUtils.getSFPRODISPLAYTextBoldTypeFace(activity!!)
        }
        contentsView?.text = ssb
    }
}
