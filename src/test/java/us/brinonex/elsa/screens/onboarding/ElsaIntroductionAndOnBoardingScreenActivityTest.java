package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.client.UserServerClientConfig;
import us.brinonex.elsa.api.user.server.model.receive.LoginResult;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.screens.game.listening.ListeningGameActivityScreen;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;
import us.brinonex.elsa.user.UserProfile;
import us.brinonex.elsa.user.UserProfileType;
import us.brinonex.elsa.user.UserSessionInfo;

/** Onboarding v1, which nothing starts, run from its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class ElsaIntroductionAndOnBoardingScreenActivityTest {
    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();

    /** A guest comes back to onboarding with their session kept, so Get started goes straight to the mother tongue. */
    @Test
    public void aGuestPicksTheirLanguageAndSkipsThroughTheTrialOfferToSignUp() throws IOException {
        ElsaIntroductionAndOnBoardingScreenActivity screen = openAtTheLessonOffer();
        String language = ((TextView) screen.findViewById(R.id.selected_language_title)).getText().toString();
        screen.findViewById(R.id.skip_for_now).performClick();

        Intent toTrial = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrialActivity.class.getName(), toTrial.getComponent().getClassName());
        assertEquals(language, OpenScreen.prefs().getOnBoardingUserStatus().getNativeLanguage());

        screens.close();
        TrialActivity trial = screens.open(TrialActivity.class, toTrial);
        assertEquals(SignInSignUpScreenActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trial.isFinishing());
    }

    /** A guest starts the onboarding lessons: the first one's intro opens, and its play button the listening game with its words. */
    @Test
    public void aGuestStartsTheOnboardingLessons() throws Exception {
        ElsaIntroductionAndOnBoardingScreenActivity screen = openAtTheLessonOffer();
        screen.findViewById(R.id.start_lesson).performClick();

        Intent toIntro = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurriculumLevelIntroScreen.class.getName(), toIntro.getComponent().getClassName());
        screens.close();
        CurriculumLevelIntroScreen intro = screens.open(CurriculumLevelIntroScreen.class, toIntro);
        assertEquals("Hear the difference", ((TextView) intro.findViewById(R.id.level_title)).getText().toString());
        intro.findViewById(R.id.play_button).performClick();
        Intent toGame = shadowOf(intro).getNextStartedActivity();
        assertEquals(ListeningGameActivityScreen.class.getName(), toGame.getComponent().getClassName());
        assertEquals(1, toGame.getIntExtra("is.onboarding.game.order.id", -1));

        screens.close();
        ListeningGameActivityScreen game = screens.open(ListeningGameActivityScreen.class, toGame);
        game.findViewById(R.id.center_layout).performClick();
        View options = game.findViewById(R.id.second_screen_layout);
        for (int i = 0; i < 50 && options.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.second_screen_layout).getVisibility());
        assertEquals("sheep", ((TextView) game.findViewById(R.id.word_2)).getText().toString());
    }

    /** The guest, back at onboarding with the session kept, picks their language and reaches the lesson offer. */
    private ElsaIntroductionAndOnBoardingScreenActivity openAtTheLessonOffer() throws IOException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaIntroductionAndOnBoardingScreenActivity.class);
        ActivityController<ElsaIntroductionAndOnBoardingScreenActivity> controller = screens.build(ElsaIntroductionAndOnBoardingScreenActivity.class, intent);
        LoginResult guest = UserServerClientConfig.getUserServerInterface().loginGuest().execute().body();
        OpenScreen.prefs().setUserSessionInfo(new UserSessionInfo(false, guest.getSessionToken(), guest.getRefreshToken(), System.currentTimeMillis()));
        UserProfile profile = UserProfile.getDummyProfile(guest.getProfile().getUserId());
        profile.setUserType(UserProfileType.GUEST_USER);
        OpenScreen.prefs().updateUserProfile(profile);
        ElsaIntroductionAndOnBoardingScreenActivity screen = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial_flow_layout).getVisibility());

        screen.findViewById(R.id.start_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_proficiency_and_language_layout).getVisibility());

        screen.findViewById(R.id.language_title_layout).performClick();
        View row = ((LinearLayout) screen.findViewById(R.id.languages_proficiency_list)).getChildAt(1);
        String language = ((TextView) row.findViewById(R.id.language_proficiency_text)).getText().toString();
        row.performClick();
        assertEquals(language, ((TextView) screen.findViewById(R.id.selected_language_title)).getText().toString());
        screen.findViewById(R.id.next_button).performClick();
        screen.findViewById(R.id.start_exploring_button).performClick();
        return screen;
    }
}
