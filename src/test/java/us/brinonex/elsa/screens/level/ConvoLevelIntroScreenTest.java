package us.brinonex.elsa.screens.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * The intro of the second conversation level, as the results screen opens it for the next level: a user who is
 * not signed in may only listen to the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvoLevelIntroScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void listenOpensTheConversation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvoLevelIntroScreen.class);
        intent.putExtra("level.category.key", "love");
        intent.putExtra("level.id.key", 2);
        ActivityController<ConvoLevelIntroScreen> controller = Robolectric.buildActivity(ConvoLevelIntroScreen.class, intent);
        AppInitializer.initialize(controller.get());
        ConvoLevelIntroScreen intro = controller.setup().get();

        assertEquals("A night in", ((TextView) intro.findViewById(R.id.level_title)).getText().toString());
        assertEquals("Plan a cosy evening at home.", ((TextView) intro.findViewById(R.id.level_description)).getText().toString());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.play_button).getVisibility());

        intro.findViewById(R.id.listen_button).performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ConversationGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals(2, game.getIntExtra("level.id.key", 0));
        assertFalse(game.getBooleanExtra("is.convo.game.play.selected", true));
        assertEquals(GameType.CONVERSATION, GlobalContext.get(GlobalContext.GAME_SESSION).getGameType());
        assertTrue(intro.isFinishing());
    }
}
