/*
 * Opens the category-finished screen for the business category and checks that its text is the
 * expert-topic congratulation and that Continue starts Home with CLEAR_TOP and closes the screen.
 */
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
import us.brinonex.elsa.screens.home.HomeScreenActivity;

/**
 * The screen the results screen opens when the finished level was the category's last: Continue
 * goes back to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFinishedScreenTest {
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void continueGoesBackHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryFinishedScreen.class);
        intent.putExtra("level.category.key", "business");
        // The controller is built before setup() so AppInitializer.initialize runs on the activity
        // object before its lifecycle starts.
        ActivityController<CategoryFinishedScreen> controller = Robolectric.buildActivity(CategoryFinishedScreen.class, intent);
        AppInitializer.initialize(controller.get());
        CategoryFinishedScreen finished = controller.setup().get();

        assertEquals(finished.getString(R.string.congratulation_expert_topic),
                ((TextView) finished.findViewById(R.id.category_finished_text)).getText().toString());

        finished.findViewById(R.id.continue_button).performClick();

        // Null if Continue started nothing, which would make the next line throw.
        Intent home = shadowOf(finished).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Masks the flags so only CLEAR_TOP is checked, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(finished.isFinishing());
    }
}
