/*
 * Robolectric tests of the forgot-password popup on the e-mail sign-in screen, run against the
 * rule's user server. Each test builds the screen through the rule, opens the popup from the
 * forgot-password link, types an e-mail and sends it. It then waits for the asynchronous answer to
 * show as an alert or a toast. The registered case first creates the account with a direct,
 * sessionless call to the user server, before the screen is set up.
 */
package us.brinonex.elsa.screens.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static us.brinonex.elsa.screens.OpenScreen.waitFor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.Type;
import us.brinonex.elsa.api.user.server.model.post.AccountRegBody;

/**
 * Password recovery from the e-mail sign-in screen. Runs with the VM name Android reports, so that
 * Retrofit hands the screen's callbacks to the main thread (see SignInSignUpScreenActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class EmailSignInScreenActivityTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();

    /** The screen, built with the app initialised as it starts it. */
    private ActivityController<EmailSignInScreenActivity> build() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EmailSignInScreenActivity.class);
        // Returns the controller before setup, so a test can prepare the server before the screen
        // is created.
        return screens.build(EmailSignInScreenActivity.class, intent);
    }

    // Sets up the screen, clicks the forgot-password link and takes the latest dialog Robolectric
    // recorded as the popup. It returns the popup so tests can inspect it after sending.
    private Dialog askForRecovery(ActivityController<EmailSignInScreenActivity> controller, String email) {
        EmailSignInScreenActivity screen = controller.setup().get();
        screen.findViewById(R.id.forgot_password_text).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.email_input_text)).setText(email);
        popup.findViewById(R.id.send_button).performClick();
        return popup;
    }

    @Test
    public void aRegisteredEmailGetsTheResetMail() throws Exception {
        ActivityController<EmailSignInScreenActivity> controller = build();
        // execute() runs the Retrofit call synchronously, so the account exists before the popup
        // is used.
        UserServerClientConfig.getUserServerInterfaceNoSession().accountRegCall(new AccountRegBody(Type.BASIC.getType(),
                "Ann", "English", null, "ann@example.com", "secret1", true, null, null, null, null, null)).execute();

        Dialog popup = askForRecovery(controller, "ann@example.com");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(popup.getContext().getString(R.string.email_sent_alert), shadowOf(sent).getMessage().toString());
        // The popup must close once the mail is reported sent.
        assertEquals(false, popup.isShowing());
    }

    @Test
    public void anUnknownEmailIsToldNoAccountExists() throws Exception {
        Dialog popup = askForRecovery(build(), "nobody@example.com");
        String noAccount = popup.getContext().getString(R.string.no_registered_account_found);
        // Waits for the exact toast text rather than for any toast.
        waitFor(() -> noAccount.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(noAccount, ShadowToast.getTextOfLatestToast());
        // After the refusal the popup's e-mail field must be emptied.
        assertEquals("", ((EditText) popup.findViewById(R.id.email_input_text)).getText().toString());
    }
}
