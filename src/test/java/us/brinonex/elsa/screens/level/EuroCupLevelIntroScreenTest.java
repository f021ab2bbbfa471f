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
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.ConversationGameScreen;

/**
 * The Euro Cup intro of a conversation level, as the results screen opens it for a Euro Cup level: role play
 * opens the conversation game with play selected.
 */
@RunWith(RobolectricTestRunner.class)
public class EuroCupLevelIntroScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void rolePlayOpensTheConversationGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EuroCupLevelIntroScreen.class);
        intent.putExtra("level.category.key", "euro_cup");
        intent.putExtra("level.id.key", 1);
        ActivityController<EuroCupLevelIntroScreen> controller = Robolectric.buildActivity(EuroCupLevelIntroScreen.class, intent);
        AppInitializer.initialize(controller.get());
        EuroCupLevelIntroScreen intro = controller.setup().get();

        assertEquals("Match day", ((TextView) intro.findViewById(R.id.level_title)).getText().toString());
        TextView play = intro.findViewById(R.id.play_button);
        assertEquals("Practice via Role Play", play.getText().toString());

        play.performClick();

        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ConversationGameScreen.class.getName(), game.getComponent().getClassName());
        assertEquals("euro_cup", game.getStringExtra("level.category.key"));
        assertTrue(game.getBooleanExtra("is.convo.game.play.selected", false));
        assertTrue(intro.isFinishing());
    }
}
