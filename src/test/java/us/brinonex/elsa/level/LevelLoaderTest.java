/*
 * Starts LauncherActivity so that the LevelManager is bound into GlobalContext, then checks the
 * first LOVE level and builds its game with GameBuilder from the level's id, category and game
 * type. The session's content is a list of question-answer pairs. The test checks the opening
 * pair's sentence, audio resource and phonemes, that the last pair has no answer, and that the
 * level's max points equal ten per answer phoneme.
 */
package us.brinonex.elsa.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import us.brinonex.elsa.contents.model.PairedContent;
import us.brinonex.elsa.game.GameBuilder;
import us.brinonex.elsa.game.GameSession;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.main.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class LevelLoaderTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void startLoadsLevelsWhoseGameCanBeBuilt() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        LevelManager levelManager = GlobalContext.get(GlobalContext.LEVEL_MANAGER);

        List<Level> loveLevels = levelManager.getLevels(LevelCategory.LOVE);
        assertFalse(loveLevels.isEmpty());
        Level first = levelManager.getLevel(LevelCategory.LOVE, 1);
        assertEquals(GameType.CONVERSATION, first.getGameType());
        assertTrue(first.isUnlocked());
        assertTrue(levelManager.hasNextLevel(LevelCategory.LOVE, 1));

        GameSession session = new GameBuilder(first.getLevelId(), first.getLevelCategory(), first.getGameType()).build();
        assertNotNull(session);
        // getContents is cast unchecked to a list of PairedContent, so content of another type
        // would only fail when an element is read as a PairedContent, with a ClassCastException.
        @SuppressWarnings("unchecked")
        List<PairedContent> pairs = (List<PairedContent>) session.getContent().getContents();
        PairedContent opening = pairs.get(0);
        assertFalse(opening.getQuestion().getExercise().getSentence().isEmpty());
        assertNotEquals(0, opening.getQuestion().getAudioResId());
        assertFalse(opening.getAnswer().getExercise().getPhonemes().isEmpty());
        assertNull(pairs.get(pairs.size() - 1).getAnswer());
        int phonemes = 0;
        // The last pair is left out of the sum because it has no answer. For example, answers with
        // 4, 5 and 3 phonemes give 12 phonemes and a maximum of 120 points.
        for (PairedContent pair : pairs.subList(0, pairs.size() - 1)) {
            phonemes += pair.getAnswer().getExercise().getPhonemes().size();
        }
        // A conversation answer scores each phoneme's own points, 10 at most.
        assertEquals(phonemes * 10, (int) levelManager.getLevelMaxPoints().get(first));
    }
}
