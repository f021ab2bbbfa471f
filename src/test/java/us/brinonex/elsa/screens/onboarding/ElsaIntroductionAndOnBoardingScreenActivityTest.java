/*
 * Runs onboarding v1 from its own Intent as a guest. openAtTheLessonOffer logs a guest in through
 * the real user server client and stores its session and a guest profile before the activity is
 * set up; it then walks to the lesson offer, where each test takes a different branch. play and
 * continueFromReport chain screens through the Intents they start, closing the rule's current
 * screen before opening the next, so each must be given the screen that has just started
 * something. The longest path plays listening, stress and sound lessons, each from its intro
 * through its report, and ends at CongratulationActivity.
 */
package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumGameScreenV3;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.curriculum.ShownViews;
import us.brinonex.elsa.screens.game.intonation.IntonationGameScreen;
import us.brinonex.elsa.screens.game.listening.ListeningGameActivityScreen;
import us.brinonex.elsa.screens.game.result.GameReportScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.sound.RealTimeMicrophone;
import us.brinonex.elsa.sound.RecordingSetup;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.user.UserSessionInfo;

/** Onboarding v1, which nothing starts, run from its own Intent. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class ElsaIntroductionAndOnBoardingScreenActivityTest {
    // Under Android's VM name Retrofit hands the games' lesson results to the main thread.
    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();
    // The stress and sound games record the guest's speech through this setup.
    @Rule
    public final RecordingSetup recording = new RecordingSetup(true);
    // Order 1 makes this rule run inside the recording rule, so recording is set up before screens
    // open.
    @Rule(order = 1)
    public final OpenScreen screens = OpenScreen.withUserServer();

    /** A guest comes back to onboarding with their session kept, so Get started goes straight to the mother tongue. */
    @Test
    public void aGuestPicksTheirLanguageAndSkipsThroughTheTrialOfferToSignUp() throws IOException {
        ElsaIntroductionAndOnBoardingScreenActivity screen = openAtTheLessonOffer();
        String language = ((TextView) screen.findViewById(R.id.selected_language_title)).getText().toString();
        // Skipping saves the language shown as selected and starts the trial offer.
        screen.findViewById(R.id.skip_for_now).performClick();

        Intent toTrial = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrialActivity.class.getName(), toTrial.getComponent().getClassName());
        assertEquals(language, OpenScreen.prefs().getOnBoardingUserStatus().getNativeLanguage());

        // The onboarding screen is closed before the trial opens, as the rule holds one screen at
        // a time.
        screens.close();
        TrialActivity trial = screens.open(TrialActivity.class, toTrial);
        // The trial starts sign-in and finishes during setup alone, with no click.
        assertEquals(SignInSignUpScreenActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trial.isFinishing());
    }

    /** A guest who skips the first lesson on its intro goes on to the trial offer. */
    @Test
    public void aGuestSkipsTheFirstLessonFromItsIntro() throws IOException {
        ElsaIntroductionAndOnBoardingScreenActivity screen = openAtTheLessonOffer();
        screen.findViewById(R.id.start_lesson).performClick();
        Intent toIntro = shadowOf(screen).getNextStartedActivity();
        screens.close();
        CurriculumLevelIntroScreen intro = screens.open(CurriculumLevelIntroScreen.class, toIntro);
        // Skipping from the intro goes to the trial, bypassing the game.
        intro.findViewById(R.id.skip_lesson).performClick();

        assertEquals(TrialActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** A guest plays the three onboarding lessons, each from its intro through its report, to the congratulations. */
    @Test
    public void aGuestPlaysTheOnboardingLessonsToTheCongratulations() throws Exception {
        ElsaIntroductionAndOnBoardingScreenActivity screen = openAtTheLessonOffer();
        screen.findViewById(R.id.start_lesson).performClick();
        // The listening game asks for storage, which the guest allows.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ListeningGameActivityScreen listening = play(shadowOf(screen).getNextStartedActivity(), "Hear the difference", ListeningGameActivityScreen.class);
        // The right answer for each of the two rounds, in order.
        int[] rightOptions = {R.id.option_2_flip_layout, R.id.option_1_flip_layout};
        for (int option : rightOptions) {
            // Taps the centre at most 50 times, waiting 200 between taps, until the second screen
            // shows, so that the options can be picked.
            for (int i = 0; i < 50 && listening.findViewById(R.id.second_screen_layout).getVisibility() != View.VISIBLE; i++) {
                listening.findViewById(R.id.center_layout).performClick();
                RealTimeMicrophone.waitFor(200);
            }
            listening.findViewById(option).performClick();
            listening.findViewById(R.id.check_button).performClick();
            View next = listening.findViewById(R.id.continue_button);
            // Continue appears only after the check, so the test waits for it.
            OpenScreen.waitFor(() -> next.getVisibility() == View.VISIBLE);
            next.performClick();
        }

        IntonationGameScreen stress = play(continueFromReport(listening), "Stress the key word", IntonationGameScreen.class);
        // The help dialog opens with the stress game and is dismissed before recording.
        ShadowDialog.getLatestDialog().findViewById(R.id.intonation_help_got_it).performClick();
        // Nothing said: the stress game says it could not understand and shows no score.
        RealTimeMicrophone.stopSpeaking();
        say(stress.findViewById(R.id.record_button));
        String notDecoded = stress.getString(R.string.sentence_not_decoded_error);
        // Polls at most 250 times for the not-decoded toast, then asserts it, so a missing toast
        // fails here.
        for (int i = 0; i < 250 && !notDecoded.equals(ShadowToast.getTextOfLatestToast()); i++) {
            RealTimeMicrophone.waitFor(20);
        }
        assertEquals(notDecoded, ShadowToast.getTextOfLatestToast());
        // Not visible, whether gone or invisible, means no score was shown for the silent attempt.
        assertNotEquals(View.VISIBLE, stress.findViewById(R.id.score_percentage_layout).getVisibility());
        // Each of the two sentences is said, its score waited for, then skipped.
        for (int sentence = 0; sentence < 2; sentence++) {
            say(stress.findViewById(R.id.record_button));
            View score = stress.findViewById(R.id.score_percentage_layout);
            for (int i = 0; i < 250 && score.getVisibility() != View.VISIBLE; i++) {
                RealTimeMicrophone.waitFor(20);
            }
            stress.findViewById(R.id.skip_button).performClick();
        }

        // The stress game's report must label its score "Stress score".
        CurriculumGameScreenV3 sound = play(continueFromReport(stress, "Stress score"), "Say it clearly", CurriculumGameScreenV3.class);
        for (int sentence = 0; sentence < 2; sentence++) {
            ShownViews.sayForContinue(sound).performClick();
        }
        // After the third lesson's report, Continue leads to the congratulations screen.
        assertEquals(CongratulationActivity.class.getName(), continueFromReport(sound).getComponent().getClassName());
    }

    // Checks that the Intent targets a lesson intro with the given title, presses play and checks
    // that the expected game starts; idling the looper lets work posted when the game opens run
    // before it is returned.
    private <T extends Activity> T play(Intent toIntro, String title, Class<T> game) {
        assertEquals(CurriculumLevelIntroScreen.class.getName(), toIntro.getComponent().getClassName());
        screens.close();
        CurriculumLevelIntroScreen intro = screens.open(CurriculumLevelIntroScreen.class, toIntro);
        assertEquals(title, ((TextView) intro.findViewById(R.id.level_title)).getText().toString());
        intro.findViewById(R.id.play_button).performClick();
        Intent toGame = shadowOf(intro).getNextStartedActivity();
        assertEquals(game.getName(), toGame.getComponent().getClassName());
        screens.close();
        T screen = screens.open(game, toGame);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // One click starts recording and the second stops it after waitFor(1500), long enough for
    // speech to be captured.
    private static void say(View record) throws InterruptedException {
        record.performClick();
        RealTimeMicrophone.waitFor(1500);
        record.performClick();
    }

    /** The finished game's report, and where its Continue leads. */
    private Intent continueFromReport(Activity game) throws InterruptedException {
        return continueFromReport(game, null);
    }

    /** The same, the report naming its score as given. */
    private Intent continueFromReport(Activity game, String scoreName) throws InterruptedException {
        // The game must have started the report; any other target fails before the report is
        // opened.
        Intent toReport = OpenScreen.nextStarted(game, 150);
        assertEquals(GameReportScreen.class.getName(), toReport.getComponent().getClassName());
        screens.close();
        GameReportScreen report = screens.open(GameReportScreen.class, toReport);
        // A null name skips the score label check.
        if (scoreName != null) {
            assertEquals(scoreName, ((TextView) report.findViewById(R.id.txt_p_score)).getText().toString());
        }
        report.findViewById(R.id.btn_report_continue).performClick();
        return shadowOf(report).getNextStartedActivity();
    }

    /** The guest, back at onboarding with the session kept, picks their language and reaches the lesson offer. */
    private ElsaIntroductionAndOnBoardingScreenActivity openAtTheLessonOffer() throws IOException {
        // The controller is built first, but setup waits until the guest session and profile are
        // stored, so the screen is created with them already in place.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaIntroductionAndOnBoardingScreenActivity.class);
        ActivityController<ElsaIntroductionAndOnBoardingScreenActivity> controller = screens.build(ElsaIntroductionAndOnBoardingScreenActivity.class, intent);
        // execute runs the login synchronously; a failed response gives a null body, and the next
        // line then fails on guest.
        LoginResult guest = UserServerClientConfig.getUserServerInterface().loginGuest().execute().body();
        OpenScreen.prefs().setUserSessionInfo(new UserSessionInfo(false, guest.getSessionToken(), guest.getRefreshToken(), System.currentTimeMillis()));
        UserProfile profile = UserProfile.getDummyProfile(guest.getProfile().getUserId());
        profile.setUserType(UserProfileType.GUEST_USER);
        OpenScreen.prefs().updateUserProfile(profile);
        ElsaIntroductionAndOnBoardingScreenActivity screen = controller.setup().get();
        // Two seconds of looper time let the screen's delayed start run before the tutorial layout
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial_flow_layout).getVisibility());

        screen.findViewById(R.id.start_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_proficiency_and_language_layout).getVisibility());

        screen.findViewById(R.id.language_title_layout).performClick();
        // Child 1, the second row, is picked, and its text is kept to check that the title shows
        // it.
        View row = ((LinearLayout) screen.findViewById(R.id.languages_proficiency_list)).getChildAt(1);
        String language = ((TextView) row.findViewById(R.id.language_proficiency_text)).getText().toString();
        row.performClick();
        assertEquals(language, ((TextView) screen.findViewById(R.id.selected_language_title)).getText().toString());
        screen.findViewById(R.id.next_button).performClick();
        screen.findViewById(R.id.start_exploring_button).performClick();
        return screen;
    }
}
