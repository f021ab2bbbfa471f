/*
 * Robolectric tests of the Pro paywall: the three plans are priced by ShadowPlayStore, and
 * purchases go to a fake user server started at the app's configured URL for a signed-in user.
 * Each test resets and fills the stubbed store, then opens the screen and waits until its product
 * list is laid out. It clicks a row and checks the purchase flows launched, what was posted, the
 * next started screen and Pro status. Posts and follow-up work run off the main thread, so the
 * waits mix real sleeps with looper settling. The static helpers are shared with
 * UnlockElsaProScreenNoStoreTest.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import common.app.core.purchase.update.SubscriptionUpdateCallback;
import common.app.core.purchase.update.SubscriptionUpdater;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.api.user.server.model.receive.purchase.Subscription;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.main.ElsaLobbyScreen;
import us.brinonex.elsa.user.SignedInAnn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayStore.class, ShadowMainThreadCallbacks.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "retrofit2.Platform"})
public class UnlockElsaProScreenTest {
    private final PaywallUserServer userServer = new PaywallUserServer();
    // The signed-in user's id, used to mark a store purchase as belonging to this account.
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Clears products, owned purchases, queued payments and the flow count kept in static
        // fields by earlier tests.
        ShadowPlayStore.reset();
        // Added year first, yet the list shows the month first, so the row order comes from the
        // screen, not from the store.
        ShadowPlayStore.addProduct("one_year_membership", "$59.99");
        ShadowPlayStore.addProduct("three_months_membership", "$19.99");
        ShadowPlayStore.addProduct("one_month_membership", "$9.99");
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        Preference preference = new Preference(ApplicationProvider.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, preference);
        userServer.start(BuildConfig.USER_SERVER_URL);
        userId = SignedInAnn.signInWithProfile(preference).getProfile().getUserId();
    }

    @After
    public void tearDown() throws Exception {
        userServer.stop();
        GlobalContext.onExit();
    }

    // Waits up to 100 rounds of 50 ms plus a settle until the list has an adapter and at least two
    // laid-out rows. On a timeout it returns anyway, and the callers' assertions then fail.
    static UnlockElsaProScreen openPaywall() throws InterruptedException {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), UnlockElsaProScreen.class);
        intent.putExtra("from.screen", "Home Screen Banner");
        ActivityController<UnlockElsaProScreen> controller = Robolectric.buildActivity(UnlockElsaProScreen.class, intent).setup();
        UnlockElsaProScreen screen = controller.get();
        ListView list = screen.findViewById(R.id.product_list);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getChildCount() < 2); i++) {
            Thread.sleep(50);
            settle();
        }
        return screen;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The list's row at a position, as a user scrolls to it (the paywall's list shows two rows at once). */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on each call, so rows past the
        // visible two can be read and clicked; the view returned is not the one in the list.
        return list.getAdapter().getView(position, null, list);
    }

    // Throws ClassCastException if the id inside the row is not a TextView.
    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // First loop stops as soon as one post is counted, after at most 100 rounds. The second always
    // runs ten more rounds, so the screen's response to the server's reply (toast, next screen,
    // finish) has run before assertions.
    private void waitForPurchasePost() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            settle();
            if (userServer.purchaseCount() > 0) {
                break;
            }
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    @Test
    public void paywallListsProductsWithStorePricesAndAnUnpaidAttemptKeepsProLocked() throws Exception {
        UnlockElsaProScreen screen = openPaywall();
        ListView list = screen.findViewById(R.id.product_list);

        assertEquals(View.VISIBLE, list.getVisibility());
        // The user server's plans, in the paywall's order, at the store's prices.
        assertEquals(3, list.getAdapter().getCount());
        // Paired by index with the plans: row 0 is the month at $9.99, row 2 the year at $59.99.
        String[] titles = {"1 Month", "3 Months", "1 Year"};
        String[] prices = {"$9.99", "$19.99", "$59.99"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], textOf(row(list, i), R.id.product_title));
            assertEquals(prices[i], textOf(row(list, i), R.id.price));
        }

        // Row 2 is the year plan at $59.99; with no queued payment the flow ends unpaid.
        row(list, 2).performClick();
        settle();

        assertEquals(1, ShadowPlayStore.purchaseFlows);
        assertFalse(screen.isFinishing());
        assertEquals(0, userServer.purchaseCount());
        assertFalse(SubscriptionUtils.isElsaPro());
    }

    @Test
    public void aPurchaseTheTestMakesIsSentToTheServerAndUnlocksPro() throws Exception {
        UnlockElsaProScreen screen = openPaywall();
        ListView list = screen.findViewById(R.id.product_list);
        // Queues a paid year purchase with token-1 as its token, which should reach the server as
        // the receipt.
        ShadowPlayStore.payNextPurchase(ShadowPlayStore.purchaseOf("one_year_membership", "token-1", ""));

        row(list, 2).performClick();
        waitForPurchasePost();

        assertEquals(1, userServer.purchaseCount());
        JsonObject posted = userServer.purchasesPosted.get(0);
        assertEquals("one_year_membership", posted.get("sku").getAsString());
        // The post names the platform as well as the product and token.
        assertEquals("android", posted.get("store").getAsString());
        assertEquals("token-1", posted.get("receipt").getAsString());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ElsaLobbyScreen.class.getName(), next.getComponent().getClassName());
        // The lobby is told a Pro purchase happened, and the paywall closes.
        assertTrue(next.getBooleanExtra("is.purchased.pro", false));
        assertTrue(screen.isFinishing());

        // A one-element array, so the anonymous callback can set a flag the enclosing method
        // reads.
        boolean[] updated = {false};
        // Pro is asserted only after this refresh succeeds, so the saved subscriptions come from
        // the server that received the purchase. On failure the loop runs its five seconds and the
        // assertion below fails.
        SubscriptionUpdater.checkForUpdate(new SubscriptionUpdateCallback() {
            @Override
            public void onSuccess() {
                updated[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        for (int i = 0; i < 100 && !updated[0]; i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(SubscriptionUtils.isElsaPro());
    }

    @Test
    public void aPurchaseOfThisAccountIsRestoredWhenThePaywallOpens() throws Exception {
        // The store already holds a year purchase for this account's id, so opening the screen
        // alone should restore it.
        ShadowPlayStore.own(ShadowPlayStore.purchaseOf("one_year_membership", "token-4", userId));
        // Opened without extras and without openPaywall's wait; waitForPurchasePost covers the
        // wait instead.
        UnlockElsaProScreen screen = Robolectric.buildActivity(UnlockElsaProScreen.class).setup().get();
        waitForPurchasePost();

        // get(0) throws if nothing was posted, so this also checks that a post happened.
        assertEquals("token-4", userServer.purchasesPosted.get(0).get("receipt").getAsString());
        assertEquals(screen.getString(R.string.restored_your_purchase_success), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ElsaLobbyScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is.purchased.pro", false));
    }

    @Test
    public void aProductOwnedByAnotherAccountIsNotBoughtAgain() throws Exception {
        // The owned purchase carries another account's id.
        ShadowPlayStore.own(ShadowPlayStore.purchaseOf("one_year_membership", "token-2", "someone-else"));
        UnlockElsaProScreen screen = openPaywall();
        ListView list = screen.findViewById(R.id.product_list);

        row(list, 2).performClick();
        settle();

        // No flow is launched and nothing is posted, so the click neither buys again nor restores
        // the other account's purchase.
        assertEquals(0, ShadowPlayStore.purchaseFlows);
        assertEquals(0, userServer.purchaseCount());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(SubscriptionUtils.isElsaPro());
    }

    @Test
    public void aVoucherMemberIsToldToWaitUntilTheDateTheirProEnds() throws Exception {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Sets the duplicate-payment flag as a default value and binds this config, so the screen
        // reads it as on.
        remoteConfig.setDefaults(Collections.<String, Object>singletonMap("flag_duplicate_payment", true));
        GlobalContext.bind(GlobalContext.FIREBASE_REMOTE_CONFIG, remoteConfig);
        ((Preference) GlobalContext.get(GlobalContext.PREFS)).saveSubscriptions(Collections.singletonList(
                new Subscription("pro_one_year_credit", "order-1", "2026-01-01", "2027-03-31", 30)));
        UnlockElsaProScreen screen = openPaywall();

        row(screen.findViewById(R.id.product_list), 2).performClick();
        settle();

        // Reads the message view of the newest dialog; getLatestDialog covers any dialog type.
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You are already a Pro member. Before buying a subscription, please wait until your Pro membership"
                + " expires on 31/03/2027.", message.getText().toString());
        // The warning replaces the purchase: no flow is launched.
        assertEquals(0, ShadowPlayStore.purchaseFlows);
    }
}
