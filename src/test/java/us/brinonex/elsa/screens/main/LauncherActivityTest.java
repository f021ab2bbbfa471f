/*
 * Drives one new user through the app in a single test, opening each screen from the Intent the
 * screen before it started. Only one of these screens is alive at a time: open destroys the
 * controller held in shown before it builds the next screen, and next takes the Intent the current
 * screen started, so screens must be opened in the order the app starts them. Between steps,
 * OpenScreen.prefs and GlobalContext are read to check what each screen saved. startLauncher
 * builds a fresh launcher to see where the saved state routes it, and startsTheLauncher waits
 * until a screen has started the launcher again.
 */
package us.brinonex.elsa.screens.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static us.brinonex.elsa.screens.OpenScreen.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.parse.ParseUser;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.model.ConversationResultItem;
import us.brinonex.elsa.model.ConversationResults;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.ConversationGameResultsScreen;
import us.brinonex.elsa.screens.game.ConversationGameScreen;
import us.brinonex.elsa.screens.game.LevelGamePlay;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.login.ElsaIntroductionScreenActivity;
import us.brinonex.elsa.screens.login.ElsaOnBoardingActivity;
import us.brinonex.elsa.screens.login.EmailRegistrationScreenActivity;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.screens.settings.UserProfileScreenActivity;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;

