/*
 * Runs the Pro paywall with only the main-thread shadow, so the billing client is not replaced by
 * ShadowPlayStore. Setup binds the app context and preferences, starts the fake user server at the
 * app's configured URL and signs a user in. It reuses the opening, settling and row helpers of
 * UnlockElsaProScreenTest. Both tests expect an error toast, no next screen, no server post and a
 * user who stays free.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.user.SignedInAnn;

/**
 * The program as it runs here: no Play store answers the billing client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainThreadCallbacks.class, instrumentedPackages = "retrofit2.Platform")
public class UnlockElsaProScreenNoStoreTest {

    /**
     * Fake user server that records the purchases posted to it.
     */
    private final PaywallUserServer userServer = new PaywallUserServer();

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        Preference preference = new Preference(ApplicationProvider.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, preference);
        // Listens at the same URL the app is built to call, so the screen's requests land here.
        userServer.start(BuildConfig.USER_SERVER_URL);
        // Comes after the Preference is bound, since the sign-in is given that Preference.
        SignedInAnn.signInWithProfile(preference);
    }

    @After
    public void tearDown() throws Exception {
        userServer.stop();
        GlobalContext.onExit();
    }

    @Test
    public void restoreWithoutAStoreSaysItFailedAndStaysFree() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UnlockElsaProScreen.class);
        // Built without the from.screen extra that openPaywall sets.
        UnlockElsaProScreen screen = Robolectric.buildActivity(UnlockElsaProScreen.class, intent).setup().get();
        UnlockElsaProScreenTest.settle();

        // Restore, which with no store answering ends in the generic failure toast checked below.
        screen.findViewById(R.id.tvRestorePurchase).performClick();
        UnlockElsaProScreenTest.settle();

        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(SubscriptionUtils.isElsaPro());
    }

    @Test
    public void buyingWithoutAStoreEndsUnpaid() throws Exception {
        UnlockElsaProScreen screen = UnlockElsaProScreenTest.openPaywall();
        ListView list = screen.findViewById(R.id.product_list);
        // The three plans are still listed without a store, so the list does not depend on store
        // answers.
        assertEquals(3, list.getAdapter().getCount());

        // Row 2 is the last plan; clicking it tries to start a payment, which fails without a
        // store.
        UnlockElsaProScreenTest.row(list, 2).performClick();
        UnlockElsaProScreenTest.settle();

        assertEquals(screen.getString(R.string.failed_to_start_payment_service), ShadowToast.getTextOfLatestToast());
        assertEquals(0, userServer.purchaseCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(SubscriptionUtils.isElsaPro());
    }
}
