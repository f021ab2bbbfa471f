/*
 * Sets up the Facebook SDK and the app, binds a business-level ConversationSession as the result,
 * and opens the share screen with its title and scores in the intent extras. It checks the texts
 * shown, then that skipping starts CategoryFinishedScreen for the business category and unbinds
 * the result.
 */
package us.brinonex.elsa.screens.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.global.AppInitializer;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.level.LevelCategory;
import us.brinonex.elsa.model.ConversationSession;
import us.brinonex.elsa.screens.level.CategoryFinishedScreen;

/**
 * Sharing the result of the business category's only level: the screen shows the result, and
 * skipping the share ends the category.
 */
@RunWith(RobolectricTestRunner.class)
public class FBShareScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void skippingTheShareFinishesTheCategory() {
        // As the Facebook sign-in that a sharing user went through sets the SDK up.
        FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
        FacebookSdk.setClientToken("local");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBShareScreen.class);
        intent.putExtra("screen.title.key", "Stellar Score!");
        intent.putExtra("percentage.score.key", "83%");
        intent.putExtra("level.score.key", "250 / 300");
        intent.putExtra("total.score.key", "250 / 1500");
        // Built but not set up, so AppInitializer runs on the activity before its onCreate.
        ActivityController<FBShareScreen> controller = Robolectric.buildActivity(FBShareScreen.class, intent);
        AppInitializer.initialize(controller.get());
        // Bound before setup; the category and level lines are not in the extras, so they come
        // from this session.
        GlobalContext.bind(GlobalContext.GAME_RESULT, new ConversationSession(LevelCategory.BUSINESS, 1, 250, 0, 83.3f));
        FBShareScreen share = controller.setup().get();

        assertEquals("Stellar Score!", text(share, R.id.screen_title));
        assertEquals("CATEGORY: BUSINESS", text(share, R.id.category_name));
        assertEquals("LEVEL: 1", text(share, R.id.level_id));
        // The level points come from the intent extra as given.
        assertEquals("250 / 300", text(share, R.id.level_points));

        share.findViewById(R.id.skip_button).performClick();

        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(CategoryFinishedScreen.class.getName(), next.getComponent().getClassName());
        // The category goes on as its lower-case key.
        assertEquals("business", next.getStringExtra("level.category.key"));
        // Skipping unbinds the game result, so no later screen reads this session.
        assertEquals(null, GlobalContext.get(GlobalContext.GAME_RESULT));
    }

    private static String text(FBShareScreen share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }
}
