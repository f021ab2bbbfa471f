/*
 * Opens the three level intro screens with a category and level id, as the results screen does,
 * and checks their texts and the game screen each one starts. It also checks the game type placed
 * in the GAME_SESSION binding and that the intro finishes. Every screen goes through open(), which
 * initializes the app on the activity before its lifecycle runs.
 */
package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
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
import us.brinonex.elsa.screens.game.ConversationGameScreen;
import us.brinonex.elsa.screens.game.SentenceStressGameScreen;

/**
 * The level intros, opened as the results screen opens them for the next level: each shows its level and opens
 * the level's game.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelIntroScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    /**
     * Builds the intro with category and level id extras and calls AppInitializer.initialize on
     * the activity before setup() drives onCreate, so the level can be found on create.
     */
    private static <T extends Activity> T open(Class<T> screen, String category, int levelId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("level.category.key", category);
        intent.putExtra("level.id.key", levelId);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        AppInitializer.initialize(controller.get());
        return controller.setup().get();
    }

    /** The first business level, a sentence stress level. */
    @Test
    public void startOpensTheLevelsGame() {
        LevelIntroScreen intro = open(LevelIntroScreen.class, "business", 1);

        // The two views' texts are joined, so both are checked at once without fixing where the
        // split between them falls.
        assertEquals("Level 1  1", text(intro, R.id.level_id) + text(intro, R.id.total_level_count));
        assertEquals("At the office", text(intro, R.id.level_description_title));
        assertEquals("Put the stress on the word that matters.", text(intro, R.id.level_description));
        TextView start = intro.findViewById(R.id.start_button);
        assertEquals("GET STARTED", start.getText().toString());

        // Start launches the game and closes the intro.
        start.performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(SentenceStressGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("business", game.getStringExtra("level.category.key"));
        // A default of 0 makes a missing extra fail, since level 1 is expected.
        assertEquals(1, game.getIntExtra("level.id.key", 0));
        // Besides the intent, the start records the game type in the global game session.
        assertEquals(GameType.SENTENCE_STRESS, GlobalContext.get(GlobalContext.GAME_SESSION).getGameType());
        assertTrue(intro.isFinishing());
    }

    /** The second conversation level: a user who is not signed in may only listen to the conversation. */
    @Test
    public void conversationIntroListenOpensTheConversation() {
        ConvoLevelIntroScreen intro = open(ConvoLevelIntroScreen.class, "love", 2);

        assertEquals("A night in", text(intro, R.id.level_title));
        assertEquals("Plan a cosy evening at home.", text(intro, R.id.level_description));
        // INVISIBLE rather than GONE: the play button keeps its space while hidden for a user who
        // is not signed in.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.play_button).getVisibility());

        intro.findViewById(R.id.listen_button).performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ConversationGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("level.id.key", 0));
        // The default is true, so a missing extra also fails; the flag has to be present and
        // false.
        assertFalse(game.getBooleanExtra("is.convo.game.play.selected", true));
        assertEquals(GameType.CONVERSATION, GlobalContext.get(GlobalContext.GAME_SESSION).getGameType());
        assertTrue(intro.isFinishing());
    }

    /** A Euro Cup conversation level: role play opens the conversation game with play selected. */
    @Test
    public void euroCupIntroRolePlayOpensTheConversationGame() {
        EuroCupLevelIntroScreen intro = open(EuroCupLevelIntroScreen.class, "euro_cup", 1);

        assertEquals("Match day", text(intro, R.id.level_title));
        TextView play = intro.findViewById(R.id.play_button);
        assertEquals("Practice via Role Play", play.getText().toString());

        play.performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ConversationGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("euro_cup", game.getStringExtra("level.category.key"));
        // Here the default is false, so the flag has to be present and true.
        assertTrue(game.getBooleanExtra("is.convo.game.play.selected", false));
        assertTrue(intro.isFinishing());
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static String text(Activity intro, int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }
}
