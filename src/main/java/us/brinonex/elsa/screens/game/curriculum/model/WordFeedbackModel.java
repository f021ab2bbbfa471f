package us.brinonex.elsa.screens.game.curriculum.model;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.api.speech.server.model.receiver.WordFeedbackResult;

/**
 * Holds one word with its server feedback and phonemes; the values are stored exactly as passed
 * in.
 */
public class WordFeedbackModel {

    private final String word;
    private final WordFeedbackResult wordFeedbackResult;
    private final List<Phoneme> phonemes;

    public WordFeedbackModel(String word, WordFeedbackResult wordFeedbackResult, List<Phoneme> phonemes) {
        this.word = word;
        this.wordFeedbackResult = wordFeedbackResult;
        this.phonemes = phonemes;
    }

    public List<Phoneme> getPhonemes() {
        return phonemes;
    }

    public String getWord() {
        return word;
    }

    public WordFeedbackResult getWordFeedbackResult() {
        return wordFeedbackResult;
    }
}
