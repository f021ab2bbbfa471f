package us.brinonex.elsa.screens.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.parse.ParseServer;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.login.ElsaIntroductionScreenActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @After
    public void tearDown() {
        ParseUser.logOut();
        GlobalContext.onExit();
    }

    @Test
    public void newUserStartsOnTheIntroduction() {
        Intent next = startLauncher();

        assertEquals(ElsaIntroductionScreenActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ElsaIntroductionScreenActivity.class, next).setup();
    }

    @Test
    public void signedInUserStartsOnTheLobby() throws Exception {
        ParseServer server = new ParseServer(BuildConfig.PARSE_SERVER_URL);
        server.start();
        try {
            ParseUser user = new ParseUser();
            user.setUsername("learner@example.com");
            user.setPassword("secret");
            user.signUp();
        } finally {
            server.stop();
        }
        new Preference(ApplicationProvider.getApplicationContext()).updateUserProfile(new UserProfile("u1", "learner",
                "en", 0f, true, false, null, null, true, true, "learner@example.com", UserProfileType.EMAIL_USER,
                false, null, null, false, null, -1, -1, null));

        Intent next = startLauncher();

        assertEquals(ElsaLobbyScreen.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ElsaLobbyScreen.class, next).setup();
    }

    private static Intent startLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }
}
