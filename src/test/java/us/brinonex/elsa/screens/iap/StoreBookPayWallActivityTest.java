/*
 * Robolectric tests of the book paywall, run against the stubbed Play store in ShadowPlayStore and
 * a BookPaywallSetup rule set up with a one-publisher book catalogue and a store price for each
 * product id. Each test opens the screen for Unit 1 and lets the main looper run. It then clicks
 * views in the order a user would (pick an item, then press purchase or restore). Finally it
 * checks the shown texts, how many purchase flows the store saw, and what reached the fake user
 * server. Server posts happen off the main thread, so the paid test polls with real sleeps as well
 * as looper time.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.oxford.activity.StoreBookPayWallActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayStore.class, ShadowMainThreadCallbacks.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "retrofit2.Platform"})
public class StoreBookPayWallActivityTest {
    // One publisher with a bundle product and two topics, each with its own product id; the image
    // links point at the local host.
    private static final String BOOKS = "[{\"publisher_id\":\"oxford\",\"bundle_product_id\":\"oxford_all_units\","
            + "\"topics\":[{\"id\":11,\"topic_id\":\"oxford_unit_1\",\"name\":\"Unit 1\",\"bg_image_link\":\"http://localhost/u1.png\",\"product_id\":\"oxford_unit_1_book\"},"
            + "{\"id\":12,\"topic_id\":\"oxford_unit_2\",\"name\":\"Unit 2\",\"bg_image_link\":\"http://localhost/u2.png\",\"product_id\":\"oxford_unit_2_book\"}]}]";

    // Pairs each product id with its store price: both units cost $4.99 and the bundle $7.99,
    // which the first test reads back off the screen.
    @Rule
    public final BookPaywallSetup paywall = new BookPaywallSetup(BOOKS,
            "oxford_unit_1_book", "$4.99", "oxford_unit_2_book", "$4.99", "oxford_all_units", "$7.99");

    // Opens the paywall on Unit 1: the topic extra matches the first topic_id in BOOKS, so the
    // single item shows "Unit 1".
    private static StoreBookPayWallActivity openPaywall() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), StoreBookPayWallActivity.class);
        intent.putExtra("topic.id.key", "oxford_unit_1");
        intent.putExtra("publisher_id", "oxford");
        intent.putExtra("module.id.key", "oxford_module_1");
        // setup() drives the activity through create, start and resume before the looper is
        // settled for work it posted.
        StoreBookPayWallActivity screen = Robolectric.buildActivity(StoreBookPayWallActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    // Advances the paused main looper by 50 ms and runs only tasks due in that window; background
    // threads are not waited for.
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Throws ClassCastException if the id is not a TextView.
    private static String text(StoreBookPayWallActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // Until the single item is clicked, the purchase button carries the bundle price, so the
    // bundle is selected on open.
    @Test
    public void bookPaywallListsUnitAndBundleWithStorePricesAndAnUnpaidAttemptPostsNothing() throws Exception {
        StoreBookPayWallActivity screen = openPaywall();

        assertEquals("$4.99", text(screen, R.id.single_price_view));
        assertEquals("Unit 1", text(screen, R.id.topic_name_view));
        assertEquals("$7.99", text(screen, R.id.bundle_price_view));
        // The expected 20 matches two units at $4.99 ($9.98) against the $7.99 bundle, which is
        // about 80 percent of that.
        assertEquals(screen.getString(R.string.save_percent, "20"), text(screen, R.id.bundle_discout_view));
        assertEquals(screen.getString(R.string.buy_books_text, "6") + " - $7.99", text(screen, R.id.purchase_button));

        // Clicking the single item switches the button to the one-book text with the unit's price.
        screen.findViewById(R.id.single_item_layout).performClick();
        assertEquals(screen.getString(R.string.buy_one_book) + " - $4.99", text(screen, R.id.purchase_button));
        screen.findViewById(R.id.purchase_button).performClick();
        settle();

        // One flow was launched, but no paid purchase was queued, so nothing is posted, the screen
        // stays open and Pro stays off.
        assertEquals(1, ShadowPlayStore.purchaseFlows);
        assertEquals(0, paywall.userServer.purchaseCount());
        assertFalse(screen.isFinishing());
        assertFalse(SubscriptionUtils.isElsaPro());
    }

    @Test
    public void aUnitTheTestPaysForIsSentToTheServer() throws Exception {
        StoreBookPayWallActivity screen = openPaywall();
        screen.findViewById(R.id.single_item_layout).performClick();
        // Queues a paid purchase of the Unit 1 book that the next purchase flow returns.
        ShadowPlayStore.payNextPurchase(ShadowPlayStore.purchaseOf("oxford_unit_1_book", "book-token-1", "u1"));

        screen.findViewById(R.id.purchase_button).performClick();
        // Polls up to 100 rounds of 50 ms sleep plus a settle, about five seconds, and stops once
        // one post arrives; a timeout shows up as the count assertion below failing.
        for (int i = 0; i < 100 && paywall.userServer.purchaseCount() == 0; i++) {
            Thread.sleep(50);
            settle();
        }

        assertEquals(1, paywall.userServer.purchaseCount());
        JsonObject posted = paywall.userServer.purchasesPosted.get(0);
        assertEquals("oxford_unit_1_book", posted.get("sku").getAsString());
        assertEquals("book-token-1", posted.get("receipt").getAsString());
        // Asserts nothing: it only waits, up to the same limit, until the screen finishes or shows
        // a dialog, letting its response to the post run before the test ends.
        for (int i = 0; i < 100 && !screen.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            settle();
        }
    }

    // Restoring with nothing owned shows the generic error toast, posts nothing and leaves the
    // bundle choice on screen.
    @Test
    public void restoreWithNothingBoughtSaysSoAndPostsNothing() throws Exception {
        StoreBookPayWallActivity screen = openPaywall();

        screen.findViewById(R.id.tv_restore_purchase).performClick();
        settle();

        assertEquals(screen.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(0, paywall.userServer.purchaseCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bundle_purchase_layout).getVisibility());
        assertFalse(screen.isFinishing());
    }
}
