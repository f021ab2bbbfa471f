/*
 * Taps the fourth rating star on the sharing and settings screen. It checks that stars one to four
 * show the filled drawable and the fifth the empty one, that 4 is stored as the rating, and that
 * the review popup opens. The launcher is set up first to fill the global context, which tearDown
 * clears.
 */
package us.brinonex.elsa.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import us.brinonex.elsa.R;
import us.brinonex.elsa.config.AppConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class SharingAndSettingsActivityTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void fourthStarRatesFourAndAsksForAReview() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // As the Facebook sign-in that a sharing user went through sets the SDK up.
        FacebookSdk.setApplicationId(AppConfig.APP_ENV_MODE.getFacebookAppId());
        FacebookSdk.setClientToken("local");
        // The SDK is initialized with the app id and client token set just above, and the screen
        // is built only after that.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        SharingAndSettingsActivity screen = Robolectric.buildActivity(SharingAndSettingsActivity.class).setup().get();

        screen.findViewById(R.id.star_four).performClick();

        int[] stars = {R.id.star_one, R.id.star_two, R.id.star_three, R.id.star_four, R.id.star_five};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = screen.findViewById(stars[i]);
            // i counts from 0, so i < 4 covers the first four stars. getCreatedFromResId tells
            // which drawable each star was given.
            assertEquals(i < 4 ? R.drawable.star_filled : R.drawable.star,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        assertEquals(4, ((Preference) GlobalContext.get(GlobalContext.PREFS)).getStars());
        assertEquals("Write review",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.item_1)).getText().toString());
    }
}
