/*
 * Robolectric tests of e-mail sign-up and a later sign-in, run against the user server the
 * OpenScreen rule supplies. Screens are opened through that rule. Each sign-up or sign-in is
 * judged by the launcher intent it records and by the session and profile stored in prefs. Between
 * sign-up and sign-in the test closes the open screens and clears the stored session, so the
 * sign-in has to create the session again.
 */
package us.brinonex.elsa.screens.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.brinonex.elsa.screens.OpenScreen.prefs;
import static us.brinonex.elsa.screens.OpenScreen.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;

/**
 * E-mail sign-up on its own screen, then sign-in with the same account. Runs with the VM name
 * Android reports, so that Retrofit hands the screens' callbacks to the main thread (see
 * SignInSignUpScreenActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class EmailRegistrationScreenActivityTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();

    // Opens the screen through the rule with a plain intent that carries no extras.
    private <T extends Activity> T open(Class<T> screenClass) {
        return screens.open(screenClass, new Intent(ApplicationProvider.getApplicationContext(), screenClass));
    }

    /** Signs up with the e-mail and checks that the app goes on to the launcher with that user. */
    private void signUp(String email) throws Exception {
        EmailRegistrationScreenActivity signUp = open(EmailRegistrationScreenActivity.class);
        ((EditText) signUp.findViewById(R.id.email_id_text)).setText(email);
        ((EditText) signUp.findViewById(R.id.password_text)).setText("secret1");
        signUp.findViewById(R.id.signup_button).performClick();
        // The account call answers asynchronously, so the test waits until an activity start is
        // recorded; peek leaves that start queued for the get below.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);

        assertEquals(LauncherActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // The stored profile must carry the typed e-mail, which shows the server's answer was
        // saved.
        assertEquals(email, prefs().getUserProfile().getEmail());
    }

    @Test
    public void signUpWithEmailThenSignIn() throws Exception {
        signUp("reader@example.com");
        assertTrue(prefs().getUserSessionInfo().isUserLoggedIn());

        screens.close();
        // Clearing the session after closing the screens makes the logged-in check below depend on
        // the sign-in alone.
        prefs().setUserSessionInfo(null);

        EmailSignInScreenActivity signIn = open(EmailSignInScreenActivity.class);
        ((EditText) signIn.findViewById(R.id.email_text)).setText("reader@example.com");
        ((EditText) signIn.findViewById(R.id.password_text)).setText("secret1");
        signIn.findViewById(R.id.user_login_button).performClick();
        waitFor(() -> shadowOf(signIn).peekNextStartedActivity() != null);

        assertEquals(LauncherActivity.class.getName(),
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs().getUserSessionInfo().isUserLoggedIn());
    }

    @Test
    public void anEmailOnAHyphenatedSubdomainSignsUp() throws Exception {
        // An address with a hyphen in a subdomain must pass the screen's e-mail check and reach
        // the launcher.
        signUp("reader@mail.my-school.org");
    }

    @Test
    public void emptyEmailIsFlagged() {
        EmailRegistrationScreenActivity signUp = open(EmailRegistrationScreenActivity.class);
        ((EditText) signUp.findViewById(R.id.password_text)).setText("secret1");
        signUp.findViewById(R.id.signup_button).performClick();

        EditText email = signUp.findViewById(R.id.email_id_text);
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals(signUp.getString(R.string.enter_email), String.valueOf(email.getError()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }
}
