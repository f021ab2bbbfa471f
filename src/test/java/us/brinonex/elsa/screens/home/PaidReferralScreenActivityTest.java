package us.brinonex.elsa.screens.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import us.brinonex.elsa.BuildConfig;
import us.brinonex.elsa.R;
import us.brinonex.elsa.global.GlobalContext;

@RunWith(RobolectricTestRunner.class)
public class PaidReferralScreenActivityTest {
    private MockWebServer userServer;

    @Before
    public void setUp() throws Exception {
        GlobalContext.bind(GlobalContext.APP_CONTEXT, ApplicationProvider.getApplicationContext());
        userServer = new MockWebServer();
        userServer.start(InetAddress.getByName("localhost"), URI.create(BuildConfig.USER_SERVER_URL).getPort());
    }

    @After
    public void tearDown() throws Exception {
        userServer.shutdown();
        GlobalContext.onExit();
    }

    @Test
    public void referralLinkIsFetchedAndShared() throws Exception {
        userServer.enqueue(new MockResponse().setBody("{\"referral_url\":\"https://elsa.test/r/abc\"}"));

        Intent start = new Intent(ApplicationProvider.getApplicationContext(), PaidReferralScreenActivity.class);
        start.putExtra("pr.friends.offer", "2 weeks");
        start.putExtra("pr.referrer.offer", "1 month");
        PaidReferralScreenActivity screen = Robolectric.buildActivity(PaidReferralScreenActivity.class, start).setup().get();

        TextView link = screen.findViewById(R.id.tv_share_link);
        waitUntil(() -> link.getText().length() > 0);

        RecordedRequest request = userServer.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath().endsWith("v1/referral/user-referral"));
        assertEquals("https://elsa.test/r/abc", link.getText().toString());
        assertEquals("Get 1 month, your friends get 2 weeks",
                ((TextView) screen.findViewById(R.id.tv_referral_title)).getText().toString());

        screen.findViewById(R.id.share_button).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" https://elsa.test/r/abc"));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