/**
 * Where the launcher sends a user: a new one to the introduction, through onboarding and its first conversation
 * to sign-up, then to the lobby until they log out; signed in again, back to the lobby. Runs with the VM name
 * Android reports, so that Retrofit hands the sign-up screen's callbacks to the main thread (see
 * SignInSignUpScreenActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class LauncherActivityTest {
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();
    // The conversation game below records the user's answers, and the audio files it writes are
    // checked after the results screen.
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true, 300);
    // Order 1 puts this rule inside the recording rule, which keeps the default order, so the
    // recording setup is in place before any screen is opened.
    @Rule(order = 1)
    public final OpenScreen screens = OpenScreen.withUserServer();
    // Controller of the screen open shows now; it is null until the first open and is destroyed
    // when the next screen is opened.
    private ActivityController<? extends Activity> shown;

    @Test
    public void newUserSignsUpAfterOnboardingThenLogsOutAndBackIn() throws Exception {
        // The recording setup has bound the app's context, so the app is initialised here as the launcher does it.
        LauncherActivity launcher = screens.open(LauncherActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), LauncherActivity.class));
        // The launcher's started Intent is taken while it is still open, and open below asserts
        // that it targets the introduction.
        Intent toIntro = shadowOf(launcher).getNextStartedActivity();
        // The launcher came from the rule, so the rule closes it; from here on, screens go through
        // this class's own open.
        screens.close();
        ElsaIntroductionScreenActivity intro = open(ElsaIntroductionScreenActivity.class, toIntro);
        intro.findViewById(R.id.get_started_button).performClick();
        ElsaOnBoardingActivity onboarding = next(intro, ElsaOnBoardingActivity.class);
        onboarding.findViewById(R.id.save_button).performClick();
        ((EditText) onboarding.findViewById(R.id.input_text)).setText("Ann");
        onboarding.findViewById(R.id.save_button).performClick();
        ((ListView) onboarding.findViewById(R.id.languages_list)).performItemClick(null, 9, 9);
        // The third Save follows the pick at list position 9, which the assertions below show is
        // Korean.
        onboarding.findViewById(R.id.save_button).performClick();
        // Moves the main looper's clock on five seconds, so delayed posted work runs before the
        // profile is read and the next Intent is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Ann", OpenScreen.prefs().getUserProfile().getInputName());
        assertEquals("Korean", OpenScreen.prefs().getUserProfile().getNativeLanguage());

        ConversationGameScreen game = next(onboarding, ConversationGameScreen.class);
        // The first question is answered aloud and then skipped past.
        LevelGamePlay.sayAnswer(game);
        game.findViewById(R.id.skip_button).performClick();
        // The second question is answered with nothing said, then again aloud from the record button.
        RealTimeMicrophone.stopSpeaking();
        LevelGamePlay.sayAnswer(game);
        View record = game.findViewById(R.id.record_button);
        // The record button must still be enabled after the silent attempt, or the question could
        // not be retried.
        assertTrue(record.isEnabled());
        record.performClick();
        LevelGamePlay.sayAnswer(game);
        game.findViewById(R.id.skip_button).performClick();
        View showResult = game.findViewById(R.id.show_result_button);
        // Polls at most 200 times with waitFor(20) between, so the loop ends even if the button
        // never shows; the results assertions then decide the outcome.
        for (int i = 0; i < 200 && showResult.getVisibility() != View.VISIBLE; i++) {
            RealTimeMicrophone.waitFor(20);
        }
        showResult.performClick();
        ConversationGameResultsScreen results = next(game, ConversationGameResultsScreen.class);
        // The review lists each question once, the retried one with its better, voiced answer coloured by its sounds.
        LinearLayout rows = results.findViewById(R.id.conversation_container);
        // Expected question and answer for each row, in order; the second pair is the retried
        // question.
        String[][] exchanges = {{"Hi, is this seat taken?", "No, please sit down."}, {"Do you come here often?", "Only on weekends."}};
        assertEquals(exchanges.length, rows.getChildCount());
        for (int i = 0; i < exchanges.length; i++) {
            assertEquals(exchanges[i][0], ((TextView) rows.getChildAt(i).findViewById(R.id.question)).getText().toString());
            assertEquals(exchanges[i][1], ((TextView) rows.getChildAt(i).findViewById(R.id.answer)).getText().toString());
        }
        // Row 1 holds the retried question, the one answered from the record button.
        TextView retried = rows.getChildAt(1).findViewById(R.id.answer);
        // Having at least one ForegroundColorSpan shows that the answer text was coloured, not
        // just plain text.
        assertTrue(((Spanned) retried.getText()).getSpans(0, retried.length(), ForegroundColorSpan.class).length > 0);
        // Each row plays the user's own recording of its question.
        for (ConversationResultItem item : ((ConversationResults) GlobalContext.get(GlobalContext.GAME_RESULT)).getItems()) {
            // The path is the failure message, and File.length is 0 for a missing file as well as
            // an empty one, so both cases fail and name the file.
            assertTrue(item.getAnswerAudioPath(), new File(item.getAnswerAudioPath()).length() > 0);
        }
        results.findViewById(R.id.next_button).performClick();
        SignInSignUpScreenActivity signUp = next(results, SignInSignUpScreenActivity.class);
        send(signUp, "secret1");
        startsTheLauncher(signUp);
        // The saved address is the one send types, which shows that sign-up stored the profile.
        assertEquals("learner@example.com", OpenScreen.prefs().getUserProfile().getEmail());
        assertNotNull(OpenScreen.prefs().getUserSessionInfo().getSessionToken());
        // A fresh launcher, now holding a session, routes to the lobby; open asserts the target.
        open(ElsaLobbyScreen.class, startLauncher());

        // Settings is opened from its own Intent rather than from the lobby, which replaces the
        // lobby as the shown screen.
        UserProfileScreenActivity settings = open(UserProfileScreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), UserProfileScreenActivity.class));
        // The mother tongue picked during onboarding is still there after sign-up.
        assertEquals("Korean", ((TextView) settings.findViewById(R.id.mother_tongue)).getText().toString());
        settings.findViewById(R.id.logout_button).performClick();
        startsTheLauncher(settings);
        // After logging out, the launcher routes back to the introduction.
        intro = open(ElsaIntroductionScreenActivity.class, startLauncher());
        intro.findViewById(R.id.login_textview).performClick();
        SignInSignUpScreenActivity signIn = next(intro, SignInSignUpScreenActivity.class);
        send(signIn, "wrong-password");
        String refused = signIn.getString(R.string.password_incorrect_error);
        // The toast is shown asynchronously, so the test waits for its text before asserting it.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no screen and leaves no session saved.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(OpenScreen.prefs().getUserSessionInfo());

        send(signIn, "secret1");
        startsTheLauncher(signIn);
        assertTrue(OpenScreen.prefs().getUserSessionInfo().isUserLoggedIn());
        assertEquals("Korean", OpenScreen.prefs().getUserProfile().getNativeLanguage());
        open(ElsaLobbyScreen.class, startLauncher());
        // Signing in again also sets a current ParseUser.
        assertNotNull(ParseUser.getCurrentUser());
    }

    /** Types the user's e-mail and a password on the sign-up or sign-in screen and sends them. */
    private static void send(SignInSignUpScreenActivity screen, String password) {
        ((EditText) screen.findViewById(R.id.email_text)).setText("learner@example.com");
        ((EditText) screen.findViewById(R.id.password_text)).setText(password);
        // The same button sends both sign-up and sign-in.
        screen.findViewById(R.id.user_login_button).performClick();
    }

    /** The screen ends by starting the launcher again, as sign-up, sign-in and log-out do. */
    private static void startsTheLauncher(Activity screen) throws InterruptedException {
        // peekNextStartedActivity leaves the Intent in place, so the getNextStartedActivity below
        // still returns it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen the one shown starts next, shown in its place. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the started Intent, so a second call for the same screen would see the next one or
        // null.
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** The screen an Intent starts, shown in place of the one shown before. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Checks the target before anything is built; a null Intent, meaning nothing was started,
        // fails here on getComponent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (shown != null) {
            // The previous screen is taken through pause, stop and destroy, so it cannot react
            // after its successor is created.
            shown.pause().stop().destroy();
        }
        // setup takes the new screen through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown = controller;
        return controller.get();
    }

    /** Signs a new user up on the app's e-mail sign-up screen, which ends by starting the launcher again. */
    public static void signUpWithEmail(OpenScreen screens, String email, String password) throws InterruptedException {
        // Opened through the caller's rule and closed by it at the end, so shown in this class is
        // never touched.
        EmailRegistrationScreenActivity signUp = screens.open(EmailRegistrationScreenActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), EmailRegistrationScreenActivity.class));
        ((EditText) signUp.findViewById(R.id.email_id_text)).setText(email);
        ((EditText) signUp.findViewById(R.id.password_text)).setText(password);
        signUp.findViewById(R.id.signup_button).performClick();
        // Sign-up finishes asynchronously, so this waits without consuming the Intent, then
        // asserts its target.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        screens.close();
    }

    private static Intent startLauncher() {
        // A new launcher outside shown, so it routes by whatever state has been saved so far; the
        // result is the Intent it started.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return shadowOf(launcher).getNextStartedActivity();
    }
}
