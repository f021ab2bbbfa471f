package us.brinonex.elsa.screens.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.brinonex.elsa.screens.OpenScreen.waitFor;

import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.login.ElsaIntroductionScreenActivity;
import us.brinonex.elsa.screens.login.EmailRegistrationScreenActivity;
import us.brinonex.elsa.screens.settings.UserProfileScreenActivity;

/**
 * Where the launcher sends a user: a new one to the introduction, one who signed up to the lobby
 * until they log out. Runs with the VM name Android reports, so that Retrofit hands the sign-up
 * screen's callbacks to the main thread (see SignInSignUpScreenActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class LauncherActivityTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Rule
    public final OpenScreen screens = new OpenScreen();

    @Test
    public void newUserStartsOnTheIntroduction() {
        Intent next = startLauncher();

        assertEquals(ElsaIntroductionScreenActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ElsaIntroductionScreenActivity.class, next).setup();
    }

    @Test
    public void signedUpUserStartsOnTheLobbyUntilLoggedOut() throws Exception {
        screens.startUserServer();
        signUpWithEmail(screens, "learner@example.com", "secret1");

        Intent next = startLauncher();
        assertEquals(ElsaLobbyScreen.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ElsaLobbyScreen.class, next).setup();

        UserProfileScreenActivity settings = screens.open(UserProfileScreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), UserProfileScreenActivity.class));
        settings.findViewById(R.id.logout_button).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        assertEquals(ElsaIntroductionScreenActivity.class.getName(), startLauncher().getComponent().getClassName());
    }

    /** Signs a new user up on the app's e-mail sign-up screen, which ends by starting the launcher again. */
    public static void signUpWithEmail(OpenScreen screens, String email, String password) throws InterruptedException {
        EmailRegistrationScreenActivity signUp = screens.open(EmailRegistrationScreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EmailRegistrationScreenActivity.class));
        ((EditText) signUp.findViewById(R.id.email_id_text)).setText(email);
        ((EditText) signUp.findViewById(R.id.password_text)).setText(password);
        signUp.findViewById(R.id.signup_button).performClick();
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        screens.close();
    }

    private static Intent startLauncher() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }
}
