package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.game.GameType;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.SentenceStressGameScreen;

/**
 * The intro of the first business level, a sentence stress level: it shows the level and, on start,
 * opens the sentence stress game for it.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelIntroScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void startOpensTheLevelsGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelIntroScreen.class);
        intent.putExtra("level.category.key", "business");
        intent.putExtra("level.id.key", 1);
        ActivityController<LevelIntroScreen> controller = Robolectric.buildActivity(LevelIntroScreen.class, intent);
        AppInitializer.initialize(controller.get());
        LevelIntroScreen intro = controller.setup().get();

        assertEquals("Level 1  1", text(intro, R.id.level_id) + text(intro, R.id.total_level_count));
        assertEquals("At the office", text(intro, R.id.level_description_title));
        assertEquals("Put the stress on the word that matters.", text(intro, R.id.level_description));
        TextView start = intro.findViewById(R.id.start_button);
        assertEquals("GET STARTED", start.getText().toString());

        start.performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(SentenceStressGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("business", game.getStringExtra("level.category.key"));
        assertEquals(1, game.getIntExtra("level.id.key", 0));
        assertEquals(GameType.SENTENCE_STRESS, GlobalContext.get(GlobalContext.GAME_SESSION).getGameType());
        assertTrue(intro.isFinishing());
    }

    private static String text(LevelIntroScreen intro, int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }
}
