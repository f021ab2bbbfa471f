/*
 * Opens the telephone question screen with a from.screen extra and, optionally, a stored profile
 * and session, then drives it through its views and the dialogs it shows. open builds the
 * activity, writes the profile and session into the shared preferences, and only then runs setup,
 * so the screen starts with that state. The from.screen value and whether a session exists decide
 * where the screen goes next: sign-up, a closing confirmation, the launcher or sign-in.
 */
package us.brinonex.elsa.screens.onboarding.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.main.LauncherActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.user.UserSessionInfo;

/** Nothing in the app starts the telephone question; it runs when started by its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class TelephoneScreenActivityTest {
    @Rule
    public final OpenScreen screens = new OpenScreen();

    /**
     * profile may be null for a user with none stored. withSession stores a session created now
     * with fixed token strings, which makes the user signed in.
     */
    private TelephoneScreenActivity open(String fromScreen, UserProfile profile, boolean withSession) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TelephoneScreenActivity.class);
        intent.putExtra("from.screen", fromScreen);
        ActivityController<TelephoneScreenActivity> controller = screens.build(TelephoneScreenActivity.class, intent);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        if (profile != null) {
            prefs.updateUserProfile(profile);
        }
        if (withSession) {
            prefs.setUserSessionInfo(new UserSessionInfo(true, "session", "refresh", System.currentTimeMillis()));
        }
        return controller.setup().get();
    }

    /**
     * An email user named Ann; the skip dialog quotes this username.
     */
    private static UserProfile emailUser() {
        UserProfile profile = UserProfile.getDummyProfile("u1");
        profile.setUserType(UserProfileType.EMAIL_USER);
        profile.setUsername("Ann");
        return profile;
    }

    @Test
    public void aValidNumberIsKeptAndANewUserGoesOnToSignUp() {
        // A new user from onboarding, with no profile and no session.
        TelephoneScreenActivity screen = open("FTUE", null, false);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        ((EditText) screen.findViewById(R.id.user_name)).setText("Ann Lee");
        EditText phone = screen.findViewById(R.id.phone_edit);
        // This short number is refused with a toast, and nothing is stored or started. The spaced
        // international number below is accepted.
        phone.setText("12-34");
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(screen.getString(R.string.enter_valid_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.hasUserSubmittedPhoneNumber());
        assertNull(shadowOf(screen).getNextStartedActivity());

        phone.setText("+84 912 345 678");
        screen.findViewById(R.id.next_button).performClick();

        assertTrue(prefs.hasUserSubmittedPhoneNumber());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInSignUpScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FTUE", next.getStringExtra("from.screen"));
        // The default of true makes the check fail if the extra is missing, so the screen must
        // pass false, which opens the sign-up side.
        assertFalse(next.getBooleanExtra("sign.in.screen.key", true));
    }

    @Test
    public void fromTheProfileTheNumberIsSubmittedAndConfirmingCloses() {
        // Coming from the profile screen, the skip link is hidden and the button reads submit.
        TelephoneScreenActivity screen = open("Elsa User Profile Screen", emailUser(), true);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_skip).getVisibility());
        assertEquals(screen.getString(R.string.submit), ((TextView) screen.findViewById(R.id.next_button)).getText().toString());

        // Both fields are still empty, so the screen asks for the information instead of
        // submitting.
        screen.findViewById(R.id.next_button).performClick();
        assertEquals(screen.getString(R.string.please_enter_information_cod), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.user_name)).setText("Ann Lee");
        ((EditText) screen.findViewById(R.id.phone_edit)).setText("0912 345 678");
        screen.findViewById(R.id.next_button).performClick();

        assertTrue(prefs.hasUserSubmittedPhoneNumber());
        android.app.AlertDialog submitted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.you_have_submitted), shadowOf(submitted).getMessage().toString());
        // The screen stays open until the confirmation's positive button is pressed and the looper
        // runs the dismissal.
        assertFalse(screen.isFinishing());
        submitted.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSignedInUserWhoSkipsIsShownTheAccountAndGoesOnIntoTheApp() {
        // A signed-in user: skipping shows a dialog naming the account, and confirming goes on to
        // the launcher.
        TelephoneScreenActivity screen = open("FTUE", emailUser(), true);

        screen.findViewById(R.id.tv_skip).performClick();

        AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.account_dialog_continue_as, "Ann"),
                ((TextView) account.findViewById(android.R.id.message)).getText().toString());
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedOutUserWhoSkipsIsSentToSignIn() {
        // Without a session, the same confirmation sends the user to sign-in with
        // sign.in.screen.key true; the default of false makes a missing extra fail.
        TelephoneScreenActivity screen = open("FTUE", emailUser(), false);

        screen.findViewById(R.id.tv_skip).performClick();

        AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInSignUpScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("sign.in.screen.key", false));
    }
}
