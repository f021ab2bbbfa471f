/*
 * Drives the second-version onboarding questionnaire in Robolectric by clicking its real views,
 * then checks which pager page shows and what was stored in the shared preferences. page lays out
 * the window and returns the current page's fragment view. waitUntil pumps the main looper while
 * work that finishes later, such as creating the guest account, completes. Each test calls these
 * after every step that changes the page or waits on a server.
 */
package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.aigestudio.wheelpicker.WheelPicker;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.login.AndroidVmName;
import us.brinonex.elsa.screens.onboarding.v2.ElsaIntroductionAndOnBoardingScreenActivityVer2;
import us.brinonex.elsa.user.Language;

/**
 * The version 2 questionnaire (coach, native language, tips, reminder time), started by its own
 * Intent; the guest account comes from the user-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"retrofit2"})
public class QuestionnaireVer2Test {
    // Each test gets its own rule; the tests open, build, close and start the user server only
    // through it.
    @Rule
    public final OpenScreen screens = new OpenScreen();

    @ClassRule
    public static final AndroidVmName ANDROID_VM_NAME = new AndroidVmName();

    // Returns the view of the pager's current page. It first runs queued main-looper tasks, then
    // measures and lays out the decor view at a fixed 1080×1920, so the pager, which fills its
    // pages during measure, has attached the current fragment. The tag follows
    // FragmentPagerAdapter's naming, "android:switcher:" plus the pager id, a colon and the
    // position, so page 2 is the fragment tagged with the pager's id and ":2". If that fragment is
    // missing, getView throws a NullPointerException.
    private static View page(ElsaIntroductionAndOnBoardingScreenActivityVer2 screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem()).getView();
    }

    // Polls done up to 400 times, sleeping 25 ms of real time and then running the main looper, so
    // it waits about 10 seconds at most. On timeout it returns quietly and the caller's next
    // assertion fails. Real sleeping is needed because the awaited answer may arrive off the main
    // thread.
    private static void waitUntil(ElsaIntroductionAndOnBoardingScreenActivityVer2 screen, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen as it comes back after a language change: at the tips page. */
    private ElsaIntroductionAndOnBoardingScreenActivityVer2 openAfterLanguageChange() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaIntroductionAndOnBoardingScreenActivityVer2.class);
        ActivityController<ElsaIntroductionAndOnBoardingScreenActivityVer2> controller = screens.build(ElsaIntroductionAndOnBoardingScreenActivityVer2.class, intent);
        // The flag is set after build and before setup, so it is already stored when the screen's
        // lifecycle runs; the screen then opens on page 2 instead of page 0.
        GlobalContext.get(GlobalContext.PREFS).setResetAppToUpdateLanguage(true);
        return controller.setup().get();
    }

    @Test
    public void theQuestionnaireSavesTheLanguageAndTheReminderHour() throws Exception {
        // Only this test starts the user server; the failed-guest test leaves it off.
        screens.startUserServer();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaIntroductionAndOnBoardingScreenActivityVer2.class);
        ElsaIntroductionAndOnBoardingScreenActivityVer2 screen = screens.open(ElsaIntroductionAndOnBoardingScreenActivityVer2.class, intent);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        // Page 0's next button moves the pager to page 1, the native-language list.
        page(screen).findViewById(R.id.btn_next_step).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());

        ListView languages = page(screen).findViewById(R.id.lv_language);
        // Reads the language at position 1 before clicking, so the saved mother tongue can be
        // compared with it.
        String chosen = ((Language) languages.getItemAtPosition(1)).getLanguage();
        // A null view, position 1 and id 1 act as a tap on the second row; choosing a language
        // saves it and finishes the screen so it can restart.
        languages.performItemClick(null, 1, 1);
        assertEquals(chosen, prefs.getMotherTongue());
        assertTrue(screen.isFinishing());

        // The restart intent is reopened through the rule after the old screen is closed; the new
        // screen lands on page 2 and has cleared the reset flag.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        screens.close();
        screen = screens.open(ElsaIntroductionAndOnBoardingScreenActivityVer2.class, restart);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(prefs.isResetAppToUpdateLanguage());

        page(screen).findViewById(R.id.btn_next_step).performClick();
        assertEquals(3, pager.getCurrentItem());

        View reminder = page(screen);
        // Advances the looper clock by a second so the reminder page's wheel is built before its
        // list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The wheel's first child is a list. Clicking position 7 picks the row that is read back
        // below as hour 7.
        WheelPicker wheel = reminder.findViewById(R.id.wheel_view);
        ((ListView) wheel.getChildAt(0)).performItemClick(null, 7, 7);
        reminder.findViewById(R.id.btn_get_started).performClick();

        // screen is reassigned above, so the lambda needs this effectively final copy.
        ElsaIntroductionAndOnBoardingScreenActivityVer2 reminderScreen = screen;
        // Getting started first creates the guest account on the user server, so the test waits
        // until the trial screen's start is queued.
        waitUntil(screen, () -> shadowOf(reminderScreen).peekNextStartedActivity() != null);
        assertEquals(TrialActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, prefs.getNotificationTimeHour());
        // A non-empty session token shows the guest account was created, and the language chosen
        // on page 1 has been carried into the onboarding status.
        assertFalse(prefs.getUserSessionInfo().getSessionToken().isEmpty());
        assertEquals(chosen, prefs.getOnBoardingUserStatus().getNativeLanguage());
    }

    @Test
    public void backStepsOnePageAtATimeAndLeavesOnlyFromTheFirst() {
        // From page 2, the top arrow goes back to page 1 and a back press to page 0; only a back
        // press on page 0 finishes the screen.
        ElsaIntroductionAndOnBoardingScreenActivityVer2 screen = openAfterLanguageChange();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());

        screen.findViewById(R.id.back_on_top_screen).performClick();
        assertEquals(1, pager.getCurrentItem());
        screen.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFailedGuestAccountKeepsTheUserOffTheTrialScreen() throws Exception {
        // No user server is started here, so creating the guest account fails.
        ElsaIntroductionAndOnBoardingScreenActivityVer2 screen = openAfterLanguageChange();
        // From page 2 the next button reaches page 3, where the skip link is shown.
        page(screen).findViewById(R.id.btn_next_step).performClick();
        View skip = screen.findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        String failed = screen.getString(R.string.creating_guest_session_failed);
        // Skipping tries to create the guest account. The test waits for the failure toast and
        // then checks that no activity was started.
        waitUntil(screen, () -> failed.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
