/*
 * Robolectric tests of the combined sign-in and sign-up screen's field checks and social buttons,
 * run against the rule's user server. The boolean extra "sign.in.screen.key" picks the mode, true
 * for sign-in and false for sign-up, before the rule opens the screen. A failed check shows as an
 * error on a field or as a shown hint, together with no started activity. The social buttons are
 * judged only by the class name of the SDK screen they start.
 */
package us.brinonex.elsa.screens.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.OpenScreen;

/**
 * Retrofit hands callbacks to the main thread only when it sees the Android VM; the screen's
 * callbacks show dialogs and toasts, so this class runs with the VM name Android reports, in a
 * sandbox of its own (Retrofit reads the name once per sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class SignInSignUpScreenActivityTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();

    // Builds the intent with the mode extra and opens the screen through the rule.
    private SignInSignUpScreenActivity open(boolean signInMode) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SignInSignUpScreenActivity.class);
        intent.putExtra("sign.in.screen.key", signInMode);
        return screens.open(SignInSignUpScreenActivity.class, intent);
    }

    private static void type(SignInSignUpScreenActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void tooShortNameIsRefusedAtSignUp() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), SignInSignUpScreenActivity.class);
        intent.putExtra("sign.in.screen.key", false);
        // The screen is built but not set up, so the remote-config default below is already in
        // place when setup creates the screen.
        ActivityController<SignInSignUpScreenActivity> built = screens.build(SignInSignUpScreenActivity.class, intent);
        ((FirebaseRemoteConfig) GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG))
                .setDefaults(Collections.singletonMap("sign_up_name_field_enabled", (Object) true));
        SignInSignUpScreenActivity signUp = built.setup().get();
        // A two-character name is entered, and the error must be the three-character minimum
        // message.
        type(signUp, R.id.name_text, "Al");
        type(signUp, R.id.email_text, "learner@example.com");
        type(signUp, R.id.password_text, "secret1");
        signUp.findViewById(R.id.user_login_button).performClick();

        EditText name = signUp.findViewById(R.id.name_text);
        assertEquals(signUp.getString(R.string.username_must_3_chars), String.valueOf(name.getError()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
    }

    @Test
    public void emptyEmailIsFlagged() {
        SignInSignUpScreenActivity signUp = open(false);
        type(signUp, R.id.password_text, "secret1");
        ((TextView) signUp.findViewById(R.id.password_text)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        EditText email = signUp.findViewById(R.id.email_text);
        assertEquals(signUp.getString(R.string.enter_email), String.valueOf(email.getError()));
    }

    @Test
    public void invalidEmailShowsTheHintInSignInMode() {
        SignInSignUpScreenActivity signIn = open(true);
        // An address with no "@" in sign-in mode must show the separate hint view rather than a
        // field error, and must start nothing.
        type(signIn, R.id.email_text, "not-an-email");
        type(signIn, R.id.password_text, "secret1");
        signIn.findViewById(R.id.user_login_button).performClick();

        assertEquals(View.VISIBLE, signIn.findViewById(R.id.tv_invalid_email).getVisibility());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void socialButtonsOpenTheSdkSignInScreens() {
        SignInSignUpScreenActivity signIn = open(true);
        signIn.findViewById(R.id.iv_google_login).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());

        // The first screen is closed before reopening, so the Facebook click is read from a fresh
        // screen's started intents.
        screens.close();
        signIn = open(true);
        signIn.findViewById(R.id.iv_facebook_login).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
