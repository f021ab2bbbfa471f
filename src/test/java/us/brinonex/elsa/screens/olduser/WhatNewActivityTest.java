/*
 * Stores a profile flagged as imported from Parse, then clicks through WhatNewActivity's pages,
 * checking which layout is visible after each click. setUp binds the application context and the
 * Preference before the profile is written, and the activity is built only in the test, so it
 * starts with the flag set. The flow ends by starting LauncherActivity with the flag cleared, and
 * tearDown calls GlobalContext.onExit so the bindings do not carry into other tests.
 */
package us.brinonex.elsa.screens.olduser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserProfile;

/**
 * A user brought over from the old app pages through what is new, then goes on to the app, no
 * longer marked as brought over.
 */
@RunWith(RobolectricTestRunner.class)
public class WhatNewActivityTest {
    /**
     * The same instance is bound as PREFS, so the final assertion reads the Preference the screen
     * was given.
     */
    private Preference prefs;

    @Before
    public void setUp() {
        // The context is bound first because the Preference is built from the same application.
        GlobalContext.bind(GlobalContext.APP_CONTEXT, RuntimeEnvironment.getApplication());
        prefs = new Preference(RuntimeEnvironment.getApplication());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        UserProfile profile = UserProfile.getDummyProfile("old-user");
        // The test starts with the flag true, so the last assertion shows the screen cleared it.
        profile.setImportedFromParse(true);
        prefs.updateUserProfile(profile);
    }

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void pagesThroughToTheApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatNewActivity.class);
        WhatNewActivity screen = Robolectric.buildActivity(WhatNewActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.what_new).getVisibility());

        // Ready moves from the what-new page to the elsa page, hiding the first.
        screen.findViewById(R.id.ready_let_go).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.what_new).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.elsa).getVisibility());

        screen.findViewById(R.id.btnCool).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.trial_7_day).getVisibility());

        // Back on the trial page returns to the elsa page instead of leaving the screen.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.elsa).getVisibility());
        // Cool is pressed again to get back to the trial page, where Awesome lives.
        screen.findViewById(R.id.btnCool).performClick();

        screen.findViewById(R.id.btnAwesome).performClick();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getUserProfile().isImportedFromParse());
    }
}
