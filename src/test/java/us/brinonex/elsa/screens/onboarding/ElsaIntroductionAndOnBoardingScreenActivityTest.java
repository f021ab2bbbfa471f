package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.login.SignInSignUpScreenActivity;

/** Onboarding v1, which nothing starts, run from its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class ElsaIntroductionAndOnBoardingScreenActivityTest {
    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();

    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    @Test
    public void aNewGuestPicksTheirLanguageAndSkipsThroughTheTrialOfferToSignUp() throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaIntroductionAndOnBoardingScreenActivity.class);
        ElsaIntroductionAndOnBoardingScreenActivity screen = screens.open(ElsaIntroductionAndOnBoardingScreenActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tutorial_flow_layout).getVisibility());

        screen.findViewById(R.id.start_button).performClick();
        OpenScreen.waitFor(() -> screen.findViewById(R.id.select_proficiency_and_language_layout).getVisibility() == View.VISIBLE);
        assertNotNull(OpenScreen.prefs().getUserSessionInfo().getSessionToken());

        screen.findViewById(R.id.language_title_layout).performClick();
        View row = ((LinearLayout) screen.findViewById(R.id.languages_proficiency_list)).getChildAt(1);
        String language = ((TextView) row.findViewById(R.id.language_proficiency_text)).getText().toString();
        row.performClick();
        assertEquals(language, ((TextView) screen.findViewById(R.id.selected_language_title)).getText().toString());
        screen.findViewById(R.id.next_button).performClick();
        screen.findViewById(R.id.start_exploring_button).performClick();
        screen.findViewById(R.id.skip_for_now).performClick();

        Intent toTrial = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrialActivity.class.getName(), toTrial.getComponent().getClassName());
        assertEquals(language, OpenScreen.prefs().getOnBoardingUserStatus().getNativeLanguage());

        screens.close();
        TrialActivity trial = screens.open(TrialActivity.class, toTrial);
        OpenScreen.waitFor(() -> shadowOf(trial).peekNextStartedActivity() != null);
        assertEquals(SignInSignUpScreenActivity.class.getName(), shadowOf(trial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trial.isFinishing());
    }
}
