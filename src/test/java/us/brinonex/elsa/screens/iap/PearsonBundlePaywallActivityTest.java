/*
 * Opens the bundle paywall for the first of three units that share one book product. It starts
 * with that unit alone at $3.00. Selecting a second row raises the total to $5.00, the product
 * listed for two units. Buying then starts one billing flow that ends cancelled: nothing is posted
 * and the screen stays open. settle() idles the main looper after each step so posted callbacks
 * have run before the checks.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import us.brinonex.elsa.R;
import us.brinonex.elsa.screens.oxford.activity.PearsonBundlePaywallActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayStore.class, ShadowMainThreadCallbacks.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "retrofit2.Platform"})
public class PearsonBundlePaywallActivityTest {
    // bundle_product_ids maps a unit count to a product: "2" to the two-unit product and "3" to
    // the three-unit one. All three topics use the same per-unit product.
    private static final String BOOKS = "[{\"publisher_id\":\"k12\",\"bundle_product_ids\":{\"2\":\"k12_two_units\",\"3\":\"k12_three_units\"},"
            + "\"topics\":[{\"id\":21,\"topic_id\":\"k12_unit_1\",\"name\":\"Grade 1\",\"product_id\":\"k12_unit_book\"},"
            + "{\"id\":22,\"topic_id\":\"k12_unit_2\",\"name\":\"Grade 2\",\"product_id\":\"k12_unit_book\"},"
            + "{\"id\":23,\"topic_id\":\"k12_unit_3\",\"name\":\"Grade 3\",\"product_id\":\"k12_unit_book\"}]}]";

    @Rule
    public final BookPaywallSetup paywall = new BookPaywallSetup(BOOKS,
            "k12_unit_book", "$3.00", "k12_two_units", "$5.00", "k12_three_units", "$7.00");

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void choosingASecondUnitPricesTheTwoUnitBundleAndAnUnpaidAttemptPostsNothing() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PearsonBundlePaywallActivity.class);
        intent.putExtra("topic.id.key", "k12_unit_1");
        intent.putExtra("publisher_id", "k12");
        PearsonBundlePaywallActivity screen = Robolectric.buildActivity(PearsonBundlePaywallActivity.class, intent).setup().get();
        settle();

        TextView total = screen.findViewById(R.id.tv_total_price);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cv_purchase).getVisibility());
        assertEquals("$3.00", total.getText().toString());

        RecyclerView units = screen.findViewById(R.id.rv_purchase);
        // Giving the list a size and layout makes it attach its row views, so getChildAt(1) below
        // returns the second row.
        units.measure(0, 0);
        units.layout(0, 0, 1000, 1000);
        assertEquals(3, units.getAdapter().getItemCount());
        units.getChildAt(1).performClick();
        settle();
        // After the second row is chosen, the total is the price of the "2" product instead of two
        // times $3.00.
        assertEquals("$5.00", total.getText().toString());

        screen.findViewById(R.id.tv_buy).performClick();
        settle();

        assertEquals(1, ShadowPlayStore.purchaseFlows);
        // No purchase was queued as paid, so the flow is cancelled and nothing reaches the user
        // server.
        assertEquals(0, paywall.userServer.purchaseCount());
        assertFalse(screen.isFinishing());
    }
}
