package us.brinonex.elsa.contents.model;

/**
 * Links a question item to its answer item under a shared pair id; nothing here checks that the id
 * is unique.
 */
public class PairedContent {
    private final int pairId;
    private final Content question;
    private final Content answer;

    public PairedContent(final int pairId,
                         final Content question,
                         final Content answer) {
        this.pairId = pairId;
        this.question = question;
        this.answer = answer;
    }

    public int getPairId() {
        return pairId;
    }

    public Content getQuestion() {
        return question;
    }

    public Content getAnswer() {
        return answer;
    }
}
