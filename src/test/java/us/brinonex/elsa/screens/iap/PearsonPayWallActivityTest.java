/*
 * Opens the single-unit paywall for the only topic in its book list and checks that the single
 * paywall block is visible. It also checks the unit's price, the topic name and a one-year access
 * label. Tapping buy starts one billing flow. No purchase is queued as paid, so the flow ends
 * cancelled, nothing is posted and the screen stays open.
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.oxford.activity.PearsonPayWallActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayStore.class, ShadowMainThreadCallbacks.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "retrofit2.Platform"})
public class PearsonPayWallActivityTest {
    // One topic with its own product; its name is what the title view is expected to show.
    private static final String BOOKS = "[{\"publisher_id\":\"k12\",\"bundle_product_id\":\"k12_all_units_1year\","
            + "\"topics\":[{\"id\":21,\"topic_id\":\"k12_unit_1\",\"name\":\"Grade 1\",\"bg_image_link\":\"http://localhost/g1.png\",\"product_id\":\"k12_unit_1_1year\"}]}]";

    @Rule
    public final BookPaywallSetup paywall = new BookPaywallSetup(BOOKS,
            "k12_unit_1_1year", "$3.99");

    @Test
    public void unitPaywallShowsItsYearProductAndAnUnpaidAttemptPostsNothing() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PearsonPayWallActivity.class);
        intent.putExtra("topic.id.key", "k12_unit_1");
        // The extra is "K12" while the config says "k12"; the assertions still expect that topic's
        // title and price to be shown.
        intent.putExtra("publisher_id", "K12");
        PearsonPayWallActivity screen = Robolectric.buildActivity(PearsonPayWallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.single_paywall_layout).getVisibility());
        assertEquals("$3.99", ((TextView) screen.findViewById(R.id.single_price_view)).getText().toString());
        assertEquals("Grade 1", ((TextView) screen.findViewById(R.id.tv_book_title)).getText().toString());
        // The expected label is the year_access string filled with "1".
        assertEquals(screen.getString(R.string.year_access, "1"),
                ((TextView) screen.findViewById(R.id.tv_single_book_access)).getText().toString());

        screen.findViewById(R.id.tv_buy).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(1, ShadowPlayStore.purchaseFlows);
        assertEquals(0, paywall.userServer.purchaseCount());
        assertFalse(screen.isFinishing());
    }
}
