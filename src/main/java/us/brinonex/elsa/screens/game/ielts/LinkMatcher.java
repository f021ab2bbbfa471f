/*
 * Maps the scored phonemes of a sentence onto its links by index range and turns them into
 * per-link scores. getPhonemes is the shared filter: getPhonemeScores reads one score per matched
 * phoneme, and getScore sums those. findLink goes the other way, from a phoneme to the link that
 * holds it. A null link or list gives an empty result, so the score is 0.
 */
package us.brinonex.elsa.screens.game.ielts;

import java.util.ArrayList;
import java.util.List;

import us.brinonex.elsa.api.content.server.model.Link;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;

/**
 * Relates the scored phonemes of a sentence to its links (the words that can be practised on their
 * own). A phoneme belongs to a link when its whole inclusive range lies inside the link's range.
 */
class LinkMatcher {

    static List<Phoneme> getPhonemes(Link link, List<Phoneme> phonemes) {
        List<Phoneme> inside = new ArrayList<>();
        if (link == null || phonemes == null) {
            return inside;
        }
        for (Phoneme p : phonemes) {
            // Both bounds are inclusive and the phoneme must fit wholly: with a link spanning 4 to
            // 8, a phoneme at 5 to 6 is kept and one at 7 to 9 is dropped.
            if (p.getStartIndex() >= link.getStartIndex() && p.getEndIndex() <= link.getEndIndex()) {
                inside.add(p);
            }
        }
        return inside;
    }

    /**
     * One score per phoneme inside the link, in sentence order; a phoneme without a score type
     * scores as NO_SCORE.
     */
    static int[] getPhonemeScores(Link link, List<Phoneme> phonemes) {
        List<Phoneme> inside = getPhonemes(link, phonemes);
        int[] scores = new int[inside.size()];
        for (int i = 0; i < inside.size(); i++) {
            PhonemeScoreType scoreType = inside.get(i).getScoreType();
            scores[i] = (scoreType != null ? scoreType : PhonemeScoreType.NO_SCORE).getScore();
        }
        return scores;
    }

    /**
     * The sum of the phoneme scores inside the link, on the same scale as the practice screen's
     * total: every phoneme at NORMAL gives the maximum.
     */
    static int getScore(Link link, List<Phoneme> phonemes) {
        int sum = 0;
        for (int score : getPhonemeScores(link, phonemes)) {
            sum += score;
        }
        return sum;
    }

    static Link findLink(Phoneme phoneme, List<Link> links) {
        if (phoneme == null || links == null) {
            return null;
        }
        // Links are checked in list order and the first containing one wins; the result is null
        // when no link contains the phoneme.
        for (Link link : links) {
            if (phoneme.getStartIndex() >= link.getStartIndex() && phoneme.getEndIndex() <= link.getEndIndex()) {
                return link;
            }
        }
        return null;
    }
}
