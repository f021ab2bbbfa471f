package us.brinonex.elsa.screens.game.curriculum.helper

import us.brinonex.elsa.api.content.server.model.SpeakingContent
import us.brinonex.elsa.speech.api.model.receiver.Phoneme
import us.brinonex.elsa.api.speech.server.model.receiver.TranscriptArpabet
import us.brinonex.elsa.score.ScoreType
import us.brinonex.elsa.screens.game.curriculum.model.Linkage
import us.brinonex.elsa.utils.StringUtils

class LinkageGenerator {

    companion object

    /**
     * Returns only linkages lying entirely inside the word span; a null bound or no linkages gives
     * an empty list.
     */
    fun getLinkage(wordStartIndex: Int?, wordEndIndex: Int?, linkages: MutableList<Linkage>?): List<Linkage> {
        if (wordStartIndex == null || wordEndIndex == null || linkages.isNullOrEmpty()) {
            return emptyList()
        }

        val phonemesLinks = mutableListOf<Linkage>()
        linkages.forEach { linkage ->
            if (linkage.startIndex >= wordStartIndex && linkage.endIndex <= wordEndIndex) {
                phonemesLinks.add(linkage)
            }
        }

        return phonemesLinks
    }

    /**
     * Builds one linkage per MUST_LINK word that has a following word, centred on the space
     * between them.
     */
    fun getLinkage(sentence: String?, transcriptArpabet: MutableList<TranscriptArpabet>?, phonemes: List<Phoneme>?): MutableList<Linkage> {
        val linkages = mutableListOf<Linkage>()

        if (StringUtils.isNullOrEmpty(sentence)) {
            return linkages
        }

        val sentenceLength = sentence?.length ?: 0

        if (!transcriptArpabet.isNullOrEmpty()) {
            var textIndex = 0
            transcriptArpabet.forEachIndexed { index, transcriptionArpabet ->
                // Add extra index for space
                if (index != 0) {
                    // Words are assumed to be separated by single spaces, so each word after the
                    // first adds one before its length.
                    textIndex++
                }

                // Get text index
                transcriptionArpabet.text?.let {
                    // textIndex now points just past this word, e.g. "want to" gives 4 after
                    // "want", the space position.
                    textIndex += it.length
                }

                // Check if this is must link
                transcriptionArpabet.flags?.let { flags ->
                    if (flags.isNotEmpty()
                            && flags.contains("MUST_LINK")
                            && transcriptionArpabet.text != null
                            && index + 1 <= transcriptArpabet.size - 1
                            && transcriptArpabet[index + 1].text != null
                            && textIndex <= sentenceLength
                            && textIndex != 0) {
                        // Get phoneme that contain this index
                        var startIndex = textIndex - 1
                        // Default span covers the last letter, the space and the next letter, e.g.
                        // 3 to 5 for "want to".
                        var endIndex = textIndex + 1

                        // Check if phoneme is back exist then use phoneme index, in case for must linking word
                        // such as 'want to' in one word the transcript is 'want' and 'to', but phoneme is 'wantto'
                        val phoneme = getPhoneme(startIndex, endIndex, sentenceLength, phonemes)
                        // When a single phoneme covers both words, its wider range replaces the
                        // default span.
                        if (phoneme != null) {
                            // Replace by phoneme index
                            startIndex = phoneme.startIndex
                            endIndex = phoneme.endIndex
                        }

                        // phraseIndex keeps the word-boundary position even when the span is
                        // widened.
                        linkages.add(Linkage(startIndex = startIndex, endIndex = endIndex, phraseIndex = textIndex, scoreType = "${ScoreType.NONE}"))
                    }
                }
            }
        }

        return linkages
    }

    fun getLinkage(content: SpeakingContent?) : MutableList<Linkage> {
        if (content == null || StringUtils.isNullOrEmpty(content.sentence)) {
            return mutableListOf()
        }

        return getLinkage(content.sentence, content.transcriptionArpabet, content.phonemes)
    }

    /**
     * Returns the first phoneme fully containing the range and ending within the content, or null.
     */
    fun getPhoneme(startIndex: Int, endIndex: Int, contentLength: Int, phonemes: List<Phoneme>?): Phoneme? {
        if (phonemes.isNullOrEmpty()) {
            return null
        }

        phonemes.forEach { phoneme ->
            if (startIndex >= phoneme.startIndex && endIndex <= phoneme.endIndex && phoneme.endIndex <= contentLength) {
                return phoneme
            }
        }

        return null
    }
}
