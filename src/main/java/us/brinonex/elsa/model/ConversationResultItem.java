/*
 * Read-only view of one exchange; the question audio is an int, while the answer audio is the
 * string from getAnswerAudioPath.
 */
package us.brinonex.elsa.model;

import java.util.List;

import us.brinonex.elsa.speech.api.model.receiver.Phoneme;

/**
 * One exchange of a played conversation: the question with its clip, and the user's recorded
 * answer with its scored sounds.
 */
public interface ConversationResultItem {
    String getQuestionText();

    int getQuestionAudio();

    String getAnswerText();

    String getAnswerAudioPath();

    List<Phoneme> getPhonemes();
}
