/*
 * A test of the survey popup, whose text comes from a "flag_survey" remote config default set
 * before each test and emptied after it. A lobby screen hosts the handler. Cancel must close the
 * popup and record nothing, while OK with a number must close it, show the success message as a
 * toast and record the number as submitted, after which the survey can no longer be shown.
 */
package us.brinonex.elsa.screens.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;

/**
 * The survey popup offered to a user whose subscription has run out: cancel closes it without
 * recording anything, OK thanks the user and records the number as submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyPopupHandlerTest {

    @Before
    public void setUp() {
        // The launcher is set up first so GlobalContext holds the remote config instance whose
        // defaults are set here.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ((FirebaseRemoteConfig) GlobalContext.get(GlobalContext.FIREBASE_REMOTE_CONFIG)).setDefaults(Collections.<String, Object>singletonMap("flag_survey",
                "{\"answer_type\":\"phone\",\"content\":[{\"language\":\"en\",\"title\":\"Special offer\","
                        + "\"message\":\"Leave your number for a call\",\"placeholder\":\"Your phone number\","
                        + "\"success_message\":\"Thanks, we will call you\"}]}"));
    }

    @After
    public void tearDown() {
        // The survey defaults are emptied so later tests see no survey flag, and global state is
        // cleared.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
        GlobalContext.onExit();
    }

    @Test
    public void cancelClosesThePopupAndOkRecordsTheSubmittedNumber() {
        ElsaLobbyScreen screen = Robolectric.buildActivity(ElsaLobbyScreen.class).setup().get();
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);
        // The handler is built with no second argument; only the lobby screen is passed.
        SurveyPopupHandler handler = new SurveyPopupHandler(screen, null);

        // With the flag set and nothing submitted yet, the survey may be shown.
        assertTrue(handler.canShowSurvey());
        handler.showSurveyPopup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Special offer", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Leave your number for a call", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Cancel records nothing, so the popup stays available and is shown again below.
        assertFalse(prefs.hasUserSubmittedPhoneNumber());

        handler.showSurveyPopup();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.phone_number_edittext)).setText("0901234567");
        second.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(second.isShowing());
        // The toast text is the success_message from the remote config default.
        assertEquals("Thanks, we will call you", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.hasUserSubmittedPhoneNumber());
        // Once a number has been submitted, canShowSurvey turns false.
        assertFalse(handler.canShowSurvey());
    }
}
