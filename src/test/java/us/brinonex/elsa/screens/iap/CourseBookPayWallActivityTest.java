/*
 * Opens the course-book paywall for the first of three units, with prices listed only for that
 * unit's book and for the bundle. It expects the unit's price, a bundle title and button counting
 * three units, and the bundle price on the button. Tapping purchase starts exactly one billing
 * flow. No purchase was queued as paid, so the flow ends cancelled: nothing is posted to the user
 * server and the screen stays open. The main looper is idled after starting and after tapping, so
 * posted callbacks run before the asserts.
 */
package us.brinonex.elsa.screens.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import us.brinonex.elsa.screens.oxford.activity.CourseBookPayWallActivity;

/**
 * The two shadows replace the billing client builder and Retrofit's platform. Neither class is in
 * the Android SDK, so both are listed as instrumented, which lets Robolectric apply the shadows to
 * them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayStore.class, ShadowMainThreadCallbacks.class},
        instrumentedPackages = {"com.android.billingclient.api.BillingClient$Builder", "retrofit2.Platform"})
public class CourseBookPayWallActivityTest {
    // Three topics share one publisher, and the bundle is named by a single bundle_product_id.
    private static final String BOOKS = "[{\"publisher_id\":\"harper_collins\",\"bundle_product_id\":\"hc_all_units\","
            + "\"topics\":[{\"id\":31,\"topic_id\":\"hc_unit_1\",\"name\":\"Unit 1\",\"product_id\":\"hc_unit_1_book\"},"
            + "{\"id\":32,\"topic_id\":\"hc_unit_2\",\"name\":\"Unit 2\",\"product_id\":\"hc_unit_2_book\"},"
            + "{\"id\":33,\"topic_id\":\"hc_unit_3\",\"name\":\"Unit 3\",\"product_id\":\"hc_unit_3_book\"}]}]";

    @Rule
    public final BookPaywallSetup paywall = new BookPaywallSetup(BOOKS,
            "hc_unit_1_book", "$2.00", "hc_all_units", "$5.00");

    @Test
    public void courseBookPaywallOffersTheBundleOfEveryUnitAndAnUnpaidAttemptPostsNothing() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CourseBookPayWallActivity.class);
        intent.putExtra("topic.id.key", "hc_unit_1");
        intent.putExtra("publisher_id", "harper_collins");
        CourseBookPayWallActivity screen = Robolectric.buildActivity(CourseBookPayWallActivity.class, intent).setup().get();
        // Runs main-looper tasks due within 50 ms, including Retrofit callbacks that
        // ShadowMainThreadCallbacks posts there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals("$2.00", ((TextView) screen.findViewById(R.id.single_price_view)).getText().toString());
        // "3" is the topic count in BOOKS, so adding a topic there changes both expected strings.
        assertEquals(screen.getString(R.string.unlock_books, "3"),
                ((TextView) screen.findViewById(R.id.bundle_title_view)).getText().toString());
        assertEquals(screen.getString(R.string.buy_books_text, "3") + " - $5.00",
                ((TextView) screen.findViewById(R.id.purchase_button)).getText().toString());

        screen.findViewById(R.id.purchase_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        assertEquals(1, ShadowPlayStore.purchaseFlows);
        // A cancelled flow brings no purchase, so the user server's count stays 0.
        assertEquals(0, paywall.userServer.purchaseCount());
        assertFalse(screen.isFinishing());
    }
}
