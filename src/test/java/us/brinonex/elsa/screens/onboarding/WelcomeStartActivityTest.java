/*
 * Opens the welcome screen for a guest user in a version with no trial days. It checks that the
 * screen shows no start button, finishes itself and starts the launcher. The profile is stored
 * between build and setup, so it is in place before the screen's lifecycle runs.
 */
package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

/** This version offers no trial days, so the welcome screen passes the user on to the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeStartActivityTest {
    @Rule
    public final OpenScreen screens = new OpenScreen();

    @Test
    public void withoutTrialDaysTheUserGoesOnToTheLauncher() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WelcomeStartActivity.class);
        ActivityController<WelcomeStartActivity> controller = screens.build(WelcomeStartActivity.class, intent);
        // A dummy profile typed as a guest is saved in the shared preferences before setup, so the
        // screen starts with a guest user.
        UserProfile profile = UserProfile.getDummyProfile("u1");
        profile.setUserType(UserProfileType.GUEST_USER);
        GlobalContext.get(GlobalContext.PREFS).updateUserProfile(profile);
        WelcomeStartActivity screen = controller.setup().get();

        // The start button is never inflated on this path, so findViewById returns null.
        assertNull(screen.findViewById(R.id.bt_start_using_elsa));
        assertTrue(screen.isFinishing());
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
