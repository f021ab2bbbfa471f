/*
 * Walks the v2 onboarding questionnaire page by page through its ViewPager, checking after each
 * answer that the pager moved on one page and that the answer was saved. page idles the looper,
 * lays out the window and finds the current page's fragment by the tag FragmentPagerAdapter gives
 * it, "android:switcher:" plus the pager id and position. The user server is started before the
 * screen because the last page creates a guest account and starts the first onboarding game.
 */
package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.screens.game.curriculum.CurriculumLevelIntroScreen;
import us.brinonex.elsa.user.Language;
import us.brinonex.elsa.screens.onboarding.v2.ElsaOnBoardingV2BaseScreenActivity;
import us.brinonex.elsa.screens.onboarding.v2.Proficiency;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    @Rule
    public final OpenScreen screens = new OpenScreen();

    /**
     * Must be called again after each page change, since it returns the view of whichever page is
     * current at that time.
     */
    private static View page(ElsaOnBoardingV2BaseScreenActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // FragmentPagerAdapter tags each page fragment with the pager id and its position, so the
        // current item selects the shown page.
        return screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem()).getView();
    }

    @Test
    public void theQuestionnaireSavesEachAnswer() throws Exception {
        screens.startUserServer();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ElsaOnBoardingV2BaseScreenActivity.class);
        ElsaOnBoardingV2BaseScreenActivity screen = screens.open(ElsaOnBoardingV2BaseScreenActivity.class, intent);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        View intro = page(screen);
        intro.findViewById(R.id.btn_get_started).performClick();
        assertEquals(1, pager.getCurrentItem());

        RecyclerView choices = page(screen).findViewById(R.id.choices_list);
        // Position 2 saves EDUCATION, as the assertion below shows.
        choices.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(LearningPurpose.EDUCATION.getValue(), prefs.getLearningPurpose());

        ListView languages = page(screen).findViewById(R.id.lv_language);
        assertTrue(languages.getCount() > 1);
        // No row view is passed; the position and id alone pick the second language.
        languages.performItemClick(null, 1, 1);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(((Language) languages.getItemAtPosition(1)).getLanguage(), prefs.getMotherTongue());

        View proficiency = page(screen);
        // Continue stays disabled until a level is picked.
        assertFalse(proficiency.findViewById(R.id.continue_button).isEnabled());
        proficiency.findViewById(R.id.intermediate_level_layout).performClick();
        proficiency.findViewById(R.id.continue_button).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(Proficiency.INTERMEDIATE.getValue(), prefs.getSelfDeclaredProficiencyLevel());

        View goal = page(screen);
        // The second goal saves a commitment of 15.
        goal.findViewById(R.id.second_goal_item).performClick();
        goal.findViewById(R.id.continue_button).performClick();
        assertEquals(5, pager.getCurrentItem());
        assertEquals(15, prefs.getLearningCommitment());

        View reminder = page(screen);
        assertNotNull(reminder.findViewById(R.id.wheel_view));

        // The last Continue makes a guest account and starts the onboarding games at the first one.
        reminder.findViewById(R.id.btn_get_started).performClick();
        OpenScreen.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(CurriculumLevelIntroScreen.class.getName(), game.getComponent().getClassName());
        // The default of -1 means that a missing extra fails differently from a wrong order
        // number.
        assertEquals(1, game.getIntExtra("is.onboarding.game.order.id", -1));
    }
}
