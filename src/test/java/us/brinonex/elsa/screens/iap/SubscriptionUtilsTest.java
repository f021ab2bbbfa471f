/*
 * Checks that SubscriptionUtils decides Pro from the newest saved subscription whose name it
 * knows, reading the list saved through the Preference bound in GlobalContext.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionUtilsTest {
    private Preference preference;

    /**
     * SubscriptionUtils takes no arguments, so the saved list reaches it only through this bound
     * Preference.
     */
    @Before
    public void setUp() {
        preference = new Preference(ApplicationProvider.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, preference);
    }

    /**
     * Runs after every test, paired with the binding made in setUp.
     */
    @After
    public void tearDown() {
        GlobalContext.onExit();
    }

    @Test
    public void theNewestSubscriptionDecidesPro() {
        // Older by date, with a positive last argument.
        Subscription oldActive = new Subscription("pro_one_year_membership", "GPA.1", "20250101T000000", null, 30);
        // Newer than oldActive, with a last argument of -2.
        Subscription newExpired = new Subscription("pro_one_month_membership", "GPA.2", "20260101T000000", null, -2);
        // Newest date of all, but its name is not one of the known plans.
        Subscription unknown = new Subscription("gift_card", "GPA.3", "20270101T000000", null, 500);

        preference.saveSubscriptions(Arrays.asList(oldActive, newExpired, unknown));
        // gift_card has the newest date yet is not chosen, so unknown names are passed over; the
        // 2026 one-month plan wins over the 2025 plan, and its -2 makes the user not Pro.
        assertEquals("pro_one_month_membership", SubscriptionUtils.getCurrentSubscription().getSubscription());
        assertFalse(SubscriptionUtils.isElsaPro());

        // The June 2026 plan is now newest, and a last argument of 0 still counts as Pro.
        preference.saveSubscriptions(Arrays.asList(newExpired, new Subscription("pro_one_year_membership", "GPA.4", "20260601T000000", null, 0)));
        assertTrue(SubscriptionUtils.isElsaPro());

        // With only the unknown name saved, no known subscription remains and the user is not Pro.
        preference.saveSubscriptions(Arrays.asList(unknown));
        assertFalse(SubscriptionUtils.isElsaPro());
    }
}
