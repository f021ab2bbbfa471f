/*
 * Builds GameScoreCalculator from an expected answer, the CONVERSATION game type and a
 * SpeechRecorderResult that Gson parses from hand-written JSON. The expected answer marks two
 * index ranges of the sentence, 0 to 1 and 4 to 9. The result JSON supplies scored ranges that the
 * calculator maps onto those two. The tests cover scoring per expected range, the no-speech
 * notice, a result without speech flags, and a null phoneme list.
 */
package us.brinonex.elsa.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.brinonex.elsa.api.content.server.model.GenericContent;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.speech.api.model.receiver.Phoneme;
import us.brinonex.elsa.speech.api.model.receiver.PhonemeScoreType;
import us.brinonex.elsa.speech.api.model.receiver.SpeechRecorderResult;
import us.brinonex.elsa.speech.api.model.receiver.WordStressMarker;

@RunWith(RobolectricTestRunner.class)
public class GameScoreCalculatorTest {

    private static final String SENTENCE = "No, please sit down.";

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    private static GenericContent answer() {
        List<Phoneme> expected = new ArrayList<>(Arrays.asList(
                new Phoneme("empty", 0, 1), new Phoneme("empty", 4, 9)));
        return new GenericContent(SENTENCE, new ArrayList<WordStressMarker>(), expected);
    }

    private static SpeechRecorderResult result(boolean hasSpeech, String phonemes) {
        // Every result built here sets sentence_decoded to true, both nativeness percentages to 80
        // and the user score type to almost_correct; only has_speech and the phoneme array vary.
        return new Gson().fromJson("{\"has_speech\":" + hasSpeech + ",\"sentence_decoded\":true,\"nativeness_score_percentage\":80,\"nativeness_score_percentage_user\":80,"
                + "\"target_phones_score_type_user\":\"almost_correct\",\"phonemes\":" + phonemes + "}",
                SpeechRecorderResult.class);
    }

    @Test
    public void theWorstSoundOfAWordDecidesItsScore() {
        // Trace: the second expected range, 4 to 9, is covered by a normal 4 to 6 and an error 7
        // to 9, so it takes the worse type, ERROR, while 0 to 1 stays NORMAL. The total is NORMAL
        // plus ERROR, the maximum is two CORRECT scores, and the score type is ALMOST_CORRECT.
        GameScoreCalculator calculator = new GameScoreCalculator(answer(), GameType.CONVERSATION, result(true,
                "[{\"score_type\":\"normal\",\"start_index\":0,\"end_index\":1},"
                        + "{\"score_type\":\"normal\",\"start_index\":4,\"end_index\":6},"
                        + "{\"score_type\":\"error\",\"start_index\":7,\"end_index\":9}]"));

        assertFalse(calculator.isShowErrorNotice());
        List<Phoneme> scored = calculator.getResultPhonemes();
        assertEquals(PhonemeScoreType.NORMAL, scored.get(0).getScoreType());
        assertEquals(PhonemeScoreType.ERROR, scored.get(1).getScoreType());
        assertEquals(PhonemeScoreType.NORMAL.getScore() + PhonemeScoreType.ERROR.getScore(), calculator.getTotalScore());
        assertEquals(2 * ScoreType.CORRECT.getScore(), calculator.getMaxScore());
        assertEquals(ScoreType.ALMOST_CORRECT, calculator.getScoreType());
    }

    @Test
    public void aResultWithoutTheSpeechFlagsShowsNoNotice() {
        // This JSON leaves out has_speech and sentence_decoded, so Gson leaves those fields unset,
        // and the calculator shows no notice.
        GameScoreCalculator calculator = new GameScoreCalculator(answer(), GameType.CONVERSATION, new Gson().fromJson(
                "{\"nativeness_score_percentage\":80,\"nativeness_score_percentage_user\":80,\"phonemes\":[]}",
                SpeechRecorderResult.class));

        assertFalse(calculator.isShowErrorNotice());
    }

    @Test
    public void anAttemptWithoutSpeechShowsTheNoticeAndScoresNoSound() {
        // has_speech false with no phonemes raises the notice and gives a total of 0.
        GameScoreCalculator calculator = new GameScoreCalculator(answer(), GameType.CONVERSATION, result(false, "[]"));

        assertTrue(calculator.isShowErrorNotice());
        assertEquals(0, calculator.getTotalScore());
    }

    @Test
    public void aResultWithoutPhonemesIsScoredWithoutCrashing() {
        // A JSON null phoneme list still gives two result phonemes, one per expected range, and
        // two default phonemes with speech results.
        GameScoreCalculator calculator = new GameScoreCalculator(answer(), GameType.CONVERSATION, result(true, "null"));

        assertFalse(calculator.isShowErrorNotice());
        assertEquals(2, calculator.getResultPhonemes().size());
        assertEquals(2, calculator.getDefaultPhonemesWithSpeechResults().size());
    }
}
