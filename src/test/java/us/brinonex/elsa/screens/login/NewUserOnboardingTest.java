package us.brinonex.elsa.screens.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.screens.game.ConversationGameScreen;
import us.brinonex.elsa.screens.main.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class NewUserOnboardingTest {

    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void newUserGoesFromTheLauncherToTheFirstConversationGame() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent toIntro = shadowOf(launcher).getNextStartedActivity();
        ElsaIntroductionScreenActivity intro = Robolectric.buildActivity(ElsaIntroductionScreenActivity.class, toIntro).setup().get();

        intro.findViewById(R.id.get_started_button).performClick();
        Intent toOnboarding = shadowOf(intro).getNextStartedActivity();
        assertEquals(ElsaOnBoardingActivity.class.getName(), toOnboarding.getComponent().getClassName());
        ElsaOnBoardingActivity onboarding = Robolectric.buildActivity(ElsaOnBoardingActivity.class, toOnboarding).setup().get();

        onboarding.findViewById(R.id.save_button).performClick();
        ((EditText) onboarding.findViewById(R.id.input_text)).setText("Ann");
        onboarding.findViewById(R.id.save_button).performClick();
        ListView languages = onboarding.findViewById(R.id.languages_list);
        languages.performItemClick(null, 1, 1);
        onboarding.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Intent toGame = shadowOf(onboarding).getNextStartedActivity();
        assertNotNull(toGame);
        assertEquals(ConversationGameScreen.class.getName(), toGame.getComponent().getClassName());
        assertEquals("Ann", GlobalContext.get(GlobalContext.PREFS).getUserProfile().getInputName());
        assertEquals("Japanese", GlobalContext.get(GlobalContext.PREFS).getUserProfile().getNativeLanguage());
    }
}
