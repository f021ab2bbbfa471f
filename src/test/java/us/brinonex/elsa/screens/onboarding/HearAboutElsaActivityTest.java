/*
 * Opens HearAboutElsaActivity from its own Intent and lays out its window at 1080 by 1920, so the
 * list creates row views that can be clicked. It then checks that back is refused while no source
 * is chosen. Clicking a row saves that source through the PREFS binding and finishes the screen
 * with RESULT_OK.
 */
package us.brinonex.elsa.screens.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;

/** Nothing in the app starts this question; it runs when started by its own Intent. */
@RunWith(RobolectricTestRunner.class)
public class HearAboutElsaActivityTest {
    @Rule
    public final OpenScreen screens = new OpenScreen();

    @Test
    public void theChosenSourceIsSavedAndTheQuestionCloses() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), HearAboutElsaActivity.class);
        HearAboutElsaActivity screen = screens.open(HearAboutElsaActivity.class, intent);
        Preference prefs = GlobalContext.get(GlobalContext.PREFS);

        // ListView creates its child rows only after a measure and layout, and getChildAt(2) below
        // depends on them.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = screen.findViewById(R.id.rv_option_list);
        // There is one row per ReferralSource value, with OTHER as the last.
        assertEquals(ReferralSource.values().length, options.getCount());
        assertEquals(ReferralSource.OTHER, options.getItemAtPosition(options.getCount() - 1));

        // Back neither finishes the screen nor saves anything while no source has been picked.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(prefs.getReferralSource());

        // The item is read before the click, so the saved value is compared with that enum's
        // getValue.
        ReferralSource chosen = (ReferralSource) options.getItemAtPosition(2);
        options.getChildAt(2).performClick();

        assertEquals(chosen.getValue(), prefs.getReferralSource());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
