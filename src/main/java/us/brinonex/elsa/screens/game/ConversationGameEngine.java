/*
 * Extends GameEngine with a per-question list of attempts for conversation levels. recordAttempt
 * keeps at most one Attempt per question text, in the order the questions were first answered.
 * When the game ends, buildResult copies that list into a ConversationResults and getResultsScreen
 * sends it to ConversationGameResultsScreen. reset clears the attempts along with the base scores,
 * so a replay starts with an empty list.
 */
package us.brinonex.elsa.screens.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.model.ConversationResultItem;
import us.brinonex.elsa.model.ConversationResults;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;

/**
 * Game engine of conversation levels: also keeps each stored answer of the conversation.
 */
public class ConversationGameEngine extends GameEngine {

    /**
     * Immutable view of one answer. Its fields are public and final, and the
     * ConversationResultItem getters simply return them.
     */
    public static class Attempt implements ConversationResultItem {
        public final String question;
        public final int questionAudioResId;
        public final String answer;
        public final List<Phoneme> phonemes;
        public final String audioFileName;

        Attempt(String question, int questionAudioResId, String answer, List<Phoneme> phonemes, String audioFileName) {
            this.question = question;
            this.questionAudioResId = questionAudioResId;
            this.answer = answer;
            this.phonemes = phonemes;
            this.audioFileName = audioFileName;
        }

        @Override
        public String getQuestionText() {
            return question;
        }

        @Override
        public int getQuestionAudio() {
            return questionAudioResId;
        }

        @Override
        public String getAnswerText() {
            return answer;
        }

        @Override
        public String getAnswerAudioPath() {
            return audioFileName;
        }

        @Override
        public List<Phoneme> getPhonemes() {
            return phonemes;
        }
    }

    private final List<Attempt> attempts = new ArrayList<>();

    public ConversationGameEngine(GameBaseActivity activity, GameSession session) {
        super(activity, session);
    }

    /**
     * Keeps one attempt a question: a newer one, stored only when it scores better, replaces the earlier one in its place.
     */
    public void recordAttempt(String question, int questionAudioResId, String answer, List<Phoneme> phonemes, String audioFileName) {
        Attempt attempt = new Attempt(question, questionAudioResId, answer, phonemes, audioFileName);
        // Questions are matched with Objects.equals, so a null question matches an earlier null
        // question. Example: attempts for Q1, Q2 and then Q1 again leave [Q1 (newest), Q2], with
        // Q1 kept in its first slot. The replacement does not compare scores.
        for (int i = 0; i < attempts.size(); i++) {
            if (Objects.equals(attempts.get(i).question, question)) {
                attempts.set(i, attempt);
                return;
            }
        }
        attempts.add(attempt);
    }

    /**
     * Returns the live internal list, so changes made by a caller also change what buildResult
     * copies.
     */
    public List<Attempt> getAttempts() {
        return attempts;
    }

    /**
     * The conversation's answers go with its result, of type 1: a user who is not signed in is
     * asked to sign up after reviewing them.
     */
    @Override
    protected ConversationSession buildResult(int previousHighScore, float percentage) {
        // The copy keeps the result's answers even after reset() clears the engine's list.
        return new ConversationResults(session.getLevelCategory(), session.getLevelId(), getScore(), previousHighScore,
                percentage, new ArrayList<>(attempts), 1);
    }

    @Override
    protected Class<?> getResultsScreen() {
        return ConversationGameResultsScreen.class;
    }

    @Override
    public void reset() {
        super.reset();
        // super.reset() also clears the ended flag, so the game can end again after this.
        attempts.clear();
    }
}
