/*
 * Checks that the paid referral screen fetches the signed-in user's referral link, shows it with
 * the offer title and shares it. The OpenScreen rule provides a user server. setUp binds the
 * application context and a fresh Preference into GlobalContext, signs a user in and keeps the
 * user id. The test builds the expected link from the user server URL, then "referral/", then that
 * id. It creates the screen with both offer extras and polls until the link text arrives before it
 * checks the title and the share intent.
 */
package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;
import us.brinonex.elsa.prefs.Preference;
import us.brinonex.elsa.screens.OpenScreen;
import us.brinonex.elsa.user.SignedInAnn;

@RunWith(RobolectricTestRunner.class)
public class PaidReferralScreenActivityTest {
    @Rule
    public final OpenScreen screens = OpenScreen.withUserServer();
    private String userId;

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        Preference prefs = new Preference(ApplicationProvider.getApplicationContext());
        GlobalContext.bind(GlobalContext.PREFS, prefs);
        // The id is kept so the expected link can be built exactly as the server returns it.
        userId = SignedInAnn.signIn(prefs).getProfile().getUserId();
    }

    @Test
    public void referralLinkIsFetchedAndShared() throws Exception {
        String referralLink = BuildConfig.USER_SERVER_URL + "referral/" + userId;
        Intent start = new Intent(ApplicationProvider.getApplicationContext(), PaidReferralScreenActivity.class);
        // The referrer offer fills the first half of the title and the friends' offer the second,
        // giving "Get 1 month, your friends get 2 weeks".
        start.putExtra("pr.friends.offer", "2 weeks");
        start.putExtra("pr.referrer.offer", "1 month");
        PaidReferralScreenActivity screen = Robolectric.buildActivity(PaidReferralScreenActivity.class, start).setup().get();

        TextView link = screen.findViewById(R.id.tv_share_link);
        // The link arrives asynchronously, so the text is polled until it is not empty.
        waitUntil(() -> link.getText().length() > 0);

        assertEquals(referralLink, link.getText().toString());
        assertEquals("Get 1 month, your friends get 2 weeks",
                ((TextView) screen.findViewById(R.id.tv_referral_title)).getText().toString());

        screen.findViewById(R.id.share_button).performClick();

        // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND. Its text ends with a
        // space followed by the link.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + referralLink));
    }

    /**
     * Up to 100 rounds of a 50 ms sleep and a main-looper drain, about 5 s. The sleep lets
     * background work finish, and the drain runs the callbacks it posted. The final assert turns a
     * timeout into a failure here.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
